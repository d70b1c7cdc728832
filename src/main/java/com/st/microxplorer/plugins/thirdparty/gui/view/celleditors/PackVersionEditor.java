package com.st.microxplorer.plugins.thirdparty.gui.view.celleditors;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Custom cell editor for the version column: a comboBox to pick another
 * version of a pack.
 */
public class PackVersionEditor extends AbstractCellEditor implements
TableCellEditor {
  private final ComponentTreeTable table;


  public PackVersionEditor(ComponentTreeTable table){
    this.table = table;
  }

  @Override
  public Object getCellEditorValue() {
    // The editor hands back itself, not a chosen version.
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table,
      Object value,
      boolean isSelected, int rowInView, int columnInView) {
    // value is the object returned by getValueAt() when called
    if (value instanceof PackNode) {
      // This uses the tree table given at construction, not the JTable argument.
      return ((PackNode) value).getComboBoxForEditor(this.table);
    } else {
      // Any value that is not a PackNode must be a String or null, or this cast throws
      // ClassCastException.
      return new JLabel((String) value);
    }
  }
}
