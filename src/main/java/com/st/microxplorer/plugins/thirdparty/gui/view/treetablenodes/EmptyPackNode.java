/*
 * Placeholder row that PackNode adds when the selected pack version has no bundle or component
 * children. It shows an italic message in the ITEM column and empty text in every other column.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class EmptyPackNode extends AbstractMutableTreeTableNode {

	@Override
	public Object getValueAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		switch (column) {
		case ITEM:
			return "<html><i>No software component found</i></html>";
		case COMPONENT_ID:
		case LINKED_DEPENDENCIES:
		case SELECTION:
		case STATUS:
		case VERSION:
		default:
			return "";
		}
		
	}
	
	@Override
	public int getColumnCount() {
		return TreeTableColumn.values().length;
	}
}
