/*
 * Base row for a software component, created through the create factory. The factory returns a
 * ComponentWithoutVariantNode when the item has no variants and a ComponentWithVariantsNode
 * otherwise. getValueAt builds the label and the component id shown in the table. Subclasses
 * supply the version, the Swing component drawn in the selection cell and the dependency status.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public abstract class ComponentNode extends AbstractMutableTreeTableNode {

	final ComponentItem component;
	
	protected ComponentNode(ComponentItem item) {
		// Passing false means the node does not allow children, so component rows are always
		// leaves.
		super(item, false);
		this.component = item;
	}

	@Override
	public Object getValueAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		switch (column) {
		case ITEM:
			StringBuilder name = new StringBuilder("<html>");
			// A component placed under a BundleNode leaves out the class prefix and shows only its
			// group and optional subgroup.
			if(!(getParent() instanceof BundleNode)){
				name.append("<i><font color=\"");
				name.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
				name.append("\">");
				name.append(component.getPdscClass());
				name.append("</font></i> ");
			}
			name.append(component.getGroup());
			
			// A non-empty subgroup is appended after " / ", so group "G" and subgroup "S" give "G
			// / S". An empty subgroup adds nothing.
			String subgroup = component.getSubGroup();
			if (!subgroup.isEmpty()) {
				name.append(" / ");
				name.append(subgroup);
			}
			name.append("</html>");
			return name.toString();
		case COMPONENT_ID:
			// Without variants, the component's own id is shown. With variants, the first selected
			// variant's id is returned at once. If none is selected, every variant id is joined
			// with commas, so variants A and B give "A,B".
			if (component.getVariants().isEmpty()) {
				return component.getId().toString();
			} 
			
			List<String> idList = new ArrayList<>();
			for (VariantItem item : component.getVariants()) {
				if (item.isSelected()) {
					return item.getId().toString();
				}
				idList.add(item.getId().toString());
			}
			return StringUtils.join(idList, ","); 
		case LINKED_DEPENDENCIES:
			return "";
		case SELECTION: 
		// Both the selection and version cells receive the node itself, from which
		// getComponentForRenderer and getVersion can be called.
		case VERSION:
			return this;
		case STATUS:
			return "";
		default:
			return "";
		}
	}
	
	@Override
	public int getColumnCount() {
		return TreeTableColumn.values().length;
	}
	
	public boolean packIsIntegrated() {
		return component.packIsIntegrated();
	}

	public static ComponentNode create(ComponentItem item) {
		if (item.getVariants().isEmpty()) {
			return new ComponentWithoutVariantNode(item);
		} else {
			return new ComponentWithVariantsNode(item);
		}
	}

	public abstract String getVersion();
	
	public abstract Component getComponentForRenderer();
	
	/** 
	 * @return DependencyStatus or null. Null is returned if no variant of the component is selected.
	 */
	protected abstract DependencyStatus getDependencyStatus();

}
