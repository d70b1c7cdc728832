/*
 * Wraps one bundle ModelComponent as a tree item and groups the components added to it into
 * ComponentItem children, keyed by group or group/subgroup name. Pack-level and descriptive
 * getters delegate to the wrapped component, while subgroup, variant, condition, API and id return
 * fixed values. Selection and dependency status come from the children instead: the bundle is
 * selected when any child is, and its dependency status is the worst among selected children.
 * Children are kept in a LinkedHashMap, so getComponents returns them in the order addComponent
 * first saw each key.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a wrapper for all bundle items containing bundle sub-components
 * and their status, and all items related to the pack to which these components
 * belong.
 */
public class BundleItem implements AbstractItem {

	/**
	 * The bundle component from which data are provided.
	 */
	private final ModelComponent component;
	/**
	 * Components list.
	 */
	private Map<String, ComponentItem> components = new LinkedHashMap<String, ComponentItem>();

	/**
	 * Constructor
	 * 
	 * @param component
	 *            the component containing bundle data
	 */
	public BundleItem(ModelComponent component) {
		// Only the wrapped component is set here; the children map starts empty, so until
		// addComponent is called isSelected returns false and getDependencyStatus returns UNKNOWN.
		this.component = component;
	}

	@Override
	public String getPackName() {
		return component.getPackName();
	}

	@Override
	public String getPackVendor() {
		return component.getPackVendor();
	}

	@Override
	public String getPackVersion() {
		return component.getPackVersion();
	}

	@Override
	public VersionDescriptor getPackVersionDescriptor() {
		return component.getPackVersionDescriptor();
	}

	@Override
	public String getPackFullName() {
		return component.getPackFullName();
	}

	@Override
	public PackStatus getPackStatus() {
		// Status is read through the component's pack object rather than from a pack accessor on
		// the component itself.
		return component.getPack().getPackStatus();
	}

	@Override
	public String getPackDescription() {
		return component.getPackDescription();
	}

	@Override
	public boolean packIsSelected() {
		return component.packIsSelected();
	}

	@Override
	public boolean packIsIntegrated() {
		return component.packIsIntegrated();
	}

	@Override
	public boolean packIsCompatible() {
		return component.packIsCompatible();
	}

	@Override
	public boolean packCanBeMigrated() {
		return component.packCanBeMigrated();
	}

	@Override
	public boolean packIsInPreferences() {
		return component.packIsInPreferences();
	}

	@Override
	public boolean packIsDownloaded() {
		return component.packIsDownloaded();
	}

	@Override
	public String getPackCompatibilityHtmlDescription() {
		return component.getPackCompatibilityHtmlDescription();
	}

	@Override
	public boolean packIsDeprecated() {
		return component.packIsDeprecated();
	}

	@Override
	public String getPackDeprecationDate() {
		return component.getPackDeprecationDate();
	}

	@Override
	public boolean packHasReplacement() {
		return component.packHasReplacement();
	}

	@Override
	public String getPackReplacement() {
		return component.getPackReplacement();
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		// Bundles report no migration versions; the returned list is the immutable shared empty
		// list, so callers must not add to it.
		return Collections.emptyList();
	}

	@Override
	public boolean packIsVerifiedOnCurrentMcu() {
		// Backed by the component's packIsVerified, which is not tied to an MCU by name.
		return component.packIsVerified();
	}

	@Override
	public String getBundle() {
		return component.getBundle();
	}

	@Override
	public String getVendor() {
		return component.getVendor();
	}

	@Override
	public String getPdscClass() {
		return component.getPdscClass();
	}

	@Override
	public String getGroup() {
		return component.getGroup();
	}

	@Override
	public String getSubGroup() {
		// Only class and group come from the wrapped component; the lower taxonomy levels are
		// reported as empty strings.
		return "";
	}

	@Override
	public String getVariant() {
		return "";
	}

	@Override
	public String getDescription() {
		return component.getDescription();
	}

	@Override
	public String getVersion() {
		return component.getVersion();
	}

	@Override
	public Long getId() {
		// A fixed id of -1 is returned instead of the wrapped component's id.
		return -1L;
	}

	@Override
	public int getMaxInstances() {
		// Fixed at 1 whatever the wrapped component declares.
		return 1;
	}

	@Override
	public String getCondition() {
		return "";
	}

	@Override
	public String getApi() {
		return "";
	}

	@Override
	public String getApiVersion() {
		return "";
	}

	@Override
	public String getLicense() {
		return component.getLicense();
	}

	@Override
	public String getDoc() {
		return component.getDoc();
	}

	@Override
	public String getRepository() {
		return component.getRepository();
	}

	@Override
	public boolean hasLabel() {
		return component.hasLabel();
	}

	@Override
	public String getLabelVersion() {
		return component.getLabelVersion();
	}

	@Override
	public List<RequiredPack> getRequiredPacks() {
		return component.getRequiredPacks();
	}

	@Override
	public List<RequiredCompiler> getRequiredCompilers() {
		return component.getRequiredCompilers();
	}

	@Override
	public List<RequiredLanguage> getRequiredLanguages() {
		return component.getRequiredLanguages();
	}

	@Override
	public boolean isEnabled() {
		return component.isEnabled();
	}

	@Override
	public boolean isSelected() {
		// Selection ignores the wrapped component and is true as soon as one child reports
		// selected; with no children it is false.
		for (ComponentItem item : components.values()) {
			if (item.isSelected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<String> getComponentsDoc() {
		return Collections.emptyList();
	}

	@Override
	public List<AbstractItem> getDeniers() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getUnsupportedPdscFeatures() {
		return Collections.emptyList();
	}

	/**
	 * Add the given component to this bundle item dependencies. Similar component
	 * will be added to the same bundle sub-components.
	 * 
	 * @param item
	 *            to be added to this bundle sub-components.
	 */
	public void addComponent(ModelComponent item) {
		// Key example: group "Drivers" with subgroup "UART" gives "Drivers/UART", while an empty
		// subgroup gives just "Drivers".
		String compId = ComponentItem.getGroupName(item);
		ComponentItem child;
		if (components.containsKey(compId)) {
			child = components.get(compId);
		} else {
			// The first component seen for a key becomes the child's own wrapped component; later
			// components with the same key reuse that child.
			child = new ComponentItem(item);
			components.put(compId, child);
		}
		// Variant components are also added as variants, including the one that just created the
		// child, so that child's selection is then decided by its variants list.
		if (!item.getVariant().isEmpty()) {
			child.addVariant(item);
		}
	}

	/**
	 * Get this bundle sub-components.
	 * 
	 * @return the list of sub components.
	 */
	public List<ComponentItem> getComponents() {
		// A new list is built on each call, so changes to it do not alter the children map.
		return new ArrayList<ComponentItem>(components.values());
	}

	@Override
	public DependencyStatus getDependencyStatus() {
		// Starts at UNKNOWN and folds in only selected children through getWorst; with no selected
		// child the result stays UNKNOWN.
		DependencyStatus status = DependencyStatus.UNKNOWN;

		for (ComponentItem item : components.values()) {
			if (item.isSelected()) {
				status = DependencyStatus.getWorst(status, item.getDependencyStatus());
			}
		}
		return status;
	}
}
