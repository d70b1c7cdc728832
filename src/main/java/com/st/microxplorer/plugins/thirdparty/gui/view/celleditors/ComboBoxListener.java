package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * A listener to be attached to the combobox used for component variants
 * selection or bundle variants selection.
 * 
 * When the combo listener is updated, the node and the model are updated
 * accordingly.
 * 
 * 
 */
public class ComboBoxListener implements ItemListener {
  /**
   * The combo box to listen.
   */
  private final JComboBox<?> box;
  /**
   * The model to be updated on selection.
   */
  private final ComponentTreeTableModel model;
  /**
   * The node for which the selection combo box changes.
   */
  private final ComponentWithVariantsNode node;
  /**
   * The component previously selected.
   */
  private Object previousSelection;


  public ComboBoxListener(final JComboBox<?> box,
      final ComponentTreeTableModel model,
      final ComponentWithVariantsNode node) {
    this.box = box;
    this.model = model;
    this.node = node;
    // Seeded from the box when the listener is created, so the first change already reports the
    // item it replaced.
    previousSelection = box.getSelectedItem();
  }


  @Override
  public void itemStateChanged(final ItemEvent event) {
    // One combo change fires DESELECTED for the old item and then SELECTED for the new one. Only
    // the SELECTED half is handled, so the model is notified once per change.
    if (event.getStateChange() == ItemEvent.SELECTED) {
      final Object newSelection = box.getSelectedItem();
      model.comboSetValueAt(newSelection, previousSelection, node);
      // Updated after the model call, so the next change reports this item as the previous one.
      previousSelection = newSelection;
    }
  }
}
