package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Pack solution node, containing the list of solutions (component + mode for integrated components),
 * pack name.
 */
public class PackSolutionNode extends DefaultMutableTreeNode {

  /**
   * List of solutions linked to this pack.
   */
  private final List<DependencySolutionNode> solutions;

  /**
   * Constructor.
   * 
   * @param packFullName
   *          pack full name.
   * @param solutions
   *          list of solutions in this pack.
   */
  public PackSolutionNode(final String packFullName, final List<DependencySolutionNode> solutions) {
    // The label is built once from the pack name; for example, pack "P" gives "Solutions in
    // <i>P</i>:".
    super("<html>Solutions in <i>" + packFullName + "</i>:");
    this.solutions = solutions;
    // Adding a node here moves it under this pack node, removing it from any previous parent. The
    // list is also kept for getSelected.
    for (final DependencySolutionNode solutionNode : solutions) {
      this.add(solutionNode);
    }
  }

  /**
   * Returns solution "selected" status.
   * 
   * @return true if one solution among the pack is selected, false otherwise.
   */
  public boolean getSelected() {
    // This returns true at the first selected solution; an empty list gives false.
    for (final DependencySolutionNode solutionNode : solutions) {
      if (solutionNode.getSelected()) {
        return true;
      }
    }
    return false;
  }

}
