package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.mcu.Mode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node object for an alternative solution.
 */
public class ModeSolutionNode extends DefaultMutableTreeNode {

  private final Mode mode;

  /**
   * @param mode Mode, the mode this solution node stands for
   */
  public ModeSolutionNode(Mode mode) {
    super();
    this.mode = mode;
  }

  /**
   * Checks if this is a selected solution.
   * @return boolean
   */
  public boolean isSelected() {
    // Read live from the mode each time, never cached in the node. A null mode fails here and in
    // toString.
    return mode.isSet();
  }

  @Override
  public String toString() {
    return mode.getName();
  }

}
