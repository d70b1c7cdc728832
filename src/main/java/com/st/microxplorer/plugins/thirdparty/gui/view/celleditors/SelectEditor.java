/*
 * Supplies the editing component for the selection column of the component tree table: a combo box
 * for nodes with variants, a check box for nodes without, and a label for any other value. Each
 * time editing starts, the widget is fetched from the node and given a new listener that forwards
 * the user's change to the table's model.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Custom cell editor for the selection columns. The selection columns is a
 * checkbox for non variant node and a comboBox for the variant node.
 * 
 * 
 */
public class SelectEditor extends AbstractCellEditor implements
TableCellEditor {
  /**
   * The tree table whose model receives the edits; it shadows the JTable parameter of the editing
   * method, which is why that method uses this.table.
   */
  private final ComponentTreeTable table;


  public SelectEditor(ComponentTreeTable table){
    this.table = table;
  }

  @Override
  public Object getCellEditorValue() {
    // Returns the editor itself rather than a node or a boolean; the selection change reaches the
    // model through the listeners added below.
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table,
      Object value,
      boolean isSelected, int rowInView, int columnInView) {
    // value is the object returned by getValueAt() when called
    if (value instanceof ComponentWithVariantsNode) {
      final ComponentWithVariantsNode componentNode =
          (ComponentWithVariantsNode) value;
      // The combo box is built by the node against this table; the listener records the box's
      // current item as the previous selection, so a later SELECTED event passes both the old and
      // the new item to the model.
      final JComboBox<?> box = componentNode.getComboBoxForEditor(this.table);
      box.addItemListener(new ComboBoxListener(
          box,
          this.table.getTableModel(),
          componentNode));
      return box;
    } else if (value instanceof ComponentWithoutVariantNode) {
      final ComponentWithoutVariantNode componentNode =
          (ComponentWithoutVariantNode) value;
      final JCheckBox box = componentNode.getCheckBox();
      box.setHorizontalAlignment(SwingConstants.CENTER);
      box.addItemListener(new CheckBoxListener(
          box,
          this.table.getTableModel(),
          componentNode));
      return box;
    } else {
      // Any other value must be a String or null, otherwise this cast throws ClassCastException.
      return new JLabel((String) value);
    }
  }
}
