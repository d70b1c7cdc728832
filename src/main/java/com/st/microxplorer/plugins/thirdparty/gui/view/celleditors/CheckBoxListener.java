package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * A listener to be attached to the checkbox used for component selection or
 * bundle selection.
 * 
 * When the checkbox is selected or unselected,
 * the behavior is delegate to the model for processing.
 * 
 * 
 */
public class CheckBoxListener implements ItemListener {
  /**
   * The checkbox to listen.
   */
  private final JCheckBox box;
  /**
   * The model to notify on action.
   */
  private final ComponentTreeTableModel model;
  /**
   * The non variant node representing the checkbox component. 
   */
  private final ComponentWithoutVariantNode node;


  public CheckBoxListener(final JCheckBox box,
      final ComponentTreeTableModel model,
      final ComponentWithoutVariantNode node) {
    this.box=box;
    this.model = model;
    this.node = node;
  }

  @Override
  public void itemStateChanged(final ItemEvent event) {
    // Both SELECTED and DESELECTED events reach this point, so unchecking is forwarded to the
    // model as well as checking. The value comes from the box itself, not from the event.
    model.checkboxSetValueAt(box.isSelected(), node);
  }
}
