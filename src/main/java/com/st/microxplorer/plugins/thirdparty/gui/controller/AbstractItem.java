package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.List;

/**
 * Base class of Pack and Component items, that is full traversing items that are
 * used to display and pass data to the tree viewer.
 */
public interface AbstractItem {

	/**
	 * Pack-level getters come first. BundleItem and ComponentItem forward them to the wrapped
	 * ModelComponent, so every item built from components of one pack reports the same pack
	 * values. The pack status is read from the component's pack object on each call, not stored in
	 * the item.
	 */
	public String getPackVendor();

	/**
	 * Get the pack name.
	 */
	public String getPackName();

	/**
	 * Text form of the pack version, returned as the wrapped component gives it, with no
	 * formatting or defaulting here.
	 */
	public String getPackVersion();

	/**
	 * Same pack version as getPackVersion, given as a VersionDescriptor rather than text. Both are
	 * forwarded from the wrapped component without conversion, so they cannot drift apart inside
	 * the item.
	 */
	public VersionDescriptor getPackVersionDescriptor();

	/**
	 * Get the pack full name. Not to be confused with Component full name.
	 */
	public String getPackFullName();

	/**
	 * Get the pack global status.
	 */
	public PackStatus getPackStatus();

	/**
	 * Get the pack description. This description is given by the pack itself.
	 */
	public String getPackDescription();

	/**
	 * Check if the given pack is selected.
	 * 
	 * @return true if the pack is selected, false otherwise.
	 */
	public boolean packIsSelected();

	/**
	 * Get the option b2b line of the given pack.
	 * 
	 * @return true if the pack is required by any other pack, false otherwise.
	 */
	public boolean packIsIntegrated();

	/**
	 * Check if the given pack is compatible.
	 * 
	 * @return true if the pack is compatible, false otherwise.
	 */
	public boolean packIsCompatible();

	/**
	 * Get the provided pack status regarding a migration process.
	 * 
	 * @return true if the pack can be migrated, false otherwise.
	 */
	public boolean packCanBeMigrated();

	/**
	 * Get the packs preferences status.
	 * 
	 * @return true if the given pack is in the Favorite tab, false otherwise.
	 */
	public boolean packIsInPreferences();

	/**
	 * Get the state of pack on the local file system.
	 * 
	 * @return true if the pack has been fully downloaded or/and extracted and
	 *         is ready for to be used, false otherwise.
	 */
	public boolean packIsDownloaded();

	/**
	 * Get the text for the pack compatibility column.
	 * 
	 * @return a text formatted.
	 */
	public String getPackCompatibilityHtmlDescription();

	/**
	 * Control if the pack has been deprecated.
	 * 
	 * @return true when it is deprecated, false otherwise.
	 */
	public boolean packIsDeprecated();

	/**
	 * Gets the date of the deprecated pack for showing this info on the package
	 * manager window.
	 * 
	 * @return the date of the deprecated pack.
	 */
	public String getPackDeprecationDate();

	/**
	 * Check if the deprecated pack has a replacement pack or not.
	 * 
	 * @return true if the deprecated pack has a replacement, false otherwise.
	 */
	public boolean packHasReplacement();

	/**
	 * Gets the name of a replacement pack for the deprecated pack, when it exists.
	 * 
	 * @return the name of the replacement pack if there is one.
	 */
	public String getPackReplacement();

	/**
	 * Get the pack verification status on the current MCU.
	 */
	public boolean packIsVerifiedOnCurrentMcu();

	/**
	 * Component-level getters start here. BundleItem answers them from its own component but
	 * returns "" for sub-group, variant, condition, API and API version, -1 for the ID and 1 for
	 * max instances. Callers must not read those as real component data. Lists from BundleItem are
	 * the shared empty list and reject additions. Lists from ComponentItem may be its internal
	 * ones.
	 */
	public String getBundle();

	/**
	 * Get the component vendor.
	 */
	public String getVendor();

	/**
	 * Get the component class. In PDSC terms, this is the first level in the
	 * taxonomy hierarchy.
	 */
	public String getPdscClass();

	/**
	 * Get the component group. In PDSC terms, this is the second level in the
	 * taxonomy hierarchy.
	 */
	public String getGroup();

	/**
	 * Get the component sub-group. In PDSC terms, this is the third level in the
	 * taxonomy hierarchy.
	 */
	public String getSubGroup();

	/**
	 * Get the component variant. In PDSC terms, this is the fourth level in the
	 * taxonomy hierarchy.
	 */
	public String getVariant();

	/**
	 * Get the component description.
	 * 
	 * @return the component description given in the PDSC file.
	 */
	public String getDescription();

	/**
	 * Get the component version.
	 * 
	 * @return the component version given in the PDSC file.
	 */
	public String getVersion();

	/**
	 * Get the component ID.
	 * 
	 * @return this component ID.
	 */
	public Long getId();

	/**
	 * Get the condition ID.
	 * 
	 * @return the condition ID associated with this component.
	 */
	public String getCondition();

	/**
	 * Get the API expression.
	 * 
	 * @return the build expression.
	 */
	public String getApi();

	/**
	 * Get the version of the build.
	 * 
	 * @return the build API version.
	 */
	public String getApiVersion();

	/**
	 * Get the component license.
	 * 
	 * @return description of the license associated with this component.
	 */
	public String getLicense();

	/**
	 * Get the component doc.
	 * 
	 * @return the doc associated with this component.
	 */
	public String getDoc();

	/**
	 * Get the component repository.
	 * 
	 * @return repository where this component has been released.
	 */
	public String getRepository();

	/**
	 * Get the dependency status of this component.
	 * 
	 * @see DependencyStatus
	 * 
	 * @return this component status.
	 */
	public DependencyStatus getDependencyStatus();

	/**
	 * Is this component has a label?
	 * 
	 * @return true if this component has a label, false otherwise.
	 */
	public boolean hasLabel();

	/**
	 * Get the label version.
	 * 
	 * @return the version printed on the component label.
	 */
	public String getLabelVersion();

	/**
	 * Is this component part of the active condition?
	 * 
	 * @return true if this component is part of the active condition, false
	 *         otherwise.
	 */
	public boolean isEnabled();

	/**
	 * Is this component selected by the user?
	 * 
	 * @return true if this component has been selected by the user, false
	 *         otherwise.
	 */
	public boolean isSelected();

	/**
	 * Get the maximum instance of this component.
	 * 
	 * @return the maximum number of instances.
	 */
	public int getMaxInstances();

	/**
	 * Get unsupported PDSC features.
	 * 
	 * @return the list of features not managed in this component.
	 */
	public List<String> getUnsupportedPdscFeatures();

	/**
	 * Get the current pack migration list.
	 * 
	 * @return List of migration structures to migrate a pack to the next version.
	 */
	public List<MigrationVersion> getPackMigrationList();

	/**
	 * Get the components documentation files.
	 * 
	 * @return the list of documentation files for this component.
	 */
	public List<String> getComponentsDoc();

	/**
	 * Get the deniers of this component.
	 * 
	 * @return The list of deniers for this component.
	 */
	public List<AbstractItem> getDeniers();
	
	/**
	 * Get the required packs associated to the given component.
	 * @return List of required packs.
	 */
	public List<RequiredPack> getRequiredPacks();
	
	/**
	 * Get the required compilers associated to the given component.
	 * @return List of required compilers.
	 */
	public List<RequiredCompiler> getRequiredCompilers();
	
	/**
	 * Get the required languages associated to the given component.
	 * @return List of required languages.
	 */
	public List<RequiredLanguage> getRequiredLanguages();
}
