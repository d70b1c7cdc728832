/*
 * Groups a pack's exposed APIs under one tree-table row. The constructor adds an ApiNode child for
 * each ApiItem of the pack, and getValueAt supplies the italic header text for the ITEM column.
 * The selection and integration checks simply ask the wrapped pack.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class ApiListNode extends AbstractMutableTreeTableNode {
		
	/**
	 * Pack whose APIs are listed. It is not passed to super, so it is held only here and is not
	 * this node's user object.
	 */
	private final PackItem pack;
	
	public ApiListNode(PackItem pack) {
		this.pack = pack;
		
		for (ApiItem api : pack.getApis()) {
			add(new ApiNode(api));
		}
	}

	@Override
	public Object getValueAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		switch (column) {
		case ITEM:
			return "<html><body><i>Exposed APIs</i></body></html>";
		case VERSION:
			// Returns the node itself rather than text for the VERSION column.
			return this; 
		case COMPONENT_ID: 
		case LINKED_DEPENDENCIES:
		case SELECTION:
		case STATUS:
		default:
			return "";
		}
	}
	
	@Override
	public int getColumnCount() {
		return TreeTableColumn.values().length;
	}
	
	public boolean hasSelectedApis() {
		return pack.hasSelectedApis();
	}
	
	public boolean packIsIntegrated() {
		return pack.packIsIntegrated();
	}

}
