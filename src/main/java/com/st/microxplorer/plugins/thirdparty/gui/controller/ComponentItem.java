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
import java.util.List;

/**
 * This class gets very important details from selected/deselected components.
 * Components may be single or may be a component having some variants.
 */
public class ComponentItem implements AbstractItem {

	/**
	 * Variants list attached to this component.
	 */
	private final List<VariantItem> variants;
	/**
	 * Deniers of this component.
	 */
	private final List<AbstractItem> deniers;
	/**
	 * The given component to the constructor.
	 */
	protected final ModelComponent component;
	/**
	 * Filled only by buildUnsupportedPdscFeatures. The getter returns this list itself, so callers
	 * see later additions and can change it.
	 */
	protected final List<String> unsupportedPdscFeatures = new ArrayList<String>();

	/**
	 * Constructor
	 * 
	 * @param component
	 *            the component wrapped by this item
	 */
	public ComponentItem(ModelComponent component) {
		this.component = component;
		// Both lists start empty. Variants grow through addVariant, and deniers are rebuilt on
		// each getDeniers call.
		variants = new ArrayList<VariantItem>(0);
		deniers = new ArrayList<AbstractItem>(0);
	}

	/**
	 * Get the pack vendor.
	 */
	@Override
	public String getPackVendor() {
		return component.getPackVendor();
	}

	/**
	 * Get the pack name.
	 */
	@Override
	public String getPackName() {
		return component.getPackName();
	}

	/**
	 * Get the pack version.
	 */
	@Override
	public String getPackVersion() {
		return component.getPackVersion();
	}

	@Override
	public VersionDescriptor getPackVersionDescriptor() {
		return component.getPackVersionDescriptor();
	}

	/**
	 * Get the pack full name.
	 */
	@Override
	public String getPackFullName() {
		return component.getPackFullName();
	}

	@Override
	public PackStatus getPackStatus() {
		return component.getPack().getPackStatus();
	}

	/**
	 * Get the pack description. This description is given by the pack itself.
	 */
	@Override
	public String getPackDescription() {
		return component.getPackDescription();
	}

	@Override
	public boolean packIsSelected() {
		return component.packIsSelected();
	}

	/**
	 * Check if the pack is b2b which means that the pack is required by another
	 * pack.
	 */
	@Override
	public boolean packIsIntegrated() {
		return component.packIsIntegrated();
	}

	/**
	 * Check if the pack is compatible.
	 */
	@Override
	public boolean packIsCompatible() {
		return component.packIsCompatible();
	}

	/**
	 * Get the pack preferences status.
	 */
	@Override
	public boolean packIsInPreferences() {
		return component.packIsInPreferences();
	}

	/**
	 * Get the state of pack on the local file system.
	 * 
	 * @return true if the pack has been fully downloaded or/and extracted and is
	 *         ready for to be used.
	 */
	@Override
	public boolean packIsDownloaded() {
		return component.packIsDownloaded();
	}

	/**
	 * Get the pack compatibility description in HTML.
	 */
	@Override
	public String getPackCompatibilityHtmlDescription() {
		return component.getPackCompatibilityHtmlDescription();
	}

	/**
	 * Get the pack deprecation status.
	 * 
	 * @return true if the pack has been deprecated, otherwise returns false.
	 */
	@Override
	public boolean packIsDeprecated() {
		return component.packIsDeprecated();
	}

	/**
	 * Get the pack deprecation date.
	 * 
	 * @return the string containing the date that the pack was deprecated.
	 */
	@Override
	public String getPackDeprecationDate() {
		return component.getPackDeprecationDate();
	}

	/**
	 * Check if the deprecated pack has a replacement.
	 * 
	 * @return true if the pack has a replacement, otherwise returns false.
	 */
	@Override
	public boolean packHasReplacement() {
		return component.packHasReplacement();
	}

	/**
	 * Get the pack replacement.
	 * 
	 * @return the string containing the name of the pack that should replace the
	 *         deprecated one.
	 */
	@Override
	public String getPackReplacement() {
		return component.getPackReplacement();
	}

	/**
	 * Check if the pack verification has been successfully done on the current
	 * device.
	 * 
	 * @return true if the pack is verified, otherwise returns false.
	 */
	@Override
	public boolean packIsVerifiedOnCurrentMcu() {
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
		return component.getSubGroup();
	}

	@Override
	public String getVariant() {
		return component.getVariant();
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
		return component.getId();
	}

	@Override
	public String getCondition() {
		return component.getCondition();
	}

	@Override
	public String getApi() {
		return component.getApi();
	}

	@Override
	public String getApiVersion() {
		return component.getApiVersion();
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
	public boolean isEnabled() {
		return component.isEnabled();
	}

	@Override
	public boolean isSelected() {
		// Without variants, the wrapped component's own flag decides. Once a variant exists that
		// flag is ignored, and any selected variant makes this item selected.
		if (variants.isEmpty()) {
			return component.isSelected();
		} else {
			for (VariantItem variant : variants) {
				if (variant.isSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getMaxInstances() {
		return component.getMaxInstances();
	}

	@Override
	public List<String> getUnsupportedPdscFeatures() {
		return unsupportedPdscFeatures;
	}

	@Override
	public boolean packCanBeMigrated() {
		return component.packCanBeMigrated();
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return component.getPackMigrationList();
	}

	public ModelComponent getComponent() {
		return component;
	}

	@Override
	public List<String> getComponentsDoc() {
		return component.getComponentsDoc();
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

	/**
	 * Add a variant to this component.
	 * 
	 * @param item
	 *            to be added to this component variants.
	 */
	public void addVariant(ModelComponent item) {
		// A new VariantItem is made per call, so adding the same component twice lists it twice.
		variants.add(new VariantItem(item));
	}

	/**
	 * Get this component variants.
	 * 
	 * @return the list of variants.
	 */
	public List<VariantItem> getVariants() {
		// Returns the live list. Changes to it affect isSelected and getDependencyStatus.
		return variants;
	}

	@Override
	public DependencyStatus getDependencyStatus() {
		DependencyStatus status = DependencyStatus.UNKNOWN;

		// Only the first selected variant is reported; later selected variants are not consulted.
		// With nothing selected the status stays UNKNOWN.
		if (!variants.isEmpty()) {
			for (VariantItem item : variants) {
				if (item.isSelected()) {
					status = item.getDependencyStatus();
					break;
				}
			}
		} else if (component.isSelected()) {
			status = component.getDependencyStatus();
		}

		return status;
	}

	/**
	 * Get the list of components denying this component.
	 * 
	 * @return the list of deniers.
	 */
	@Override
	public List<AbstractItem> getDeniers() {
		// The same list is cleared and refilled on each call, so a list returned earlier changes
		// with the next call. Denier items are new wrappers every time.
		deniers.clear();
		for (ModelComponent denier : component.getDeniers()) {
			// Deniers with a variant become VariantItem and the others ComponentItem, the same
			// split BundleItem uses when grouping variants.
			if (denier.getVariant().isEmpty()) {
				deniers.add(new ComponentItem(denier));
			} else {
				deniers.add(new VariantItem(denier));
			}
		}
		return deniers;
	}

	/**
	 * Print this component in a string format.
	 * 
	 * @return a string format of this component.
	 */
	public String toDebugString() {
		return component.toDebugString();
	}

	/**
	 * Appends without clearing, so each further call adds the same message again.
	 */
	protected void buildUnsupportedPdscFeatures() {
		// Only more than one instance is flagged. A maximum of 0 or 1 adds nothing.
		if (getMaxInstances() > 1) {
			unsupportedPdscFeatures.add("Max instances above 1");
		}
	}

	/**
	 * Grouping key for BundleItem. Group "Drivers" with sub-group "USB" gives "Drivers/USB". An
	 * empty sub-group gives just "Drivers".
	 */
	public static String getGroupName(ModelComponent component) {
		if (component.getSubGroup().isEmpty()) {
			return component.getGroup();
		} else {
			return component.getGroup() + "/" + component.getSubGroup();
		}
	}
}
