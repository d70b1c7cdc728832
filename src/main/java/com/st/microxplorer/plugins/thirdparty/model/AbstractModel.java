package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the data Model for CubeMX's components and STM32Cube packs
 *
 */
public abstract class AbstractModel {

  /**
   * This contains all observers to model updates
   */
  protected final ArrayList<Observer> observerList = new ArrayList<>();

  public abstract void setSwPacks(Map<String, XmlPack> items, Mcu currentMcu);

  /**
   * PACKLICENSEAGREEMENT event case
   * Select the pack if installed and not downloaded and get the subpacks if STMCUBE pack
   *
   * @param pack
   * @param currentMcu
   */
  public abstract void addSwPack(XmlPack pack, Mcu currentMcu);

  /**
   * Packs are addressed by internal name here and by pack id elsewhere in this interface.
   */
  public abstract void removeSwPack(String internalName);

  public abstract void setSwPackLabel(String internalName, String label);

  public abstract void removeSwPackLabel(String internalName);

  public abstract void updateSwPack(XmlPack pack);

  public abstract void clearModel();

  /**
   * Only Between STM32CubeMX sessions, clears only things that are specific to a
   * pack file (pack, component, api) because these can be changed by merging the pdsc
   * Everything else is kept (selected, disabled packs for instance).
   * Nb: When this method is called, the new packs have already been loaded
   */
  public abstract void reset();

  /**
   * Says which stages refresh() must run. Each constant sets four flags: dependency update,
   * dependency rebuild, deny-relationship update and MCU compatibility check.
   */
  public enum ModelRefreshType {
    /**
     * This is the only type that also asks for the MCU compatibility check.
     */
    REBUILD_UPDATE_AND_CHECK_MCU(true, true, true, true),
    REBUILD_AND_UPDATE          (true, true, true, false),
    /**
     * All flags are false, so no update, rebuild or check is requested.
     */
    NOTIFY_ONLY                 (false,false,false,false),
    /**
     * Updates dependencies without rebuilding them or touching deny relationships.
     */
    UPDATE                      (true, false, false, false);

    public final boolean requireDependencyUpdate;
    public final boolean requireDependencyRebuild;
    public final boolean requireDenyRelationshipUpdate;
    public final boolean requireMcuCompatibilityCheck;

    /**
     * All four arguments are booleans, so a constant that passes them in the wrong order still
     * compiles but requests the wrong stages.
     */
    ModelRefreshType(final boolean requireDependencyUpdate,
                     final boolean requireDependencyRebuild,
                     final boolean requireDenyRelationshipUpdate,
                     final boolean requireMcuCompatibilityCheck) {
      this.requireDependencyUpdate = requireDependencyUpdate;
      this.requireDependencyRebuild = requireDependencyRebuild;
      this.requireDenyRelationshipUpdate = requireDenyRelationshipUpdate;
      this.requireMcuCompatibilityCheck = requireMcuCompatibilityCheck;
    }
  }

  /**
   * Implementations decide their work from the flags of refreshType, not from its name.
   */
  public abstract void refresh(final ModelRefreshType refreshType);

  /**
   * Empties the model's modification list
   */
  public abstract void resetModificationList();

  /**
   * Update the preference
   */
  public abstract void updatePackPreference(final String packId, final boolean newPreference);

  /**
   * Takes a whole list of components in one call.
   */
  public abstract void selectCmp(final List<ModelComponent> cmps);

  /**
   * @return all packs that have been modified this session
   */
  public abstract List<ModelPack> getModifiedPacks();

  /**
   * @return all packs that have been at least partially selected
   */
  public abstract List<ModelPack> getSelectedPacks();

  /**
   * @return all known packs
   */
  public abstract List<ModelPack> getAllPacks();

  /**
   * @return the pack with corresponding ID
   */
  public abstract ModelPack getPacks(final String packId) throws ThirdPartyModel.PackNotFoundException;

  public abstract boolean isOnOk();

  /**
   * Duplicates are not checked. An observer added twice is held twice, and each removeObserver
   * call drops only one occurrence.
   */
  public void addObserver(final Observer obs) {
    observerList.add(obs);
  }

  public void removeObserver(final Observer obs) {
    observerList.remove(obs);
  }

  /**
   * @return all ComponentTree objects created from selected packs
   */
  public abstract List<ComponentTree> getComponents();

  /**
   * Gets the dependency tree of the component that has a specified id
   *
   * @param id
   * @param withSolutions Whether the solutions of the dependencies should be looked for or not
   * @return ComponentDependencyTree object representing the dependencies of a component
   */
  public abstract ComponentDependencyTree getDependencyTree(final Long id, final boolean withSolutions);

  // ---App events-------------------------------------------------------------

  /**
   * Update component selection state
   *
   * @param id        id of the component
   */
  public abstract void changeComponentState(final Long id, final boolean isSelected);


  /**
   * Download pack from internet. If failing or no connection, select local packs.
   * Update the condition.
   *
   * @param packid to download
   * @return true if pack downloaded without any error, false otherwise
   */
  public abstract boolean downloadPack(final String packid);

  public abstract void commitSelection();

  public abstract void cancelSelection();

  public abstract void disablePackVersion(final String packId);

  /**
   * @return A list of MigrationVersion objects which represent the versions a pack can be migrated to
   */
  public abstract List<MigrationVersion> getNextPackVersions(final ModelThirdPartyPack modelPack);

  public abstract void setMigrationInfo(final Map<String, List<MigrationVersion>> availableVersionList);

  /**
   * Migrate a pack from the old version to the new version
   */
  public abstract List<String> startMigration(final String oldPackId, final String newPackId);

  /**
   * Checks if api exists in the model
   *
   * @param component containing api
   * @return true if api already exists, else false
   */
  public abstract boolean apiExists(final ModelComponent component);

  /**
   * Adds corresponding api to the global API map
   *
   * @param component containing api
   */
  public abstract void selectApi(final ModelComponent component);

  /**
   * Removes corresponding api key from the global API map
   *
   * @param component containing api
   */
  public abstract void unselectApi(final ModelComponent component);

  /**
   * @return Map of all selected APIs within the model
   */
  public abstract Map<String, List<ApiManager.ApiElement>> getAllApis();

  /**
   * Add to the model the loaded required pack
   * @param requiredPacks  the required packs loaded from json
   */
  public abstract void updateRequiredPacks(final Collection<RequiredPack> requiredPacks);

  /**
   * @return return the map packId -> set of cmp id that have to be active in that pack
   */
  public abstract Map<String, Set<Long>> getSelectedComponentsByPack();
}
