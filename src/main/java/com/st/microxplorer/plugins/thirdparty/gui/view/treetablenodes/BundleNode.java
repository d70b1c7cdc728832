/*
 * Row for a bundle inside a pack. The constructor turns each of the bundle's ComponentItems into a
 * child through ComponentNode.create, which picks the variant or no-variant subclass. getValueAt
 * labels the row with the class and bundle name. Version and integration state come from the
 * wrapped BundleItem.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class BundleNode extends AbstractMutableTreeTableNode {
		
	private final BundleItem bundle;

	public BundleNode(BundleItem item) {
		super(item);
		bundle = item;
		
		// Children are built once, at construction. Because they are parented to this BundleNode,
		// ComponentNode leaves the class prefix out of their labels.
		for (ComponentItem component : item.getComponents()) {
			add(ComponentNode.create(component));
		}
	}
	
	@Override
	public Object getValueAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		switch (column) {
		case ITEM: 
			// Follows the same rule as API rows: HTML with the class italic and coloured only when
			// verified on the current MCU, otherwise plain "class bundle" text.
			if(bundle.packIsVerifiedOnCurrentMcu()){
				StringBuilder bundleName = new StringBuilder("<html><i>");
				
				bundleName.append("<font color=\"");
				bundleName.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
				bundleName.append("\">");
				bundleName.append(bundle.getPdscClass());
				bundleName.append("</font></i> ");
				bundleName.append(bundle.getBundle());
				bundleName.append("</html>");
				return bundleName.toString();
			}else {
				return bundle.getPdscClass() +" "+bundle.getBundle();
			}
		case VERSION:
			// The node itself is handed to the VERSION column so its getVersion can be queried.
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
	
	public boolean packIsIntegrated() {
		return bundle.packIsIntegrated();
	}
	
	public String getVersion() {
		return bundle.getVersion();
	}
}
