/*
 * One tree-table row for a single exposed API. getValueAt builds the ITEM label from the API's
 * class and group. The other methods pass version, selection and pack state straight through to
 * the wrapped ApiItem.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class ApiNode extends AbstractMutableTreeTableNode {
	
	private final ApiItem api;
	
	public ApiNode(ApiItem api) {
		// The ApiItem becomes the user object and is also kept in the typed field below.
		super(api);
		this.api = api;
	}

	@Override
	public Object getValueAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		switch (column) {
		case ITEM: 
			// When the pack is verified on the current MCU, the label is HTML with the class in
			// italics and the class colour. Otherwise it is plain text, so class "X" and group "Y"
			// give "X Y".
			if(api.packIsVerifiedOnCurrentMcu()){
				StringBuilder name = new StringBuilder("<html><body>");
				
				name.append("<i><font color=\"");
				name.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
				name.append("\">");
				name.append(api.getPdscClass());
				name.append("</font></i> ");
				name.append(api.getGroup());
				name.append("</body></html>");
				
				return name.toString();
			}
			else {
				return api.getPdscClass() +" "+api.getGroup();
			}
		case VERSION:
			// Returns the node itself instead of text; getVersion and the state methods below can
			// be called on it.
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

	public String getVersion() {
		return api.getVersion();
	}

	public boolean isSelected() {
		return api.isSelected();
	}
	
	public boolean packIsVerifiedOnCurrentMcu(){
		return api.packIsVerifiedOnCurrentMcu();
	};
	
	public boolean packIsIntegrated() {
		return api.packIsIntegrated();
	}
}
