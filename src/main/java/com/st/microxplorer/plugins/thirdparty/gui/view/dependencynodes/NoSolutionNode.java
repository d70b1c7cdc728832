package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node to warn when no solution was found for a dependency.
 */
public class NoSolutionNode extends DefaultMutableTreeNode {

  @Override
  public String toString() {
    // This node has no user object, so its fixed label comes only from this method.
    return "<html><b>No solution found</b></html>";
  }

}
