package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node for other solution types.
 */
public class OtherSolutionNode extends DefaultMutableTreeNode {

  /**
   * Constructor.
   * 
   * @param message
   *          status message.
   */
  public OtherSolutionNode(final String message) {
    // The status text is the user object, so the tree shows it exactly as given.
    super(message);
  }

}
