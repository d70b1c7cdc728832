package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependency;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Root node, with a summary text, and dependencies inserted.<br>
 * <b>Note</b>.The root node is not directly attached to a ModelComponent.
 */
public class DependencyRootNode extends DefaultMutableTreeNode {

  /**
   * Tree view model.
   */
  private final ComponentDependencyTree dependencyTree;

  /**
   * Root node tree view text.
   */
  private final String displayedText;

  /**
   * Constructor.
   * 
   * @param dependencyTree
   *          dependency tree.
   */
  public DependencyRootNode(final ComponentDependencyTree dependencyTree) {
    // The dependency tree is the user object. getComponent reads through it on every call.
    super(dependencyTree);
    this.dependencyTree = dependencyTree;
    // component description; here the root is the component inside pack
    final ModelComponent component = dependencyTree.getComponent();
    final StringBuilder builder = new StringBuilder("<html>");
    builder.append("Component").append(" ");
    // for a bundle component, class is given with the bundle below
    if (!component.isBundle()) {
      builder.append("<i><font color=\"");
      builder.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
      builder.append("\">");
      builder.append(component.getPdscClass());
      builder.append("</font></i> ");
    }
    builder.append("  ").append(component.getGroup());
    final String subgroup = component.getSubGroup();
    // Unlike AbstractDependencyNode, there is no null check here, so subgroup and variant must be
    // non-null.
    if (!subgroup.isEmpty()) {
      builder.append(" / ").append(subgroup);
    }
    final String variant = component.getVariant();
    // The variant is shown only for a selected component.
    if (!variant.isEmpty() && component.isSelected()) {
      builder.append(" " + variant);
    }
    builder.append(" (from ");
    // add the pack name / id. If bundle component, precise in which bundle it is.
    if (component.isBundle()) {
      builder.append("bundle ");
      builder.append("<i><font color=\"");
      builder.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
      builder.append("\">");
      builder.append(component.getPdscClass());
      builder.append("</font></i> ");
      builder.append(component.getBundle());
      builder.append(" in ");
    }
    builder.append("pack ").append(component.getPackFullName()).append(") ");
    // add component Id in debug mode
    if (SharedServices.isAdvancedModeEnabled()) {
      builder.append(" [").append(component.getId()).append("]");
    }
    // Required nodes are added before accepted ones, so "Requires" lines always come first under
    // the root.
    if (!dependencyTree.isEmpty()) {
      builder.append("<br><i>Click on solutions below to highlight them in the pack tree above:</i>");
      // add the required leaves
      for (final ComponentDependency dependency : dependencyTree.getRequireList()) {
        this.add(new RequiredDependencyNode(dependency));
      }
      // add the accepted leaves
      for (final ComponentDependency dependency : dependencyTree.getAcceptList()) {
        this.add(new AcceptedDependencyNode(dependency));
      }
    } else {
      builder.append("<br><i>This component has no dependency.</i>");
    }
    // end of html
    builder.append("</html>");
    // The text is built once. Later changes to selection or variant are not shown until a new root
    // node is created.
    displayedText = builder.toString();
  }

  /**
   * Returns the component model.
   * 
   * @return the component model.
   */
  public ModelComponent getComponent() {
    return dependencyTree.getComponent();
  }

  @Override
  public String toString() {
    return displayedText;
  }

}
