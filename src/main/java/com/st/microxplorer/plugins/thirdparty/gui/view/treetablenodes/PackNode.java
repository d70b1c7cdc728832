/*
 * Tree-table row for one pack that may exist in several versions. addPackVersion records each
 * version, builds that version's bundle and component child nodes once, and keeps a sorted version
 * list. selectPackVersion then replaces the node's visible children with those of one version,
 * putting an ApiListNode first when that version exposes APIs. The selected version is remembered
 * through ThirdPartyUI under the pack's global name, so a version added later can be reselected.
 * Rendering, editing and tooltips work on the selected version, which getSelectedPack picks lazily
 * when none has been chosen.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItemComparator;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class PackNode extends AbstractMutableTreeTableNode {
	
	private static final Logger LOGGER = LogManager.getLogger(PackNode.class);
	
	private static final PackItemComparator PACK_ITEM_COMPARATOR = new PackItemComparator();
	
	/**
	 * Version whose children are currently shown. It stays null until selectPackVersion accepts a
	 * version; getSelectedPack fills that gap.
	 */
	private PackItem selectedPack;
	/**
	 * Instance name read from the pack given to the constructor; versions added later do not
	 * change it.
	 */
	private final String name;
		
	/** Pack version as String mapped to the pack of that version */
	private final Map<String, PackItem> packVersions;
	
	/** Pack version as String mapped to the pack children (bundles, components) */
	private final Map<String, List<AbstractMutableTreeTableNode>> packVersionChildren;
	
	/** Pack versions sorted with the PackItemComparator */
	private final List<PackItem> orderedPackList;
		
	public PackNode(PackItem pack) {
		super(pack);
		
		packVersions = new HashMap<>();
		packVersionChildren = new HashMap<>();
		orderedPackList = new ArrayList<>();
				
		// Registering the first version here means orderedPackList is never empty, which
		// getSelectedPack relies on.
		addPackVersion(pack);
		
		name = pack.getPackInstanceName();
	}
	
	@Override
	public Object getValueAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		switch (column) {
		case ITEM:
			return name;
		case VERSION:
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
	
	/**
	 * Builds the tooltip for the VERSION column from the selected version and returns null for
	 * other columns. It reads selectedPack directly, so a version must already be selected. A
	 * compatible pack in DOWNLOADED status gives null; a NOT_DOWNLOADED pack gives an HTML
	 * "Download required" line.
	 */
	public String getTooltipAt(int columnIndex) {
		TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
		String tooltip = null;
		if(column == TreeTableColumn.VERSION) {
			StringBuilder tooltipContentBuilder = new StringBuilder(); 
			
			if (!selectedPack.packIsCompatible()) {
				tooltipContentBuilder.append(String.format(selectedPack.getPackCompatibilityHtmlDescription(),200));
				tooltipContentBuilder.append("<br/>"); 
			}
			
			switch (selectedPack.getPackStatus()){
			case DOES_NOT_EXIST:
				tooltipContentBuilder.append("<font style=\"color:orange\">Unknown pack</font><br/>"); 
				break;
			case DOWNLOADED_WITH_ERRORS:
				tooltipContentBuilder.append("<font style=\"color:red\">Downloaded but contains errors</font><br/>"); 
				break;
			case MUST_BE_DOWNLOADED:
			case NOT_DOWNLOADED:
				tooltipContentBuilder.append("<font style=\"color:");
				tooltipContentBuilder.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
				tooltipContentBuilder.append("\">Download required</font><br/>");
				break;
			case DOWNLOADED:
			default:
			}
		
			String tooltipContent = tooltipContentBuilder.toString();
			if (!tooltipContent.isEmpty()) {
				StringBuilder tooltipBuilder = new StringBuilder("<html>");
				tooltipBuilder.append(tooltipContent); 
				tooltipBuilder.append("</html>");
				tooltip = tooltipBuilder.toString();
			}
		}
		return tooltip;
	}
	
	/**
	 * Each version's child nodes are built eagerly and stored, so switching versions reuses the
	 * same node objects. Entries are keyed by the version string. Adding the same version twice
	 * replaces its map entries, but orderedPackList then holds both packs.
	 */
	public void addPackVersion(PackItem pack) {
		String packVersion = pack.getPackVersion();
		packVersions.put(packVersion, pack);
		
		List<AbstractMutableTreeTableNode> children = new ArrayList<>();
		packVersionChildren.put(packVersion, children);
		for (AbstractItem child : pack.getChildren()){
			if (child instanceof BundleItem) {
				children.add(new BundleNode((BundleItem) child));
			}
			else if (child instanceof ComponentItem) {
				children.add(ComponentNode.create((ComponentItem) child));
			}
		}
		
		orderedPackList.add(pack);
		
		// Sorting after every addition keeps the list in PackItemComparator order, so its first
		// element is the default version.
		Collections.sort(orderedPackList, PACK_ITEM_COMPARATOR);
		LOGGER.trace(orderedPackList);
		
		// Selection comes from the pack itself or from the memorized selected version
		String packGlobalName = pack.getPackGlobalName();
		// A version is selected when the pack reports itself selected or when it matches the
		// version memorized for this global name. The memorized value is then set to this pack's
		// version. If several added versions match, the last one added stays selected.
		if(pack.packIsSelected() || packVersion.equals(ThirdPartyUI.getSelectedPackVersion(packGlobalName))){
			
			selectPackVersion(pack);
			ThirdPartyUI.setSelectedPackVersion(packGlobalName, pack.getVersion());
		}
	}
	
	/**
	 * A version never passed to addPackVersion is only logged as a warning, and the current
	 * children stay as they are.
	 */
	public void selectPackVersion(PackItem packToLoad) {				
		String packVersion = packToLoad.getPackVersion();
		
		if (packVersions.containsKey(packVersion)) {
			LOGGER.debug("Loading childs for pack "+packToLoad.getPackFullName());
			
			selectedPack = packToLoad;

			// The inherited children list is cleared directly and then rebuilt. The API list node
			// comes first, only if the version has APIs. It is followed by the stored nodes, or by
			// a single EmptyPackNode when the version has none. add also sets each child's parent
			// to this node.
			this.children.clear();		
			List<ApiItem> apiList = packToLoad.getApis(); 
			if (!apiList.isEmpty()) {
				add(new ApiListNode(packToLoad));
			}

			List<AbstractMutableTreeTableNode> childNodes = packVersionChildren.get(packVersion);
			if (childNodes.isEmpty()) {
				add(new EmptyPackNode());
			}
			else {
				for (AbstractMutableTreeTableNode childNode : childNodes) {
					add(childNode);
				}
			}
		}
		else {
			LOGGER.warn("Unknown version for pack "+packToLoad.getPackGlobalName()+": "+packVersion);
		}
	}

	public JComboBox<PackItem> getComboBoxForEditor(ComponentTreeTable table){
		return new PackVersionComboBox(this,table, getSelectedPack());
	}
	
	public Component getComboBoxForRenderer() {
		// With more than one version, the cell shows a combo box holding only the selected
		// version, disabled while that version has selected components. A single version is shown
		// as a plain PackVersionEntry panel with a 2-pixel empty border.
		if (packVersions.size()>1) {
			PackItem pack = getSelectedPack();
			PackVersionComboBox combo = new PackVersionComboBox(this, pack);
			combo.setEnabled(!pack.hasSelectedComponents());
			return combo;
		} 
		else {
			JPanel panel = new PackVersionEntry(getSelectedPack());
			panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			return panel;
		}
	}

	/**
	 * When nothing is selected yet, this selects the first version in sorted order, which also
	 * rebuilds the children.
	 */
	public PackItem getSelectedPack() {		
		if (selectedPack == null) {
			// by default pick the first version in sorted order
			selectPackVersion(orderedPackList.get(0));
		}
		return selectedPack;
	}
	
	/**
	 * Returns the internal sorted list itself; PackVersionComboBox copies it before use.
	 */
	public List<PackItem> getVersions(){
		return orderedPackList; 
	}
	
	public boolean packIsIntegrated() {
		return getSelectedPack().packIsIntegrated();
	}
	
	/**
	 * Applies the same tooltip rules as getTooltipAt to any given pack. It returns null when the
	 * pack is compatible and its status adds no line, as for DOWNLOADED.
	 */
	public static String getTooltip(PackItem pack) {
		StringBuilder tooltipContentBuilder = new StringBuilder(); 
		
		if (!pack.packIsCompatible()) {
			tooltipContentBuilder.append(String.format(pack.getPackCompatibilityHtmlDescription(),200));
			tooltipContentBuilder.append("<br/>"); 
		}
		
		switch (pack.getPackStatus()){
		case DOES_NOT_EXIST:
			tooltipContentBuilder.append("<font style=\"color:orange\">Unknown pack</font><br/>"); 
			break;
		case DOWNLOADED_WITH_ERRORS:
			tooltipContentBuilder.append("<font style=\"color:red\">Downloaded but contains errors</font><br/>"); 
			break;
		case MUST_BE_DOWNLOADED:
		case NOT_DOWNLOADED:
			tooltipContentBuilder.append("<font style=\"color:");
			tooltipContentBuilder.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
			tooltipContentBuilder.append("\">Download required</font><br/>");
			break;
		case DOWNLOADED:
		default:
		}
	
		String tooltipContent = tooltipContentBuilder.toString();
		String tooltip = null;
		if (!tooltipContent.isEmpty()) {
			StringBuilder tooltipBuilder = new StringBuilder("<html>");
			tooltipBuilder.append(tooltipContent); 
			tooltipBuilder.append("</html>");
			tooltip = tooltipBuilder.toString();
		}
		return tooltip;
	} 
}
