/*
 * Keeps a database of software packs (third-party and integrated) in ThirdPartyApiDb and handles
 * adding, removing, labelling, denying and integrity checks against the updater's lists. After
 * packs change, it rebuilds the offered and required components of every non-denied pack and has
 * DependencySolver match them, writing changed packs back. Most mutating methods open the database
 * on demand, persist each pack through updateSwPack and save at the end. Between startBatchMode
 * and endBatchMode the database stays open, and the dependency rebuild is postponed and recorded
 * in requireDependencyUpdate. The updater plugin is fetched lazily from the main panel and
 * supplies the repository path and download tasks, while completion events are relayed to
 * registered listeners.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.ipmodeconfigmanager.engine.ConditionMgr;
import com.st.ipmodeconfigmanager.engine.TaxonomyMgr;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugin.PluginViewConstants;
import com.st.microxplorer.plugins.thirdparty.ThirdPartyApiDb;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.Components;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Also acts as a PropertyChangeListener so that events from integrity-check work can be relayed to
 * this engine's own listeners.
 */
public class Engine implements PluginViewConstants, PropertyChangeListener {
  /**
   * Appended to an integrated pack name to form its description file name inside
   * integratedPackFolder.
   */
  public static final String VIRTUAL_PDSC_EXTENSION = ".vpdsc";
  private static final Logger LOGGER = LogManager.getLogger(Engine.class);
  /**
   * Database file name used by the no-argument factory.
   */
  private static final String ENGINE_THIRDPARTY_DB_FILENAME = "thirdparties_db.xml";
  /**
   * Requires three non-blank parts joined by dots; since \S also matches '.', "V.N.1.0.0" passes
   * as well as "V.N.1", while "V.N" or a name containing a space fails.
   */
  private static final Pattern VALID_PACK_NAME_PATTERN = Pattern.compile("\\S+\\.\\S+\\.\\S+");

  private final ThirdPartyApiDb thirdPartyApiDb;
  private final ConditionMgr conditionMgr;
  private final TaxonomyMgr taxonomyManager;
  /**
   * Null when built by the factories; filled by getUpdaterPlugin the first time an updater-backed
   * operation needs it.
   */
  private PluginView updater = null; 
  /**
   * populateSwPack only proceeds while this is ENGINE_STATE_NONE_CTE; it is returned to that state
   * only through setMainStatus.
   */
  private int mainStatus = EngineConstants.ENGINE_STATE_NONE_CTE;
  /**
   * While true, methods skip opening the database themselves and defer dependency recomputation to
   * endBatchMode.
   */
  private boolean batchMode = false;
  /**
   * Set whenever added or removed packs require the dependency solver to run again; checked by
   * endBatchMode and by the list form of addSoftWarePack.
   */
  private boolean requireDependencyUpdate = false;
  /**
   * Created on the first updateDependency call; until then getDependency and getOffer return empty
   * results.
   */
  private DependencySolver solver= null;
  private final PropertyChangeSupport parentSignal;
  /**
   * Resolves to <dbPath>/mcu/packs, the folder where integrated pack description files are looked
   * up.
   */
  private final File integratedPackFolder; 

  Engine(ThirdPartyApiDb thirdPartyApiDb, ConditionMgr conditionMgr, TaxonomyMgr taxonomyManager, String dbPath, PluginView updater){
    this.thirdPartyApiDb = thirdPartyApiDb;
    this.conditionMgr = conditionMgr;
    this.taxonomyManager = taxonomyManager;
    this.updater = updater;
    parentSignal = new PropertyChangeSupport(this);
    integratedPackFolder = Paths.get(dbPath, "mcu", "packs").toFile();
  }

  /**
   * Returns true only when the pack's IP mode path and IP config path both name existing regular
   * files; a malformed name or one that is not a third-party pack logs and returns false.
   */
  public boolean checkCubeMxFilesPresence(String swPack){
    boolean result = false;
    try {
     XmlThirdPartyPack sw = getThirdPartyPack(swPack);
     String ipMode = sw.getIpMode();
     String ipConfig = sw.getIpConfig();
     File file = new File(ipMode);
     if(file.exists() && !file.isDirectory()){
      result = true;
      }
     // The config file is checked only after the mode file passed; result is cleared first so a
     // missing config gives false.
     if(result){
      result = false;
      file = new File(ipConfig);
      if(file.exists() && !file.isDirectory()){
       result = true;
       }
      }
     } catch (EngineException | SwPackException e) {
     LOGGER.error("setPopulateState : invalid pack name : " + swPack);
     result = false;
    }
    return result;
  }

  /**
   * Copies the pack's "<pack>_Modes.xml" and "<pack>_Configs.xml" from
   * <repository>/<vendor>/<name>/<version>/ into the pack's IP mode and IP config paths; returns
   * true only if both copies succeed.
   */
  public boolean copyCubeMxFiles(String swPack){
    boolean result = true;
    try {
      XmlThirdPartyPack sw = getThirdPartyPack(swPack);
      String ipMode = sw.getIpMode();
      String ipConfig = sw.getIpConfig();
      // Becomes "" if the updater plugin cannot be obtained, in which case Paths.get resolves the
      // source relative to the working directory.
      String path = getAbsoluteThirdPartyRepositoryPath();
      File source= Paths.get(path, sw.getVendor(), sw.getName(), sw.getVersion(), "CubeMX/", swPack + "_Modes.xml").toFile();
      result = copyCubeMxFile(source, ipMode, swPack);
      source = Paths.get(path, sw.getVendor(), sw.getName(), sw.getVersion(), "CubeMX/", swPack + "_Configs.xml").toFile();
      // The config copy is attempted even if the modes copy failed, because the call is evaluated
      // before the &=; the result stays true only if both succeed.
      result &= copyCubeMxFile(source, ipConfig, swPack);
    } catch (EngineException | SwPackException e) {
      LOGGER.error("cannot copy CubeMX files: " + e.getMessage());
      result = false;
    }
    return result;
  }  

  /**
   * A missing or non-regular source gives false without touching the destination; otherwise the
   * destination is overwritten by copyFile.
   */
  private boolean copyCubeMxFile(File source, String destName, String packName){
    boolean result = true;

    if(source.exists() && source.isFile()){
      File dest = new File(destName);
      result = copyFile(source, dest);
      if(!result){
        LOGGER.error("cannot copy files for sw pack : " + packName);
      }
    } else{
      LOGGER.error("file does not exist : " + source.toString());
      result = false;
    }
    return result;
  }

  public void setDbPath(String dbPath) {
    thirdPartyApiDb.setDbPath(dbPath);
  }

  public void setMainStatus(int mainStatus) {
    this.mainStatus = mainStatus;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    parentSignal.addPropertyChangeListener(l);
  }

  public List<XmlPack> getPacks() {
    return thirdPartyApiDb.getAllSoftwarePacks();
  }

  /**
   * Full names of every pack whose label is not "deny", so packs denied by processDenied are left
   * out of dependency rebuilding and labelling that start from this list.
   */
  public List<String> getAllSoftwarePacks() {
    List<String> allSwPack = new ArrayList<>();
    List<XmlPack> allThirdParties = thirdPartyApiDb.getAllSoftwarePacks();
    for (XmlPack pack : allThirdParties) {
      if(!pack.getLabel().contentEquals("deny")){
        allSwPack.add(pack.getFullName());
      }      
    }
    return allSwPack;
  }

  /**
   * The name is validated before lookup: a badly formed name gives EngineException
   * INVALID_PACK_NAME, an unknown one SwPackException PACK_IS_MISSING; both third-party and
   * integrated packs are returned.
   */
  public XmlPack getPack(final String swPackName) throws SwPackException, EngineException {
    XmlPack swPack = null;
    if(isValidPackName(swPackName)){
      swPack = getSoftwarePack(swPackName);
      if(null == swPack) throw new SwPackException(swPackName, EngineStatus.PACK_IS_MISSING);
      return swPack;
    } else {
      throw new EngineException(EngineStatus.INVALID_PACK_NAME);
    }
  }

  private boolean isValidPackName(final String swPackName) {
    Matcher matcher =  VALID_PACK_NAME_PATTERN.matcher(swPackName);
    return matcher.matches();
  }

  /**
   * Same validation as getPack, but an integrated pack with that name is also reported as
   * PACK_IS_MISSING because only XmlThirdPartyPack is accepted.
   */
  public XmlThirdPartyPack getThirdPartyPack(final String swPackName) throws SwPackException, EngineException {
    XmlPack swPack = null;
    if(isValidPackName(swPackName)){
      swPack = getSoftwarePack(swPackName);
      if(swPack instanceof XmlThirdPartyPack) return (XmlThirdPartyPack) swPack;
      else {
        throw new SwPackException(swPackName, EngineStatus.PACK_IS_MISSING);
      }
    } else{
        throw new EngineException(EngineStatus.INVALID_PACK_NAME);
    }
  }
  
  /**
   * Rebuilds the offered and required component maps from all non-denied packs, loads them into a
   * cleared solver, then asks the solver per pack whether its matches changed and writes changed
   * packs back through updateSwPack. Returns the AND of the per-pack results; a pack with no
   * change counts as success.
   */
  public synchronized boolean updateDependency() {
    boolean bRes = true;
    boolean result = true;
    Map<Long, FilterComponent> offer = null;
    Map<Long, FilterComponent> dependency = null;
    List<String> softwarePackList = null;
    
    if (solver == null) {
      solver = DependencySolver.getInstance();
    }
    
    offer = buildOfferDb();
    dependency = buildDependencyDb();
    
    // Empties the matching components stored on each dependency entry so the solver starts without
    // leftover matches.
    Set<Long> set = dependency.keySet();
    for(Long l:set){
      FilterComponent f = dependency.get(l);
      f.clearMatchingCmp();
    }
    
    // The solver is cleared before being given fresh maps, so packs removed since the last run no
    // longer contribute components.
    solver.clear();
    solver.initComponent(offer);
    solver.initDependency(dependency);
    
    softwarePackList = getAllSoftwarePacks();
    LOGGER.info("softwarePackList size : " + softwarePackList.size());
    
    XmlPack swPack = null;
    for (String s : softwarePackList) {     
      try {
        swPack = getSoftwarePack(s);
      } catch (Exception e) {
        LOGGER.error("Invalid sw pack name : " + s);
      }
      if (swPack != null) {
        bRes = solver.computeMatchingComponent(swPack);
        if(bRes){
          LOGGER.info("compute dependency for SwPack " + swPack.getName() + " have been done, and update is requested");
          bRes = updateSwPack(swPack);
        } else {
          LOGGER.info("compute dependency for SwPack " + swPack.getName() + " have been done, no update is requested");
          bRes = true;
        }
        result &= bRes;
      }
    }
    return result;
  }
        
  /**
   * Ensures the updater is available and requests task 25 for each pack name in order. The first
   * exception stops the remaining requests and is only logged; the callback runs in every case
   * through finally.
   */
  public void downloadSoftwarePack(List<String> swPacks, Runnable callback) {
    try {
      if (updater == null) {
          getUpdaterPlugin();
      }
      for (String pack: swPacks) {
        updater.getSpecificTask(25, pack);
      }
    } catch (Exception any) {
        LOGGER.error(any.getMessage());
    } finally {
      callback.run();
    }
  }

  /**
   * Allowed only from ENGINE_STATE_NONE_CTE; the state is switched to busy before the work starts,
   * so a second call before setMainStatus resets it throws INVALID_STATE.
   */
  public void populateSwPack(List<String> swPackList) throws EngineException{
      if(mainStatus == EngineConstants.ENGINE_STATE_NONE_CTE) {
        PopulateThirdPartyThread populateThread = new PopulateThirdPartyThread(this, swPackList);
        mainStatus = EngineConstants.ENGINE_STATE_BUSYPOPULATED_CTE;
        populateThread.run();
      } else {
        throw new EngineException(EngineStatus.INVALID_STATE);
      }
  }

  /**
   * Every non-denied third-party pack is relabelled: "true" with the mapped label version if its
   * name is a key of swPackLabel, otherwise "false". For map {A.B.1 -> "2"} and third-party packs
   * A.B.1 and C.D.1, the first gets true/version 2, the second false, and both names are returned.
   * Denied packs keep their "deny" label because getAllSoftwarePacks skips them.
   */
  public List<String> setLabel(Map<String, String> swPackLabel){
    List<String> swPackUpdated = new ArrayList<>();
    boolean hasLabel = false;
    if (!thirdPartyApiDb.isOpen()) {
      thirdPartyApiDb.open();
    }
    
    List<String> swPackNames = getAllSoftwarePacks();
    Set<String> swPackNamesWithLabel = swPackLabel.keySet();
    for(String swPackName: swPackNames){
      hasLabel = false;
      String label = "false";
      if(swPackNamesWithLabel.contains(swPackName)){
        hasLabel = true;
        label = "true";
      }
      XmlPack sw = getSoftwarePack(swPackName);
      if(sw instanceof XmlThirdPartyPack) {
        XmlThirdPartyPack tp = (XmlThirdPartyPack) sw;
        tp.setLabel(label);
        if(hasLabel){
          tp.setLabelVersion(swPackLabel.get(swPackName));
        }
        swPackUpdated.add(swPackName);
        updateSwPack(sw);
      } else if (sw instanceof XmlIntegratedPack) {
        // nothing to do 
      } else {
        LOGGER.error("Engine setLabel : invalid pack name : " + swPackName);
      }
    }

    // A single save persists all updates made in the loop.
    thirdPartyApiDb.save();
    return swPackUpdated;
  }

  /**
   * Sets label "false" on each named third-party pack; names that are malformed, unknown or
   * integrated are logged and skipped. A denied pack named here is found too, so its "deny" label
   * is replaced.
   */
  public List<String> removeLabel(List<String> swPackNames){
    List<String> swPackUpdated = new ArrayList<>();
    String label = "false";

    if (!thirdPartyApiDb.isOpen()) {
      thirdPartyApiDb.open();
    }

    for(String swPackName: swPackNames){
      try {
        XmlThirdPartyPack sw = getThirdPartyPack(swPackName);
        sw.setLabel(label);
        swPackUpdated.add(swPackName);
        updateSwPack(sw);
      } catch (EngineException | SwPackException e) {
        LOGGER.error("Engine removeLabel : invalid pack name : " + swPackName);
      }
    }

    thirdPartyApiDb.save();
    return swPackUpdated;
  }
  
  /**
   * Labels every pack whose full name is listed as "deny", including packs already denied. Matched
   * names are removed from the caller's list as they are handled, so what remains afterwards are
   * the unknown names, which are logged.
   */
  public List<String> processDenied(List<String> deniedTpList){
    List<String> swPackUpdated = new ArrayList<>();
    if (!thirdPartyApiDb.isOpen()) {
      thirdPartyApiDb.open();
    }
    for(XmlPack pack : thirdPartyApiDb.getAllSoftwarePacks()){
      String packName = pack.getFullName();
      if(deniedTpList.contains(packName)){
        pack.setLabel("deny");
        swPackUpdated.add(packName);
        updateSwPack(pack);
        deniedTpList.remove(packName);
      }
    }
    if(!deniedTpList.isEmpty()){
      LOGGER.error("Engine processDenied : invalid pack names : " + deniedTpList.toString());
    }
    thirdPartyApiDb.save();
    return swPackUpdated;
  }

  /**
   * Returns a new map filled from the solver, so callers can change it without affecting the
   * solver's own map; empty before the first updateDependency.
   */
  public Map<Long,FilterComponent> getDependency() {
    Map<Long,FilterComponent> dependency = new HashMap<>();
    if(solver != null){
      dependency.putAll(solver.getDependency());
    }
    return dependency;
  }

  /**
   * Never returns null: an absent solver or unknown id yields a fresh empty FilterComponent.
   */
  public FilterComponent getOffer(Long id){
    FilterComponent filterComponent = new FilterComponent();

    if(solver != null && solver.getOffer(id) != null){
      filterComponent = solver.getOffer(id);
    }
    return filterComponent;
  }

  /**
   * The return value is the outcome of saving the database.
   */
  public synchronized boolean close(){
    return thirdPartyApiDb.save();
  }

  /**
   * Compares integrated packs in the database with the names found in the MCU packs folder, both
   * ways. Each failure is a [status, name] list; with packs {A.B.1} in the database and {C.D.1} in
   * the folder, A.B.1 is reported as not in the folder and C.D.1 as not in the database. A null
   * argument yields an empty list.
   */
  public List<Object> checkIntegratedPacksIntegrity(List<String> packsFoundInMcuDb) {
    List<Object> failingPackList = new ArrayList<>();
    List<String> fullQualifiedNameList = new ArrayList<>();

    if (packsFoundInMcuDb != null) {
      if (!thirdPartyApiDb.isOpen()) {
        thirdPartyApiDb.open();
      }

      List<XmlIntegratedPack> integratedPacks = thirdPartyApiDb.getIntegratedSoftwarePacks();
      for (XmlIntegratedPack pack : integratedPacks) {
        String packFullName = pack.getFullName();
        fullQualifiedNameList.add(packFullName);
        if (!packsFoundInMcuDb.contains(packFullName)) {
          addPackToFailingPacksList(packFullName, IntegrityCheckStatus.INTEGRATED_PACK_NOT_IN_MCU_PACKS_FOLDER,
                                    failingPackList);
        }
      }

      for (String packName: packsFoundInMcuDb) {
        if (!fullQualifiedNameList.contains(packName)) {
          addPackToFailingPacksList(packName, IntegrityCheckStatus.INTEGRATED_PACK_NOT_IN_DATABASE,
                                    failingPackList);

        }
      }
    }
    return failingPackList;
  }

  /**
   * Search for non compliance in updater db file status, database tp file status and tp files
   * @param packsInstalledInUpdater List of third party pack name : vendor.name.version
   * @param packsInUpdaterDatabase  List of third party pack in update database
   * @return the list of fails as {@link IntegrityCheckStatus} and the corresponding not compliant third party pack 
   *         for which there is a non compliance.
   */
  public List<Object> checkThirdPartyPacksIntegrity(List<String> packsInstalledInUpdater, 
                                                    List<String> packsInUpdaterDatabase) {
    List<Object> failingPackList = new ArrayList<>();
    List<String> packsInThirdPartyDatabase = new ArrayList<>();

    // If either list is null, no check runs and an empty list is returned.
    if ((packsInstalledInUpdater != null) && (packsInUpdaterDatabase != null)) {
      if (!thirdPartyApiDb.isOpen()) {
        thirdPartyApiDb.open();
      }

      List<XmlThirdPartyPack> thirdPartyPacks;
      thirdPartyPacks = thirdPartyApiDb.getThirdPartySoftwarePacks();
      
      for (XmlThirdPartyPack tp : thirdPartyPacks) {
        checkAndListPacksKnownByThirdParty(tp, packsInThirdPartyDatabase, packsInstalledInUpdater, 
                                           packsInUpdaterDatabase, failingPackList);
      }
      
      // Must come after the first loop, because packsInThirdPartyDatabase is only filled by
      // checkAndListPacksKnownByThirdParty.
      for(String installedTp : packsInstalledInUpdater) {
        if (!packsInThirdPartyDatabase.contains(installedTp)) {
          addPackToFailingPacksList(installedTp, IntegrityCheckStatus.THIRDPARTY_PACK_NOT_IN_DATABASE, 
                                    failingPackList);
        }
      }
    }
    return failingPackList;
  }

  /**
   * Records the pack's name, then classifies it: absent from both updater lists gives
   * NOT_IN_UPDATER_DATABASE and its IP files are deleted; populated but not installed gives
   * NOT_INSTALLED and the files are deleted; installed but not populated gives NOT_POPULATED and
   * the files are kept; any other combination gives no failure.
   */
  private void checkAndListPacksKnownByThirdParty(final XmlThirdPartyPack pack,
                                                  List<String> packsInThirdPartyDatabase, 
                                                  List<String> packsInstalledInUpdater, 
                                                  List<String> packsInUpdaterDatabase,
                                                  final List<Object> failingPackList) {
    String packFullName = pack.getFullName();
    packsInThirdPartyDatabase.add(packFullName);
    boolean installed = packsInstalledInUpdater.contains(packFullName);
    // An installed pack counts as present in the updater database even if the second list lacks
    // it.
    boolean inUpdaterDatabase = installed || packsInUpdaterDatabase.contains(packFullName);
    if (!inUpdaterDatabase) {
      // is in the database but not in the updater db file
      addPackToFailingPacksList(packFullName, IntegrityCheckStatus.THIRDPARTY_PACK_NOT_IN_UPDATER_DATABASE,
                                failingPackList);
      removeIpModeAndConfig(pack);
    } else {
      if (pack.isPopulate()) {  //populate in the database
        if (!installed) {
          addPackToFailingPacksList(packFullName, IntegrityCheckStatus.THIRDPARTY_PACK_NOT_INSTALLED,
                                    failingPackList);
          removeIpModeAndConfig(pack);
        }
      } else { 
        if (installed) {
          addPackToFailingPacksList(packFullName, IntegrityCheckStatus.THIRDPARTY_PACK_NOT_POPULATED,
                                    failingPackList);
        }
      }
    }
  }

  /**
   * Each failure is a two-element list with the status at index 0 and the pack name at index 1.
   */
  private static void addPackToFailingPacksList(final String packName, IntegrityCheckStatus failureId, 
                                                List<Object> failingPacksList) {
    List<Object> checkFail = new ArrayList<>();

    checkFail.add(failureId);
    checkFail.add(packName);
    failingPacksList.add(checkFail);
  }

  /**
   * Only regular files are deleted, and deleteQuietly suppresses any deletion error.
   */
  private void removeIpModeAndConfig(XmlThirdPartyPack tp) {
    File ipMode = new File(tp.getIpMode());
    if (ipMode.isFile()) {
      FileUtils.deleteQuietly(ipMode);
    }
    File ipConfig = new File(tp.getIpConfig());
    if (ipConfig.isFile()) {
      FileUtils.deleteQuietly(ipConfig);
    }
  }

  /**
   * @return the failures encountered while adding the packs
   */
  public synchronized List<PackFailure> addSoftWarePack(List<String> repositoryPathNameList) {
    List<PackFailure> failures = new ArrayList<>();
    
    // Outside batch mode the flag is reset for this call only; in batch mode it keeps accumulating
    // until endBatchMode.
    if(!batchMode) requireDependencyUpdate = false;
    if(repositoryPathNameList != null) { 
      for(String repoPath:repositoryPathNameList){
        try {
          // A failing path is recorded as a PackFailure and the loop moves on to the next path.
          if(addSoftWarePack(repoPath)){
            requireDependencyUpdate = true;
          } 
        } catch (SwPackException e) {
          failures.add(PackFailure.create(e));
        } catch (PackLoader.PackLoaderException e) {
          failures.add(PackFailure.create(e));
        }
      }
      // Outside batch mode dependencies are recomputed once after all paths, not per pack.
      if(!batchMode && requireDependencyUpdate){
        updateDependency();
      }
    } else{
      // A null list is reported as a single failure with the name "(null)".
      failures.add(PackFailure.create("(null)", EngineStatus.INVALID_PARAMETER));
    }
    return failures;
  }
  
  /**
   * Each name failing to load is logged and skipped; no dependency recomputation follows.
   */
  public synchronized void addIntegratedSoftwarePacks(List<String> packNames) {
    if(packNames != null) {
      for(String packName : packNames) {
        try {
          addIntegratedSoftwarePack(packName);
        } catch (Exception e) {
          LOGGER.error("Cannot add integrated pack to database: " + e.getMessage());
        }
      }
    }

  }

  /**
   * Returns null, with a warning, when the description file refers to a pack already in the
   * database; otherwise returns the newly created third-party pack.
   */
  public synchronized XmlPack doPopulateSwPack(String pdscFileName) throws SwPackException, PackLoader.PackLoaderException{
    XmlPack currentPack;
    XmlPack createdPack = null;
    PackLoader loader = PackLoader.createFromFile(pdscFileName, thirdPartyApiDb);
    currentPack = loader.getPack();
    if(currentPack != null) {
      LOGGER.warn("Do no try to populate pack already in database: "+ currentPack.getFullName());
    } else {
      createdPack = createThirdPartySwPack(loader);
    }
    return createdPack;
  }

  /**
   * A loader failure is rethrown as SwPackException CANNOT_POPULATE_PACK carrying the pack's full
   * name.
   */
  private XmlThirdPartyPack createThirdPartySwPack(PackLoader loader) throws SwPackException{
  try {
    return loader.createAndPushThirdPartyPack(conditionMgr, taxonomyManager, batchMode);
  } catch (PackLoader.PackLoaderException e) {
    throw new SwPackException(loader.getPackFullName(), EngineStatus.CANNOT_POPULATE_PACK);
  }
  }

  /**
   * Expects exactly [vendor, name, version]; any other size or null gives INVALID_PARAMETER. A
   * missing pack or one whose status is ERROR gives PACK_IS_MISSING, and a failed removal gives
   * CANNOT_REMOVE_PACK.
   */
  public synchronized boolean removeSoftWarePackFromDb(List<String> thirdPartyPack) throws EngineException {
    XmlPack pack;
    
    if (null == thirdPartyPack) throw new EngineException(EngineStatus.INVALID_PARAMETER);
    if (3 != thirdPartyPack.size()) throw new EngineException(EngineStatus.INVALID_PARAMETER);
    // In batch mode the database was already opened by startBatchMode.
    if(!batchMode && !thirdPartyApiDb.isOpen()) thirdPartyApiDb.open(); 
    
    String vendor = thirdPartyPack.get(0);
    String name = thirdPartyPack.get(1);
    String version = thirdPartyPack.get(2);

    pack = thirdPartyApiDb.find(vendor, name, version);
    if(pack == null || SoftwarePackStatus.ERROR.equals(pack.getStatus())) {
      throw new EngineException(EngineStatus.PACK_IS_MISSING);
    } else {
      if (!thirdPartyApiDb.removeSoftwarePackFromDatabase(pack)) throw new EngineException(EngineStatus.CANNOT_REMOVE_PACK);
      // Outside batch mode the result is that of the dependency recomputation; in batch mode the
      // recomputation is only flagged for endBatchMode.
      if(!batchMode) {
        return updateDependency();
      } else {
        requireDependencyUpdate = true;
        return true;
      }
    }
  }
  
  /**
   * Fails with MISSING_UPDATER if the updater plugin cannot be obtained. The pack name is taken
   * from the last element of the path and must split into three dotted parts, else
   * INVALID_PACK_NAME. Errors from the list form are only logged as warnings, and the method then
   * continues as if removal had happened.
   */
  public synchronized boolean removeSoftWarePackFromDb(String thirdPartyPackName) throws SwPackException {
    if(updater == null) { 
      try {
        getUpdaterPlugin();
      } catch (Exception e) {
        LOGGER.error(e.getMessage());
      }
    }
    if(updater != null) {
      List<String> parsedPackName = this.parseThirdPartyPackPath(thirdPartyPackName);
      if(parsedPackName != null) {
        try {
          this.removeSoftWarePackFromDb(parsedPackName);
        } catch (EngineException e){
          LOGGER.warn(e.getMessage());
        }
        if(!batchMode) {
          return updateDependency();
        }else {
          return true;
        }
      }else {
        throw new SwPackException(thirdPartyPackName, EngineStatus.INVALID_PACK_NAME);
      }
    } else {
        throw new SwPackException(EngineStatus.MISSING_UPDATER);
    }
  }
  
  /**
   * Same argument checks and lookup as removeSoftWarePackFromDb, but removes through
   * ThirdPartyApiDb.remove and neither recomputes dependencies nor sets requireDependencyUpdate.
   */
  public synchronized void removeSoftWarePack(List<String> packToRemove) throws EngineException {
    
    XmlPack pack;
    
    if (null == packToRemove) throw new EngineException(EngineStatus.INVALID_PARAMETER);
    if (3 != packToRemove.size()) throw new EngineException(EngineStatus.INVALID_PARAMETER);
    if(!batchMode && !thirdPartyApiDb.isOpen())thirdPartyApiDb.open();
    
    String vendor = packToRemove.get(0);
    String name = packToRemove.get(1);
    String version = packToRemove.get(2);

    pack = thirdPartyApiDb.find(vendor, name, version);
    if(pack == null || SoftwarePackStatus.ERROR.equals(pack.getStatus())) {
          throw new EngineException(EngineStatus.PACK_IS_MISSING);
    } else {
      if (!thirdPartyApiDb.remove(pack)) throw new EngineException(EngineStatus.CANNOT_REMOVE_PACK);
  }
  }

  /**
   * A path whose last element does not split into vendor, name and version is ignored without any
   * message.
   */
  public synchronized void deleteFolder(String thirdPartyPack) {
      List<String> parsedPackName = this.parseThirdPartyPackPath(thirdPartyPack);
      if(parsedPackName != null) {
        String vendor = parsedPackName.get(0);
        String name = parsedPackName.get(1);
        String version = parsedPackName.get(2);
        thirdPartyApiDb.removeDirectory(vendor, name, version);
      }
  }

  /**
   * Requires the updater like removeSoftWarePackFromDb; an EngineException from the list form is
   * rethrown as SwPackException with the same status, and success always returns true.
   */
  public synchronized boolean removeSoftWarePack(String thirdPartyPackName) throws SwPackException {
    boolean res = true;
    if(updater == null) { 
      try {
        getUpdaterPlugin();
      } catch (Exception e) {
        LOGGER.error(e.getMessage());
      }
    }
    if(updater != null) {
      List<String> parsedPackName = this.parseThirdPartyPackPath(thirdPartyPackName);
      if(parsedPackName != null) {
        try {
          this.removeSoftWarePack(parsedPackName);
        } catch (EngineException e){
          throw new SwPackException(thirdPartyPackName, e.status);
        }
        return res;
      }else {
        throw new SwPackException(thirdPartyPackName, EngineStatus.INVALID_PACK_NAME);
      }
    } else {
        throw new SwPackException(EngineStatus.MISSING_UPDATER);
    }
  }
    
  /**
   * Relays only the "endCheckIntegrityThread" event; old value "true" and the list never compare
   * equal, so PropertyChangeSupport does not suppress the event.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    
    if (propertyName.equals("endCheckIntegrityThread")) {
      // The cast expects the sender to put a List in the event's new value.
      List<Object> checkFailedList = (List<Object>) evt.getNewValue();
      parentSignal.firePropertyChange("endCheckIntegrityThread", "true", checkFailedList);
    }
  }
  
  /**
   * Refreshes each pack's information from the database; a failing pack is logged and the
   * remaining ones are still processed.
   */
  public void setPackInfo (List<String> packList) {
    for (String packName :packList) {
      try {
        PackLoader.setPackInfo(packName, thirdPartyApiDb);
      } catch (PackLoader.PackLoaderException e) {
        LOGGER.error("Cannot update conditions for pack " + packName + ": " + e.getMessage());
      }
    }
  }

  /**
   * Tells listeners which packs the populate work has finished.
   */
  public void notifyPacksPopulatedByThread(List<String> packNames) {
    parentSignal.firePropertyChange("endPopulateThread", "true", packNames);
  }

  /**
   * batchMode is cleared before updateDependency so updateSwPack opens the database again if
   * needed; the save comes last so pack updates made by the dependency pass are persisted.
   */
  public void endBatchMode() {
    batchMode = false;
    if(requireDependencyUpdate){
      updateDependency();
    }
    thirdPartyApiDb.save();
  }
  /**
   * Opens the database once for the whole batch; mutating methods skip their own open while
   * batchMode is true.
   */
  public void startBatchMode() {
    requireDependencyUpdate = false;
    thirdPartyApiDb.open();
    batchMode = true;
  }

  /**
   * Splits the last path element into at most three parts on dots: repository "/r" and tpName
   * "dir/V.N.1.0.0" give "/r/V/N/1.0.0" as an absolute path. A name without a dot, or with fewer
   * than three parts, yields "".
   */
  public static String buildTpInstallPath(String repositoryPath, String tpName){
    String installPath = "";
    File tmpFile = new File(tpName);
    String localFilename = tmpFile.getName();
    String[] tokens;

    int lastDot = localFilename.lastIndexOf('.');

    if(lastDot != -1) {
      // StringUtils.split treats adjacent dots as one separator and puts all text after the second
      // separator into the third token.
      tokens = StringUtils.split(localFilename, ".", 3);
      if (tokens.length == 3) {
        installPath = Paths.get(repositoryPath, tokens[0], tokens[1], tokens[2]).toFile().getAbsolutePath();
      }
    }
    return installPath;
  }

  /**
   * Outside batch mode the database is opened if needed, and a failed open returns false; in batch
   * mode it is assumed open. The pack is written to the database without saving the file.
   */
  public boolean updateSwPack(XmlPack swPack){
    boolean bRet = false;
    boolean open = true;
    if (!batchMode && !thirdPartyApiDb.isOpen()) {
      open = thirdPartyApiDb.open();
      }
      if(open){
        bRet = thirdPartyApiDb.updateSoftwarePack(swPack);
      }
    return bRet;
    }

  /**
   * A pack not yet in the database is created. An existing pack that is DOWNLOADED or
   * DOWNLOADED_WITH_IPMODE_IPCONFIG is rejected with PACK_EXISTS; NOT_DOWNLOADED and
   * MUST_BE_DOWNLOADED continue; any other status gives ERROR. Third-party packs are then
   * installed under the repository folder name. The return value is the shared field, which may
   * already be true from earlier packs.
   */
  private synchronized boolean addSoftWarePack(String repositoryPathName) throws SwPackException, PackLoader.PackLoaderException {
    XmlPack pack;
    PackLoader loader;   
    loader = PackLoader.createFromFolder(repositoryPathName, thirdPartyApiDb);
    pack = loader.getPack();
    if (pack == null) {
      pack = createThirdPartySwPack(loader);
      requireDependencyUpdate = true;
    } else {
      switch (pack.getStatus()) {
        case DOWNLOADED:
        case DOWNLOADED_WITH_IPMODE_IPCONFIG:
          throw new SwPackException(pack.getFullName(), EngineStatus.PACK_EXISTS);
        case NOT_DOWNLOADED:
           // No break here, so NOT_DOWNLOADED continues into the MUST_BE_DOWNLOADED case and both
           // go on to installation.
           requireDependencyUpdate = true;
        case MUST_BE_DOWNLOADED:
          break;
        default: throw new SwPackException(EngineStatus.ERROR);
      }
    }
    if (pack instanceof XmlThirdPartyPack) {
      loader.install((XmlThirdPartyPack)pack, conditionMgr, taxonomyManager, getRelativeThirdPartyRepositoryPath(), batchMode);
    }
    return requireDependencyUpdate;
  }

  /**
   * Loads <integratedPackFolder>/<name>.vpdsc. An unknown pack is created; an existing downloaded
   * pack is left unchanged, and any other status gives ERROR.
   */
  private synchronized void addIntegratedSoftwarePack(String pdscFileName) throws SwPackException, PackLoader.PackLoaderException {
    XmlPack pack;
    File pdscFile = new File(integratedPackFolder, pdscFileName + VIRTUAL_PDSC_EXTENSION);
    PackLoader loader = PackLoader.createFromFile(pdscFile.getAbsolutePath(), thirdPartyApiDb);
    pack = loader.getPack();
    if (pack == null) {
      createIntegratedSwPack(loader);
    } else {
      switch (pack.getStatus()) {
        case DOWNLOADED:
        case DOWNLOADED_WITH_IPMODE_IPCONFIG:
          // already in the database: keep it as it is
          break;
        default: throw new SwPackException(EngineStatus.ERROR);
      }
    }
  }

  /**
   * Both loader and database creation failures are rethrown as CANNOT_POPULATE_PACK with the
   * pack's full name.
   */
  private XmlPack createIntegratedSwPack(PackLoader loader) throws SwPackException {
    try {
      return loader.createAndPushIntegratedPack(conditionMgr, taxonomyManager);
    } catch (PackLoader.PackLoaderException | ThirdPartyApiDb.PackCreationException e) {
      throw new SwPackException(loader.getPackFullName(), EngineStatus.CANNOT_POPULATE_PACK);
    }
  }

  /**
   * Linear scan over all packs, denied ones included, returning the first whose full name matches
   * exactly, or null if there is none.
   */
  public XmlPack getSoftwarePack(String packFullName) {
    XmlPack swPackFound = null;
    List<XmlPack> allThirdParties = thirdPartyApiDb.getAllSoftwarePacks();
    for (XmlPack swPack : allThirdParties) {
      if(swPack.getFullName().equals(packFullName)){
        swPackFound = swPack; 
        break;
      }
    }
    return swPackFound;
  }

  /**
   * Maps component id to offered component across all non-denied packs; if two packs offer the
   * same id, the pack processed later replaces the earlier entry.
   */
  private Map<Long, FilterComponent> buildOfferDb() {
    Map<Long, FilterComponent> dB = new HashMap<>();
    List<String> packList = getAllSoftwarePacks();

    for(String s : packList){
      XmlPack swPack = getSoftwarePack(s);
      if(swPack != null){
        List<Components> componentList = swPack.getComponentList();
        for(Components c : componentList){
          dB.putAll(getOfferDb(c.getOfferComponents(), s));
        }
      } else{
        LOGGER.error("Engine buildOfferDb : invalid pack name : " + s);
      }
    }
   return dB;
  }

  /**
   * Same construction as buildOfferDb but from each pack's required components; duplicate ids are
   * likewise resolved in favour of the later pack.
   */
  private Map<Long, FilterComponent> buildDependencyDb() {
    Map<Long, FilterComponent> dB = new HashMap<>();
    List<String> packList = getAllSoftwarePacks();

    for(String s : packList){
      XmlPack swPack = getSoftwarePack(s);
      if(swPack != null){
        List<Components> componentList = swPack.getComponentList();
          for(Components c : componentList){
            dB.putAll(getDependencyDb(c.getDependencyComponents(), s));
          }
      } else{
        LOGGER.error("Engine buildDependencyDb : invalid pack name : " + s);
      }
    }
    return dB;
  }

  /**
   * Tags each component with the owning pack's full name, changing the component object itself,
   * before keying it by id.
   */
  private HashMap<Long, FilterComponent> getOfferDb(List<FilterComponent> offer, String name){
    HashMap<Long, FilterComponent> dB = new HashMap<>();
    for (FilterComponent filterComponent : offer) {
      filterComponent.setName(name);
      dB.put(filterComponent.getId(), filterComponent);
    }
    return dB;
  }

  private HashMap<Long,FilterComponent> getDependencyDb(List<FilterComponent> dependency, String name){
    HashMap<Long, FilterComponent> dB = new HashMap<>();

    for (FilterComponent f : dependency) {
      f.setName(name);
      dB.put(f.getId(), f);
    }
    return dB;
  }
 
  /**
   * Uses the last path element split with a limit of 3: "/x/V.N.1.0.0" gives [V, N, 1.0.0], while
   * "V.N" gives null. String.split keeps empty parts here, so "V..1" gives [V, "", 1].
   */
  private List<String> parseThirdPartyPackPath(String packPath){
    List<String> retList = null;
    File tmpFile = new File(packPath);
    String localFilename = tmpFile.getName();
    if(!localFilename.isEmpty()){
      String[] parsedPath = localFilename.split("\\.", 3);
      if(parsedPath.length == 3) {
        retList = new ArrayList<>();
        for(int i=0; i< parsedPath.length; i++) {
          retList.add(parsedPath[i]);
        }
      }        
    }
    return retList;
  }

  /**
   * Returns only the last element of the repository path reported by updater task 23, or "" when
   * the updater is unavailable or the path is empty.
   */
  private String getRelativeThirdPartyRepositoryPath() {
    String repository = "";
    if(updater == null) { 
      try {
        getUpdaterPlugin();
      } catch (Exception e) {
        LOGGER.error(e.getMessage());
      }
    }
    if(updater != null) {
      repository = (String) updater.getSpecificTask(23, null);
      if(!repository.isEmpty()){
        File clFilename = new File(repository);
        repository = clFilename.getName();
      }
    }
    return repository;
  }

  /**
   * Same lookup as getRelativeThirdPartyRepositoryPath but returns the whole path string
   * unchanged.
   */
  private String getAbsoluteThirdPartyRepositoryPath() {
    String repository = "";
    if (updater == null) {
      try {
         getUpdaterPlugin();
      } catch (Exception e) {
        LOGGER.error(e.getMessage());
      }
    }
    if(updater != null)  {
      repository = (String) updater.getSpecificTask(23, null);
    }
    return repository;
  }

  /**
   * Overwrites an existing target; an IOException is logged and reported as false.
   */
  private boolean copyFile(File sourceFile, File targetFile) {
    boolean bCopyOk = true;
    Path clSourcePath = FileSystems.getDefault().getPath(sourceFile.getAbsolutePath());
      Path clTargetPath = FileSystems.getDefault().getPath(targetFile.getAbsolutePath());
      try {
        Files.copy(clSourcePath, clTargetPath, StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException clException) {
        LOGGER.error("Problem during Copy of File " + sourceFile.getName());
        bCopyOk = false;
    }
    return bCopyOk;
  }

  /**
   * Looks up the plugin registered as "Updater" on the main panel; throws when the frame, panel or
   * plugin is missing, and every caller here catches and logs that exception.
   */
  private void getUpdaterPlugin() throws Exception {
    if((MicroXplorer.getIMainFrame()!= null) &&
       (MicroXplorer.getIMainFrame().getMainPanel() != null)) {
      updater = MicroXplorer.getIMainFrame().getMainPanel().getPlugin("Updater");
    } 
    if(updater == null) {
      throw new Exception("Cannot obtain update plugin MainFrame and MainPanel are null");
    }
  }
  
  /**
   * Creates an engine with the default third party xml file.
   * @return The Engine.
   */
  public static Engine create() {
    return create(ENGINE_THIRDPARTY_DB_FILENAME, null);
  }

  /**
   * Creates an engine with third party xml file.
   * @param dbFile the third party xml file.
   * @return The Engine.
   */
  public static Engine create(File dbFile) {
    // A dbFile with no parent directory makes getParentFile return null, so this call throws
    // NullPointerException.
    return new Engine(new ThirdPartyApiDb(dbFile.getName(), dbFile.getParentFile().getAbsolutePath()), new ConditionMgr(), new TaxonomyMgr(),
                      MxSystem.getDataBasePath(), null);
  }

  /**
   * Creates an engine with third party xml file.
   * @param fileName The third party xml file name.
   * @param folderPath The file folder path.
   * @return The engine.
   */
  public static Engine create(String fileName, String folderPath) {
    return new Engine(new ThirdPartyApiDb(fileName, folderPath), new ConditionMgr(), new TaxonomyMgr(), 
        						  MxSystem.getDataBasePath(), null);
  }

  /**
   * Calls clean on every pack currently held in the database.
   */
  public void clean(){
    for(XmlPack pack: getPacks()){
      pack.clean();
    }
  }
}
