package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.plugins.thirdparty.gui.view.ModeSolutionNode;
import com.st.microxplorer.plugins.thirdparty.model.DependencySolution;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelIntegratedComponent;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Solution leaf.
 */
public final class DependencySolutionNode extends DefaultMutableTreeNode {

  /**
   * Dependency solution object.
   */
  private final DependencySolution solution;

  /**
   * Solution name.
   */
  private String name;

  /**
   * Constructor.
   * 
   * @param solution
   *          dependency solution object.
   */
  public DependencySolutionNode(final DependencySolution solution) {
    this.solution = solution;
    // The name is captured once at construction. Later changes to the solution's text are not
    // reflected.
    name = solution.toString();
    // if integrated component, add children modes
    final ModelComponent component = solution.getComponent();
    // Only integrated components get mode children; any other solution stays a leaf.
    if (component instanceof ModelIntegratedComponent) {
      for (final Mode mode : ((ModelIntegratedComponent) component).getModes()) {
        this.add(new ModeSolutionNode(mode));
      }
    }
  }

  /**
   * Returns the solution component.
   * 
   * @return the solution component.
   */
  public ModelComponent getComponent() {
    return solution.getComponent();
  }

  /**
   * Returns component selection status.
   * 
   * @return true if selected, false otherwise.
   */
  public boolean getSelected() {
    // Selection is read live from the component on each call, unlike the cached name.
    return solution.getComponent().isSelected();
  }

  @Override
  public String toString() {
    return name;
  }

}
