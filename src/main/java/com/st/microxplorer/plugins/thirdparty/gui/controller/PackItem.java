package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller class for ModelPack to be used in the TreeViewer of ComponentsView.
 */
public class PackItem implements AbstractItem
{
  private final ModelPack pack;
  
  /**
   * Children of a pack.
   * Instances of BundleItem and ComponentItem.
   * The key is "class#group#subgroup" for a ComponentItem, or "bundle#class" for a BundleItem.
   */
  private Map<String, AbstractItem> children = new LinkedHashMap<>();
  
  /**
   * APIs that the pack implements.
   */
  private List<ApiItem> apis = new ArrayList<>();
  
  /**
   * Constructor
   * @param pack
   */
  public PackItem(ModelPack pack, List<ApiManager.ApiElement> apiList)
  {
    this.pack = pack;
    // apiList may be null when the pack has no API entry.
    loadApis(apiList);
  }

  @Override
  public String getPackVendor() {
    return pack.getVendor();
  }

  @Override
  public String getPackName() {
    return pack.getName();
  }

  @Override
  public String getPackVersion() {
    return pack.getVersion();
  }

  @Override
  public VersionDescriptor getPackVersionDescriptor() {
    return pack.getPackVersionDescriptor();
  }

  @Override
  public String getPackFullName() {
    return pack.getFullName();
  }

  public String getPackInstanceName() {
    return pack.getGlobalName();
  }

  @Override
  public PackStatus getPackStatus() {
    return pack.getPackStatus();
  }

  @Override
  public String getPackDescription() {
    return pack.getDescription();
  }

  @Override
  public boolean packIsSelected() {
    return pack.isSelected();
  }

  @Override
  public boolean packIsIntegrated() {
    return pack.isIntegrated();
  }

  @Override
  public boolean packIsCompatible() {
    return pack.isCompatible();
  }

  @Override
  public boolean packIsInPreferences() {
    return pack.isInPreferences();
  }

  @Override
  public boolean packIsDownloaded() {
    return pack.isDownloaded();
  }

  @Override
  public boolean packCanBeMigrated() {
    return pack.canBeMigrated();
  }

  @Override
  public String getPackCompatibilityHtmlDescription()
  {
    return pack.getCompatibilityHtmlDescription();
  }
  
  @Override
  public boolean packIsDeprecated()
  {
    return pack.isDeprecated();
  }
  
  @Override
  public String getPackDeprecationDate()
  {
    return pack.getDeprecationDate();
  }
  
  @Override
  public boolean packHasReplacement()
  {
    return pack.hasReplacement();
  }
  
  @Override
  public String getPackReplacement()
  {
    return pack.getReplacement();
  }
  
  @Override
  public List<MigrationVersion> getPackMigrationList()
  {
    return pack.getMigrationList();
  }
  
  @Override
  public boolean packIsVerifiedOnCurrentMcu()
  {
    return pack.isVerified();
  }
  
  /**
   * A pack row has no component-level fields, so these getters return empty strings.
   */
  @Override
  public String getBundle()
  {
    return "";
  }

  @Override
  public String getVendor()
  {
    return "";
  }

  @Override
  public String getPdscClass()
  {
    return "";
  }

  @Override
  public String getGroup()
  {
    return "";
  }

  @Override
  public String getSubGroup()
  {
    return "";
  }

  @Override
  public String getVariant()
  {
    return "";
  }

  @Override
  public String getDescription()
  {
    return "";
  }

  @Override
  public String getVersion()
  {
    return "";
  }

  /**
   * A pack is not a component, so -1 is returned instead of a real id.
   */
  @Override
  public Long getId()
  {
    return -1L;
  }

  @Override
  public int getMaxInstances()
  {
    return 1;
  }

  @Override
  public String getCondition()
  {
    return "";
  }

  @Override
  public String getApi()
  {
    return "";
  }

  @Override
  public String getApiVersion()
  {
    return "";
  }

  @Override
  public String getLicense()
  {
    return pack.getLicense();
  }

  @Override
  public String getDoc()
  {
    return "";
  }

  @Override
  public String getRepository()
  {
    return pack.getRepository();
  }

  @Override
  public boolean hasLabel()
  {
    return pack.hasLabel();
  }
  
  @Override
  public String getLabelVersion()
  {
    return pack.getLabelVersion();
  }
  
  /**
   * True as soon as one child is selected; a pack with no children is never selected.
   */
  @Override
  public boolean isSelected()
  {
    boolean selected = false;
    for (AbstractItem item: children.values())
    {
      if (item.isSelected())
      {
        selected = true;
        break;
      }
    }
    return selected;
  }
  
  @Override
  public boolean isEnabled()
  {
    // True as soon as one child is enabled; a pack with no children is reported as disabled.
    boolean enabled = false;
    for (AbstractItem item: children.values())
    {
      enabled = item.isEnabled();
      if (enabled)
      {
        break;
      }
    }
    return enabled;
  }
  
  @Override
  public List<String> getComponentsDoc()
  {
    return Collections.emptyList();
  }
  
  @Override
  public List<RequiredPack> getRequiredPacks()
  {
    return pack.getRequiredPacks();
  }
  
  @Override
  public List<RequiredCompiler> getRequiredCompilers()
  {
    return pack.getRequiredCompilers();
  }
    
  @Override
  public List<RequiredLanguage> getRequiredLanguages()
  {
    return pack.getRequiredLanguages();
  }
  
  @Override
  public List<AbstractItem> getDeniers()
  {
    // Packs do not have denier components
    return Collections.emptyList();
  }
  
  @Override
  public List<String> getUnsupportedPdscFeatures()
  {
    return Collections.emptyList();
  }

  /**
   * Distribute the component to one of the BundleItems, creating the corresponding
   * BundleItem (or simply a ComponentItem if there is no bundle).
   * @param item
   */
  public void addBundle(ModelComponent item)
  {
    String bundleName = item.getBundle();
    // bundleName must be non-null; an empty name means the component is not in a bundle.
    if (bundleName.isEmpty())
    {
      // Component does not pertain to a bundle
      // It can be one of the "main" components (it has not to be necessarily from the core HAL) or a variant item.
      String compId = item.getPdscClass() + "#" + item.getGroup() + "#" + item.getSubGroup(); 
      ComponentItem child;
      if (children.containsKey(compId))
      {
        // Yes: add component configuration in the ComponentItem
        child = (ComponentItem) children.get(compId);
      }
      else
      {
        // The component item does not already exist.
        child = new ComponentItem(item);
        children.put(compId, child);
      }
      // Only components with a non-empty variant become variants; a component without one only
      // creates the ComponentItem.
      if (!item.getVariant().isEmpty())
      {
        // item is a variant item
        child.addVariant(item);
      }
    }
    else
    {
      // The component item pertains to a bundle
      String compId = bundleName + "#" + item.getPdscClass(); 
      BundleItem bundle;
      if (children.containsKey(compId))
      {
        bundle = (BundleItem) children.get(compId);
      }
      else
      {
        // The bundle item does not already exist.
        bundle = new BundleItem(item);
        children.put(compId, bundle);
      }
      bundle.addComponent(item);
    }
  }
  
  public List<AbstractItem> getChildren()
  {
    // Returns a copy, so callers cannot alter the children map or its order.
    return new ArrayList<>(children.values());
  }

  @Override
  public DependencyStatus getDependencyStatus()
  {
    // Starts at UNKNOWN and keeps the worst status seen; a pack with no children reports UNKNOWN.
    DependencyStatus status = DependencyStatus.UNKNOWN;
    for (AbstractItem child: children.values())
    {
      status = DependencyStatus.getWorst(status, child.getDependencyStatus());
    }
    return status;
  }
  
  /**
   * Get the global name of the pack.
   * @return
   */
  public String getPackGlobalName()
  {
    return pack.getGlobalName();
  }

  /**
   * Return true if the pack is in the preferences.
   * @return
   */
  public boolean isInPreferences()
  {    
    return pack.isInPreferences();
  }

  /**
   * @return True if children are available and selected
   */
  public boolean hasSelectedComponents()
  {
    return pack.hasSelectedComponents();
  }

  /**
   * Return the migration versions.
   * @return The migration versions.
   */
  public List<MigrationVersion> getMigrationList()
  {
    return pack.getMigrationList();
  }

  /**
   * Return true if children are eligible for migration.
   * @return True if children are eligible for migration.
   */
  public boolean canBeMigrated()
  {
    return pack.canBeMigrated();
  }

  /**
   * Return the list of APIs that the pack provides.
   * @return The list of APIs that the pack provides.
   */
  public List<ApiItem> getApis()
  {
    return apis;
  }

  @Override
  public String toString()
  {
    // Only the version is returned; PackItemComparator's trace output relies on this text.
    return pack.getVersion();
  }

  /**
   * Associate ApiItem's to pack.
   */
  private void loadApis(List<ApiManager.ApiElement> apiList)
  {
    // A null list means no APIs: the pack keeps an empty API list.
    if (apiList != null)
    {
      for (ApiManager.ApiElement api: apiList)
      {
        apis.add(new ApiItem(this, api));
      }
    }
  }

  /**
   * Return true if has selected APIs.
   * @return
   */
  public boolean hasSelectedApis()
  {
    // True as soon as one API is selected; false when the pack has no APIs.
    boolean result = false;
    for (ApiItem api: apis)
    {
      if (api.isSelected())
      {
        result = true;
        break;
      }
    }
    return result;
  }
}
