/*
 * Connects the host application to the third-party software pack subsystem. It reacts to property
 * changes from the system singleton, MCUs and the engine, and it answers numbered task requests
 * through getSpecificTask. Shared state is packMap, which holds installed packs by full name, plus
 * a lazily created model and four lazily built helper managers; the helpers are dropped on new,
 * loaded or closed projects so they are rebuilt against the current MCU and updater. An integrity
 * check thread starts at construction, and its end event drives checkIntegrityProcess, which
 * repairs the database in one batch and chooses how the dialog opens next. Pack-changing
 * operations and project lifecycle handlers are serialized on the static threadLock.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.cli.ThirdPartyCli;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.IntegrityCheckStatus;
import com.st.microxplorer.plugins.thirdparty.engine.IntegrityCheckThread;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyDialog;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.stobjects.STCursor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * Plugin handling third party software packs: pack database integrity, model, UI and
 * synchronization with the current project MCU.
 */
public class ThirdParty extends PluginView implements PropertyChangeListener {

  /**
   * Keeps tracks of various (engine/model) initialization steps
   *
   */
  private enum ThirdPartyUiOpeningMode {
    /**
     * UI only needs to be displayed
     */
    OPEN,

    /**
     * Open UI and execute all initialization tasks (engine, model, ui)
     */
    OPEN_AND_INIT,

    /**
     * Open UI and refresh complete model
     */
    OPEN_AND_REFRESH
  }

  /**
   * Lock guarding software pack operations
   */
  public static Object threadLock = new Object();

  /**
   * Instantiate a logger
   */
  private static final Logger LOGGER = Logger.getLogger(ThirdParty.class);

  /**
   * Defines whether the debug menu item is active or not
   */
  private static final boolean DEBUG_ACTION_ENABLED = false;

  /**
   * Action command matched by testTPCheckListener; only an event carrying exactly this text starts
   * an integrity check.
   */
  private static final String ITEM_MENU_TEST_INTEGRITY = "Check integrity ...";
  private static final String EXCEPTION_CAUGHT = "Exception caught";

  /**
   * Third party packs by full name
   */
  private Map<String, XmlPack> packMap = new HashMap<>();

  /**
   * Reference to Updater view
   */
  private PluginView updater = null;

  /**
   * Graphic interface
   */
  private ThirdPartyDialog dialog;

  /**
   * The model component
   */
  private AbstractModel model;

  /**
   * Third party pack request manager
   */
  private ThirdPartyPackRequestProcessorInterface thirdPartyPackRequestProcessor;

  /**
   * Third party IP manager
   */
  private ThirdPartyIpManagerInterface thirdPartyIpManager;

  /**
   * Third party Download Manager
   */
  private ThirdPartyDownloadManagerInterface thirdPartyDownloadManager;

  /**
   * Third party MCU manager
   */
  private ThirdPartyMcuManagerInterface thirdPartyMcuManager;

  /**
   * Pack engine
   */
  private final Engine engine;

  /**
   * True while IPs are being added/removed by this plugin.
   */
  private boolean ipSetOnProgress = false;

  /**
   * MCU used in the current project
   */
  private Mcu currentMCU = null;

  /**
   * MXSystem
   */
  private final MxSystem mxSystem;

  /**
   * State of UI refresh. Goal of this attribute is to load GUI only if needed and updated
   */
  private ThirdPartyUiOpeningMode uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;

  /**
   * Name of the running tool ("STM32CubeMX" or "STM32CubeIDE")
   */
  private static String runningTool;

  /**
   * Pack preferences manager
   */
  final PackPreferences packPreferences;

  /**
   *  Keep status of model loading
   */
  private boolean modelFilled = false;

  /**
   * Runs the integrity check when the matching menu item is triggered
   */
  private ActionListener testTPCheckListener = new ActionListener() {
    @Override
    public void actionPerformed(final ActionEvent clActionEvent) {
      String src = clActionEvent.getActionCommand();
      // The comparison is exact and case sensitive, so any other action command is ignored.
      if (src.equals(ITEM_MENU_TEST_INTEGRITY)) {
        try {
          // Any failure while starting the check is logged here instead of being thrown out of
          // actionPerformed.
          ThirdParty.this.checkIntegrity();
        } catch (Exception ex) {
          LOGGER.error("check integrity failure " + ex.getMessage());
          LOGGER.error(ex.getStackTrace());
        }
      }
    }
  };


  /**
   * Create the ThirdParty plugin with the default database
   */
  public ThirdParty() {
      // Listening to the engine is set up before checkIntegrity starts its thread, so an
      // end-of-check event raised through the engine can reach propertyChange.
      mxSystem = MxSystem.getMxSystem();
      mxSystem.addPropertyChangeListener(this);
      packPreferences = PackPreferences.getInstance();
      engine = Engine.create();
      engine.addPropertyChangeListener(this);
      checkIntegrity();
  }

  /**
   * @param dbFile database file to use
   */
  public ThirdParty(final File dbFile) {
    mxSystem = MxSystem.getMxSystem();
    mxSystem.addPropertyChangeListener(this);
    packPreferences = PackPreferences.getInstance();
    // Same setup as the default constructor, except that the engine is built on the given database
    // file.
    engine = Engine.create(dbFile);
    engine.addPropertyChangeListener(this);
    checkIntegrity();
  }

  public void setModel(final AbstractModel model) {
    this.model = model;
  }

  /**
   * Resolves the tool name from the IDE-mode flag on the first call and caches it in the static
   * field, so later calls return the same string without checking the mode again.
   */
  public static String getRunningTool() {
    if (ThirdParty.runningTool == null) {
      ThirdParty.runningTool = MainPanel.isIdeMode() ? "STM32CubeIDE" : "STM32CubeMX";
    }

    return ThirdParty.runningTool;
  }

  /**
   * Returns a cached processor once both the updater and the model are known. Until then it
   * returns the shared empty processor without caching it, so a later call made after both appear
   * builds the real one.
   */
  private ThirdPartyPackRequestProcessorInterface getThirdPartyPackRequestProcessor() {
    if (thirdPartyPackRequestProcessor == null) {
      if (updater == null || model == null) {
        LOGGER.warn("Use empty pack request processor");
        return EmptyThirdPartyPackRequestProcessor.getInstance();
      }

      thirdPartyPackRequestProcessor = new ThirdPartyPackRequestProcessor(updater, model, engine);
    }
    return thirdPartyPackRequestProcessor;
  }

  /**
   * Dropping the instance makes the next getter call build a processor against the updater, model
   * and engine that are current at that moment.
   */
  private void resetThirdPartyPackRequestProcessor() {
    thirdPartyPackRequestProcessor = null;
  }

  /**
   * The manager is built with the MCU cached at creation time, so it must be reset when the
   * project changes. As with the processor, the empty fallback is never cached.
   */
  private ThirdPartyIpManagerInterface getThirdPartyIpManager() {
    if (thirdPartyIpManager == null) {
      if (updater == null || model == null) {
        LOGGER.warn("Use empty third party IP manager");
        return EmptyThirdPartyIpManager.getInstance();
      }

      thirdPartyIpManager = new ThirdPartyIpManager(getCurrentMcu(), updater, model);
    }
    return thirdPartyIpManager;
  }

  private void resetThirdPartyIpManager() {
    thirdPartyIpManager = null;
  }

  /**
   * Only the updater is required for this manager; the model is not consulted.
   */
  private ThirdPartyDownloadManagerInterface getThirdPartyDownloadManager() {
    if (thirdPartyDownloadManager == null) {
      if (updater == null) {
        LOGGER.warn("Use empty third party download manager");
        return EmptyThirdPartyDownloadManager.getInstance();
      }

      thirdPartyDownloadManager = new ThirdPartyDownloadManager(updater);
    }
    return thirdPartyDownloadManager;
  }

  private void resetThirdPartyDownloadManager() {
    thirdPartyDownloadManager = null;
  }

  /**
   * Unlike the other getters there is no empty fallback: a real manager is always built, tied to
   * whatever getCurrentMcu returns at that moment.
   */
  private ThirdPartyMcuManagerInterface getThirdPartyMcuManager() {
    if (thirdPartyMcuManager == null) {
      thirdPartyMcuManager = new ThirdPartyMcuManager(getCurrentMcu());
    }
    return thirdPartyMcuManager;
  }

  private void resetThirdPartyMcuManager() {
    // Clearing currentMCU as well makes the next getCurrentMcu re-read the MCU from the system, so
    // a rebuilt manager follows the new project.
    thirdPartyMcuManager = null;
    currentMCU = null;
  }

  public Engine getEngine() {
    return engine;
  }

  /**
   * No embedded view is returned; the plugin shows its UI only through the dialog opened by tasks
   * 2 and 11.
   */
  public Component getUI() {
    return null;
  }

  public boolean isVisible() {
    return true;
  }

  @Override
  public boolean isBusy() {
    return false;
  }

  public String getBusyText() {
    return "";
  }

  public void addToRibbonBar(final IPluginRibbonBar ribbon) {
  }

  public void UpdateRibbonBar(final String newCurrentRibbonLocation, final String newMcuButtonLbl,
      final String newProjectButtonLbl, final String newConfigurationButtonLbl) {
  }

  public String getPathName() {
    return "";
  }

  public String getViewName() {
    return "ThirdParty(TEMP)";
  }

  public void resize() {
  }

  /**
   * Adds a numbered chapter only when a model exists and has selected packs, and increments the
   * counter only in that case. The returned value lets the caller number its next chapter.
   * Example: called with 4 and two selected packs, it adds chapter 5 and returns 5; with no
   * selection it returns 4.
   */
  public int generatePdfReport(final Document document, int chapterNb) {
    // The page break is issued before the pack check, so a new page is started even when no
    // chapter follows.
    try {

      // Start report
      document.newPage();
      final Paragraph title = new Paragraph("Software Pack Report", ReportFormatManager.chapterTitleFont);
      if (model != null) {
        final List<ModelPack> selectedPacks = model.getSelectedPacks();
        if (!selectedPacks.isEmpty()) {
          chapterNb++;
          final Chapter chapter = new Chapter(title, chapterNb);
          chapter.setNumberDepth(1);
          final Section section1 = chapter.addSection("Software component selected");
          section1.setTitle(new Paragraph("Software Pack selected", ReportFormatManager.sectionL2TitleFont));
          addPdfReportChapter(selectedPacks, section1);
          document.add(chapter);
        }
      }

    } catch (final Exception ex) {
      // Any failure, including document errors, is logged and the current chapter number is still
      // returned, so the rest of the report can go on.
      ThirdParty.LOGGER.fatal(EXCEPTION_CAUGHT, ex);
    }
    return chapterNb;
  }

  public boolean generateTextReport(final PrintWriter out) {
    return true;
  }

  public void skipToError(final String error) {
  }

  public void addToToolBar(final IPluginToolBar toolbar) {
  }


  public void addToMenuBar(final IPluginMenuBar menu) {
  }

  /**
   * Import configuration from a file.
   */
  public void importConfig(final String path) {
      // Collects the third-party IP names of the current MCU. Only when at least one exists, they
      // are announced through EventMcuAddThirdParty, the same event processThirdParty fires after
      // adding IPs.
      List<String> thirdPartyList = getCurrentMcu().getAllThirdPartyIp();
      if (!thirdPartyList.isEmpty()) {
          // inform listeners of the third party IPs in use
          MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", "don't care", thirdPartyList);
      }
  }

  /**
   * If the updater or the model is still missing, the list of IPs in use comes from the empty IP
   * manager returned by getThirdPartyIpManager.
   */
  public void exit() {
      // Dump preferences
      savePackPreferences();
  }


  public void addToOutputTab(final JTabbedPane outputTab) {
  }

  public String getName() {
    return "ThirdParty";
  }

  /**
   * checkPlugin runs before dispatch, so an updater lookup and model creation are attempted before
   * any case. The add and remove cases hold threadLock so they cannot interleave with project
   * lifecycle handlers; populate and query cases run without it. Unknown codes return the numeric
   * code of SUCCESS rather than the enum itself.
   */
  @Override
  public Object getSpecificTask(final int typeTask, final Object paramTask) {
    EngineStatus retStatus = EngineStatus.SUCCESS;
    boolean forcedRemove = false;

    LOGGER.debug("Requested task: " + typeTask);

    checkPlugin();

    switch (typeTask) {
      case 0: { // add software pack
        // The warn line before synchronized and the info lines inside it bracket the wait, so a
        // long gap between them in the log shows lock contention.
        LOGGER.warn("waiting for thirdparty lock release [add software pack]");
        Object result;
        synchronized (threadLock) {
          LOGGER.info("entering critical section [add software pack]");
          // The shared map of installed packs and the current MCU, fetched while the lock is held,
          // are handed to the processor.
          result = getThirdPartyPackRequestProcessor().addSoftwarePack(paramTask, packMap, getCurrentMcu());
          LOGGER.info("exiting critical section [add software pack]");
        }
        return result;
      }
      case 1: { // remove software pack
        LOGGER.warn("waiting for thirdparty lock release [remove software pack]");
        Object result;
        synchronized (threadLock) {
          LOGGER.info("entering critical section [remove software pack]");
          // False selects a normal removal; case 7 passes true for a manual removal.
          forcedRemove = false;
          result = getThirdPartyPackRequestProcessor().removeSoftwarePack(paramTask, forcedRemove, packMap);
          LOGGER.info("exiting critical section [remove software pack]");
        }
        return result;
      }
      case 2:
      case 11: // show dialog
        checkUpdater();
        // The dialog opens only when no updater is known or the updater is idle. Otherwise nothing
        // is shown and SUCCESS is still returned.
        if (updater == null || !updater.isBusy()) {
            // The wait cursor is handled only when not running inside Eclipse.
            if (!MainPanel.IsUsedInEclipse()) {
                STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
            }
            LOGGER.debug("before openThirdParty: " + typeTask);
            // Save swpack component selection state before opening GUI
            Map<String, Set<Long>> previousComponentSelectionByPack = model.getSelectedComponentsByPack();
            // The selection snapshot taken just before opening lets processThirdParty compare it
            // with the state after the dialog and skip packs whose component set did not change.
            openThirdParty();
            // Changes are applied only when the model reports the dialog was confirmed;
            // preferences are saved either way.
            if (model.isOnOk()) {
                LOGGER.debug("before processThirdParty");
                processThirdParty(previousComponentSelectionByPack);
            }
            LOGGER.debug("before saveThirdPartyPreference");
            savePackPreferences();
            if (!MainPanel.IsUsedInEclipse()) {
                STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
            }
        }
        return retStatus;
      case 3: // populate software pack
        // Populate and the query cases below run without threadLock.
        return getThirdPartyPackRequestProcessor().populateSwPack(paramTask);
      case 5: // list of packs not populated
        return getThirdPartyPackRequestProcessor().getListOfPackNotPopulated();
      case 6: // is pack in use
        return getThirdPartyPackRequestProcessor().checkPackInUse(paramTask);
      case 7: { // manually remove software pack
        LOGGER.warn("waiting for thirdparty lock release [manually remove software pack]");
        Object result;
        synchronized (threadLock) {
          LOGGER.info("entering critical section [manually remove software pack]");
          forcedRemove = true;
          result = getThirdPartyPackRequestProcessor().removeSoftwarePack(paramTask, forcedRemove, packMap);
          LOGGER.info("exiting critical section [manually remove software pack]");
        }
        return result;
      }

      case 8: // set populated label
        return getThirdPartyPackRequestProcessor().setLabelMadeForStm32(paramTask);

      case 9: // clear populated label
        return getThirdPartyPackRequestProcessor().removeLabelMadeForStm32(paramTask);

      case 10: // updated software pack list
          return getThirdPartyPackRequestProcessor().getAllSoftwarePackWithNewItems(paramTask);

      case 12: // test integrity
        checkIntegrity();
        return retStatus;

      case 13: // project opened
          // Passing null disables the selection comparison, so every modified pack reported by the
          // model is processed.
          processThirdParty(null);
          savePackPreferences();
          return retStatus;

      case 14: // system update
          // Nothing happens when no packs are loaded. Otherwise compatibility flags are re-read
          // from the updater before the model is rebuilt.
          if (!packMap.isEmpty()) {
              updatePackControlFlag();
              model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
          }
          return retStatus;
      case 15: // check PDCS condition
        // Only SUCCESS maps to true; any other status gives false.
        if (getThirdPartyPackRequestProcessor().checkPdcsCondition(paramTask) == EngineStatus.SUCCESS) {
          return true;
        }
        return false;
      default:
        LOGGER.warn("Unsupported task request: " + typeTask);
        return retStatus.code;
    }
  }

  /**
   * While ipSetOnProgress is set, every event is ignored, so events raised while processThirdParty
   * changes IPs are not handled. Otherwise the event is routed by property name to the handlers
   * below, but only when its source is the system, an MCU or the engine.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    LOGGER.debug(Integer.toHexString(System.identityHashCode(this)) + ":" + event.getPropertyName());

    /*
     * Don't consider PC from mxSystem, when IP is added/removed by ThirdParty
     */
    if (!ipSetOnProgress) {
      final Object oldObj = event.getOldValue();
      final Object newObj = event.getNewValue();
      // checkPlugin runs for every accepted event, so the model exists before any handler
      // dereferences it.
      checkPlugin();

      if (event.getSource() instanceof MxSystem || event.getSource() instanceof Mcu ||
          event.getSource() instanceof Engine) {
        @SuppressWarnings("unchecked")
        String propertyName = event.getPropertyName();
        switch (propertyName) {
          case "EventMxSystemStartLoadProject":
            startLoadProjectEventHandler();
            break;
          case "EventMxSystemStartNewProject":
            startNewProjectEventHandler();
            break;
          case "EventMxSystemMcuLoadStep1":
            mcuLoadStep1EventHandler();
            break;
          case "EventMxSystemLoadProjectMissedPack":
            // The names of missing packs arrive in the event's old value, not its new one.
            projectLoadMissedPacksEventHandler((List<String>) oldObj);
            break;
          case "EventMxSystemChangeProject":
            projectChangeEventHandler();
            break;
          case "EventMxSystemLoadCmsisPack":
            // The CMSIS pack names also come from the old value.
            cmsisPackLoadEventHandler((List<String>) oldObj);
            break;
          case "EventMxSystemCloseProject":
            projectCloseEventHandler();
            break;
          case "endPopulateThread":
            // The names of populated packs come from the new value.
            populateThreadEndEventHandler((List<String>) newObj);
            break;

          case "endCheckIntegrityThread":
            // Each element of the new value is itself a list holding a status followed by a pack
            // name.
            integrityCheckThreadEndEventHandler((List<Object>)newObj);
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Runs under threadLock. It saves preferences through the old IP manager and sets semaphores
   * through the MCU manager, then drops all four helpers so they are rebuilt for the new project.
   * The save and setSemaphores must come before the resets, which discard those managers and the
   * cached MCU. modelFilled is cleared so the next CMSIS pack load event fills the model.
   */
  private void startNewProjectEventHandler() {
    LOGGER.warn("waiting for thirdparty lock release [new project]");
    synchronized (threadLock) {
      LOGGER.info("entering critical section [new project]");
      uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;
      /*
       * Save preferences
       */
      savePackPreferences();
      getThirdPartyMcuManager().setSemaphores();
      resetThirdPartyIpManager();
      resetThirdPartyPackRequestProcessor();
      resetThirdPartyDownloadManager();
      resetThirdPartyMcuManager();
      LOGGER.info("exiting critical section [new project]");
    }
    modelFilled = false;
  }

  /**
   * Follows the same sequence as a new project but without threadLock. It also resets the model
   * when one already existed; when checkModel has just created a fresh model, no reset is needed.
   */
  private void startLoadProjectEventHandler() {
      uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;
      /*
       * Save preferences
       */
      savePackPreferences();
      getThirdPartyMcuManager().setSemaphores();
      resetThirdPartyIpManager();
      resetThirdPartyPackRequestProcessor();
      resetThirdPartyDownloadManager();
      resetThirdPartyMcuManager();
      if (checkModel()) {
          model.reset();
      }
      modelFilled = false;
  }

  /**
   * Reloads packMap from the engine, gives those packs to the model for the current MCU, then lets
   * the IP manager restore the project's pack usage. A full rebuild happens when either source has
   * packs; otherwise observers only get a notification. Setting modelFilled stops
   * cmsisPackLoadEventHandler from filling the model a second time.
   */
  private void mcuLoadStep1EventHandler() {
    updatePackMap();
    if (!packMap.isEmpty()) { // pack map is not empty -> fill model
      model.setSwPacks(packMap, getCurrentMcu());
    }
    int nbOfSwPack = getThirdPartyIpManager().updateModelDuringProjectLoad();
    if (nbOfSwPack > 0 || !packMap.isEmpty()) { // everything OK
      model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
    } else { // models are empty
      model.refresh(AbstractModel.ModelRefreshType.NOTIFY_ONLY);
    }
    modelFilled = true;
  }

  /**
   * Compatibility flags are refreshed first, then the download manager receives the missing pack
   * names, and finally semaphores are set through the MCU manager.
   */
  private void projectLoadMissedPacksEventHandler(List<String> packMissing) {
    updatePackControlFlag();
    getThirdPartyDownloadManager().loadMissings(packMissing);
    getThirdPartyMcuManager().setSemaphores();
  }

  /**
   * Semaphores are reset and set again only when an MCU is already cached, so this handler never
   * triggers a fresh MCU lookup.
   */
  private void projectChangeEventHandler() {
    LOGGER.warn("waiting for thirdparty lock release [change project]");
    synchronized (threadLock) {
      LOGGER.info("entering critical section [change project]");
      logSwPackList();
      if (currentMCU != null) {
        getThirdPartyMcuManager().resetSemaphores();
        getThirdPartyMcuManager().setSemaphores();
      }

      LOGGER.info("exiting critical section [change project]");
    }
  }

  /**
   * Fills the model only if mcuLoadStep1EventHandler has not already done so for this project.
   * Migration state is reset on every call. It is then computed for the listed packs, or the
   * migrable flag is cleared on every third-party IP of the MCU when the list is null or empty.
   */
  private void cmsisPackLoadEventHandler(List<String> packs) {
    if (!modelFilled) {
        updatePackMap();
        if (!packMap.isEmpty()) {
            model.setSwPacks(packMap, getCurrentMcu());
            model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
        } else {
            model.refresh(AbstractModel.ModelRefreshType.NOTIFY_ONLY);
        }
    }
    Migration.reset();
    if (packs != null && !packs.isEmpty()) {
        updateMigrationInfo(packs);
    } else {
        resetMigrationInfo();
    }
  }

  /**
   * Under threadLock the model is emptied, semaphores are reset and the helpers dropped. The
   * dialog's UI is detached from the model before disposal so the model no longer notifies it. The
   * engine is cleaned in every case, even when no model was ever created.
   */
  private void projectCloseEventHandler() {
    if (model != null) {
      LOGGER.warn("waiting for thirdparty lock release [close project]");
      synchronized (threadLock) {
        LOGGER.info("entering critical section [close project]");
        model.reset();
        getThirdPartyMcuManager().resetSemaphores();
        resetThirdPartyIpManager();
        resetThirdPartyPackRequestProcessor();
        resetThirdPartyMcuManager();
        resetThirdPartyDownloadManager();
        /*
         * Do not forget to remove observation of dialog, when this dialog is deleted
         */
        if (dialog != null) {
          model.removeObserver(dialog.getUi());
          dialog.dispose();
          dialog = null;
        }
        LOGGER.info("exiting critical section [close project]");
      }
    }
    getEngine().clean();
  }

  /**
   * Adds each newly populated pack not yet in packMap, then triggers one rebuild that also checks
   * the MCU. The opening mode becomes OPEN when a model exists and full init when none does. An
   * empty list skips the rebuild but still sets the mode.
   */
  private void populateThreadEndEventHandler(final List<String> populatedPacks) {
    if (model != null) {
      if (!populatedPacks.isEmpty()) {
        for (String newPack : populatedPacks) {
          populatePack(newPack);
        }

        model.refresh(AbstractModel.ModelRefreshType.REBUILD_UPDATE_AND_CHECK_MCU);
      }
      uiOpeningMode = ThirdPartyUiOpeningMode.OPEN;
    } else {
      uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;
    }

    logSwPackList();
  }

  /**
   * Acts only when the check reported failures. It repairs them, closes the engine, logs each
   * failure left over, and marks the next dialog opening as a full refresh when a model exists, or
   * as full init otherwise. With an empty list the opening mode is left unchanged.
   */
  @SuppressWarnings("unchecked")
  private void integrityCheckThreadEndEventHandler(final List<Object> checkFailedList) {
    EngineStatus ret = EngineStatus.SUCCESS;

    if (!checkFailedList.isEmpty()) {
      List<PackFailure> failures = checkIntegrityProcess(checkFailedList);

      // The engine is closed only after the batch repair has finished using it.
      engine.close();
      
      for (PackFailure failure : failures) {
          LOGGER.error(String.format("Integrity check failed: pack='%s' / reason: %s", failure.pack, failure.reason));
      }

      if (model != null) {
        if (ret == EngineStatus.SUCCESS) {
          uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_REFRESH;
        } else {
          uiOpeningMode = ThirdPartyUiOpeningMode.OPEN;
        }
      } else {
        uiOpeningMode = ThirdPartyUiOpeningMode.OPEN_AND_INIT;
      }
    }
  }

  /**
   * Skips null or empty names and packs whose full name is already in packMap. For a new pack,
   * compatibility is set from the updater before the model receives the pack, and then the pack is
   * recorded under its full name. Engine or pack errors are logged and the pack is left out.
   */
  private void populatePack(final String packName) {
    if (packName != null && !packName.isEmpty()) {
      try {
        XmlThirdPartyPack swPack = engine.getThirdPartyPack(packName);
        String packId = swPack.getFullName();

        if (!packMap.containsKey(packId)) {
          updatePackControlFlag(swPack);
          model.addSwPack(swPack, getCurrentMcu());
          packMap.put(packId, swPack);
        }
      } catch (EngineException | SwPackException e) {
        LOGGER.error("Engine buildDependencyDb : invalid pack or unsuported pack " + packName);
      }
    }
  }

  /**
   * Update CmsisPack migration info in GUI in case a new compatible version was found
   * @param packs list of full pack names
   */
  private void updateMigrationInfo(final List<String> packs) {
    // Migration data for each pack is built from the model, and packs that can migrate map to
    // their target versions in the map sent to the model. The MCU's IP for each pack gets its
    // migrable flag either way, and a name with no matching IP is logged. Example: for packs A and
    // B where only A is migrable, the map has one entry for A and B's IP is flagged false.
    Map<String, List<MigrationVersion>> packsMigrations = new HashMap<>();
    for (String pack : packs) {
        if (Migration.build(pack, model)) {
            if (Migration.isMigrable(pack)) {
                packsMigrations.put(pack, Migration.getMigrableVersion(pack));
            }
        }
        ThirdPartySw sw = (ThirdPartySw) getCurrentMcu().getIP(pack);
        if (sw != null) {
            sw.setIsMigrable(Migration.isMigrable(pack));
        } else {
            LOGGER.error("Invalid CMSIS Pack name : " + pack);
        }
    }
    model.setMigrationInfo(packsMigrations);
  }

  /**
   * Clears the migrable flag on every third-party IP of the current MCU and sends the model an
   * empty map.
   */
  private void resetMigrationInfo() {
      for (ThirdPartySw sw : getCurrentMcu().getThirdParties()) {
          sw.setIsMigrable(false);
      }
      model.setMigrationInfo(Collections.emptyMap());
  }

  /**
   * packMap is replaced wholesale from the engine. A null list leaves the previous contents in
   * place, while an empty list empties the map.
   */
  private void updatePackMap() {
    // Get installed packs
    List<XmlPack> packList = engine.getPacks();
    if (packList != null) {
      packMap.clear();
      for (final XmlPack pack : packList) {
        packMap.put(pack.getFullName(), pack);
      }
    }
  }

  /**
   * Check listeners correctness
   */
  private void checkPlugin() {
    // The updater lookup is retried on every call until it succeeds; the model is created only
    // once.
    checkUpdater();

    // Check model
    checkModel();
  }

  /**
   * Creates the model lazily and attaches a CLI observer to it. Returns false when it has just
   * created the model and true when one already existed; startLoadProjectEventHandler relies on
   * this to reset only a model that already existed.
   */
  private boolean checkModel() {
    boolean result = true;
    if (model == null) {
      setModel(new ThirdPartyModel(packPreferences, engine));
      final ThirdPartyCli cliObserver = new ThirdPartyCli(model);
      model.addObserver(cliObserver);
      result = false;
    }
    return result;
  }


  /**
   * The dialog and its UI observer are created once and reused. projectCloseEventHandler disposes
   * them and detaches the observer, so the next call builds new ones.
   */
  private void showDialog() {
    if (dialog == null) {
      final ThirdPartyUI ui = new ThirdPartyUI(model);
      model.addObserver(ui);
      dialog = new ThirdPartyDialog(MicroXplorer.getMainFrame(), ui);
    }

    dialog.show();
  }

  /**
   * The check runs asynchronously; its results are handled when the endCheckIntegrityThread event
   * reaches propertyChange.
   */
  private void checkIntegrity() {
    // Run integrity check thread
    new IntegrityCheckThread(engine).start();
  }

  /**
   * Builds a four-column table with a header row and one row per pack, and prefixes every cell
   * text with a space. Example: two packs give three rows of four cells.
   */
  private void addPdfReportChapter(final List<ModelPack> packs, final Section section) {
    try {
      final Table selectionTable = new Table(4, packs.size());

      selectionTable.setBorderColor(STGraphicChart.Black.getColor());
      selectionTable.setPadding(1f);
      selectionTable.setSpacing(0f);
      selectionTable.setBorderWidth(1f);
      selectionTable.addCell(" " + "Vendor");
      selectionTable.addCell(" " + "Name");
      selectionTable.addCell(" " + "Version");
      selectionTable.addCell(" " + "Component");

      for (final ModelPack pack : packs) {
          selectionTable.addCell(" " + pack.getVendor());
          selectionTable.addCell(" " + pack.getName());
          selectionTable.addCell(" " + pack.getVersion());
          selectionTable.addCell(" " + pack.getReport());
      }

      section.add(selectionTable);
    } catch (final BadElementException e1) {
      ThirdParty.LOGGER.fatal(EXCEPTION_CAUGHT, e1);
    }
  }

  private void logSwPackList() {
      // List loaded packs
      for (XmlPack swPack : packMap.values()) {
          LOGGER.info("CMSIS Pack Vendor :" + swPack.getVendor() + " " + swPack.getName() + " " + swPack.getVersion());
      }
  }

  /**
   * Sorts each failure entry into one of five work lists, then applies them inside one processor
   * batch in a fixed order: add descriptions, remove, populate, mark as not downloaded, add
   * integrated packs. Without an updater no repository path can be obtained, so the whole list is
   * reported as one MISSING_UPDATER failure and nothing is applied. Failures from every step are
   * collected and returned.
   */
  private List<PackFailure> checkIntegrityProcess(final List<Object> checkFailedList) {
      List<PackFailure> failures = new ArrayList<>();

      List<String> swPackToBeAdded = new ArrayList<>();
      List<String> swPackToBePopulated = new ArrayList<>();
      List<String> swPackToBeUnPopulated = new ArrayList<>();
      List<String> swPackToBeRemoved = new ArrayList<>();
      List<String> intPackToBeAdded = new ArrayList<>();

      if (!checkFailedList.isEmpty()) {
          checkUpdater();
          if (updater == null) {
              failures.add(PackFailure.create(checkFailedList.toString(), EngineStatus.MISSING_UPDATER));
              return failures;
          }
          // request the repository path from the updater
          String repositoryPath = (String) updater.getSpecificTask(23, null);

          String fullPath;

          LOGGER.debug("Processing integrity issues. (" + checkFailedList.size() + ")");
          for (Object failingPackInfo : checkFailedList) {
              @SuppressWarnings("unchecked")
              List<Object> failure = (List<Object>) failingPackInfo;

              // Each entry must hold the status at index 0 and the pack name at index 1; any other
              // shape fails with a cast or index exception.
              IntegrityCheckStatus errorCode = (IntegrityCheckStatus) failure.get(0);
              String packName = (String) failure.get(1);

              switch (errorCode) {
              case THIRDPARTY_PACK_NOT_IN_DATABASE:
                  LOGGER.debug("Pack is installed in repository but not known in thirdparty db: " + packName);

                  // Populate description database
                  fullPath = Engine.buildTpInstallPath(repositoryPath, packName);
                  // Packs unknown to the database are added from their install path under the
                  // repository, not by their bare name.
                  swPackToBeAdded.add(fullPath);
                  break;

              case THIRDPARTY_PACK_NOT_POPULATED:
                  LOGGER.debug("Pack is installed in repository but not populated: " + packName);

                  // Populate ip
                  swPackToBePopulated.add(packName);
                  break;

              case THIRDPARTY_PACK_NOT_INSTALLED:
                  LOGGER.debug("Pack is populated in third party db but not installed in repository: " + packName);

                  // mark pack as not downloaded
                  swPackToBeUnPopulated.add(packName);
                  break;

              case THIRDPARTY_PACK_NOT_IN_UPDATER_DATABASE:
                  LOGGER.debug("Pack is in third party database but not not known by updater: " + packName);

                  // Remove third party description
                  swPackToBeRemoved.add(packName);
                  break;

              case INTEGRATED_PACK_NOT_IN_DATABASE:
                  LOGGER.debug("Integrated pack is not present in thirdParty DB: " + packName);

                  // add integrated SW pack
                  intPackToBeAdded.add(packName);
                  break;

              case INTEGRATED_PACK_NOT_IN_MCU_PACKS_FOLDER:
                  LOGGER.debug("Integrated pack is not present in mcu DB: " + packName);

                  // remove pack
                  swPackToBeRemoved.add(packName);
                  // Integrated packs missing from the MCU packs folder share the remove list with
                  // packs the updater no longer knows.
                  break;

              default:
                  LOGGER.debug("Integrity issue unexpected error.");
                  break;
              }
          }
      } else {
          LOGGER.debug("No integrity issues found.");
      }

      // Every repair call below runs between startBatchMode and endBatchMode; with no work queued,
      // an empty batch is still opened and closed.
      ThirdPartyPackRequestProcessorInterface processor = getThirdPartyPackRequestProcessor();
      processor.startBatchMode();

      if (!swPackToBeAdded.isEmpty()) {
          failures.addAll(processor.addSoftwarePack(swPackToBeAdded, packMap, getCurrentMcu()));
      }
      if (!swPackToBeRemoved.isEmpty()) {
          // Removal here is forced, as for a manual remove request.
          failures.addAll(processor.removeSoftwarePack(swPackToBeRemoved, true, packMap));
      }
      if (!swPackToBePopulated.isEmpty()) {
          for (String swPack : swPackToBePopulated) {
              populatePack(swPack, failures);
          }
      }
      if (!swPackToBeUnPopulated.isEmpty()) {
          for (String swPack : swPackToBeUnPopulated) {
              failures.addAll(getThirdPartyPackRequestProcessor().setPopulateState(swPack, SoftwarePackStatus.NOT_DOWNLOADED));
          }
      }
      if (!intPackToBeAdded.isEmpty()) {
          failures.addAll(processor.addIntegratedSoftwarePack(intPackToBeAdded, packMap, getCurrentMcu()));
      }

      processor.endBatchMode();
      LOGGER.debug("Integrity check process finished with " + failures.size() + " failures");

      return failures;
  }

  /**
   * A pack counts as populated when its IP mode and config files are already present or can be
   * copied; the copy is attempted only if the presence check fails. Otherwise a failure is
   * recorded and the populate state stays as it was.
   */
  private void populatePack(String pack, List<PackFailure> failures) {
      if (engine.checkCubeMxFilesPresence(pack)
          || engine.copyCubeMxFiles(pack)) {
          failures.addAll(getThirdPartyPackRequestProcessor().setPopulateState(pack, SoftwarePackStatus.DOWNLOADED));
      } else {
          failures.add(PackFailure.create(pack, "Missing IP mode & config files"));
      }
  }

  /**
   * The updater is looked up by plugin name through the main frame. With no frame or panel yet,
   * the field stays null, an error is logged, and the lookup is retried on the next call.
   */
  private void checkUpdater() {
    if (updater == null) {
      if (MicroXplorer.getIMainFrame() != null && MicroXplorer.getIMainFrame().getMainPanel() != null) {
        updater = MicroXplorer.getIMainFrame().getMainPanel().getPlugin("Updater");
      }
      if (updater == null) {
        LOGGER.error("Updater not available");
      }
    }
  }

  /**
   * Caches the system's MCU until resetThirdPartyMcuManager clears it, so helpers created in
   * between share the same MCU instance.
   */
  private Mcu getCurrentMcu() {
    if (currentMCU == null) {
      currentMCU = MxSystem.getMxMcu();
    }
    return currentMCU;
  }

  /**
   * The updater first gets the same request checkIntegrityProcess uses for the repository path,
   * and the result is ignored. uiOpeningMode then decides the work done before showing the dialog:
   * OPEN_AND_INIT ensures the model exists and refreshes flags, OPEN_AND_REFRESH rebuilds the
   * model's pack list, and OPEN only shows the dialog when a model exists. Both heavier modes
   * switch back to OPEN afterwards, so later openings skip that work until an event sets another
   * mode.
   */
  private void openThirdParty() {
    if (updater != null) {
      updater.getSpecificTask(23, null);
    }
    LOGGER.debug(uiOpeningMode + " start");

    switch (uiOpeningMode) {
      case OPEN_AND_INIT:
        checkModel();
        updatePackMap();
        if (!packMap.isEmpty()) {
          updatePackControlFlag();
          model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
        } else {
          model.refresh(AbstractModel.ModelRefreshType.NOTIFY_ONLY);
        }
        showDialog();
        uiOpeningMode = ThirdPartyUiOpeningMode.OPEN;
        break;

      case OPEN_AND_REFRESH:
        // Get installed packs
        updatePackMap();
        if (!packMap.isEmpty()) {
          // Clearing before re-adding ensures that packs no longer in packMap do not remain in the
          // model.
          model.clearModel();
          for (final XmlPack sw : packMap.values()) {
              model.addSwPack(sw, getCurrentMcu());
          }
          model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
        } else {
          model.refresh(AbstractModel.ModelRefreshType.NOTIFY_ONLY);
        }
        showDialog();
        uiOpeningMode = ThirdPartyUiOpeningMode.OPEN;
        break;
      default:
        if (model != null) {
            showDialog();
        }
        break;
    }

    LOGGER.debug(uiOpeningMode + " end");
  }


  /**
   * Update compatibility info of all third party packs
   */
  private void updatePackControlFlag() {
    // Only third-party packs are updated; other kinds of XmlPack in the map are skipped.
    for (XmlPack sw : packMap.values()) {
        if (sw instanceof XmlThirdPartyPack) {
            updatePackControlFlag((XmlThirdPartyPack)sw);
        }
    }
  }

  /**
   * Asks the updater about one pack by its full name; without an updater nothing changes. The
   * pack's compatibility is set to the whole returned list only when its first element is an
   * Integer other than 2. An empty, null or differently typed result leaves the pack untouched.
   */
  private void updatePackControlFlag(XmlThirdPartyPack tp) {
    String packName = tp.getFullName();

    // ask the updater whether the pack is compatible with the MCU
    @SuppressWarnings("unchecked")
    List<Object> retList = updater == null ? null : (List<Object>)updater.getSpecificTask(38, packName);

    if (retList != null && !retList.isEmpty()) {
      if (retList.get(0) instanceof Integer) { // expect return code to be an integer as first element
        int retCode = (Integer)retList.get(0);
        if (retCode != 2) {
          LOGGER.debug(packName + ": " + retList.toString());
          tp.setCompatibility(retList);
        }
      }
    }
  }

  /**
   * Applies pack changes to the project MCU. Migrations come first, and the packs they add get
   * their migration info recomputed. Next come the model's modified packs, narrowed to those whose
   * component selection actually changed. The IP manager fills the added, modified and removed
   * lists, which are then announced as system property changes while ipSetOnProgress keeps
   * propertyChange from reacting.
   */
  private void processThirdParty(final Map<String, Set<Long>> previousComponentSelectionByPack) {
    List<String> addedIps = new ArrayList<>();
    List<String> modifiedIps = new ArrayList<>();
    List<String> removedIps = new ArrayList<>();

    // Migrate
    processMigration(addedIps, removedIps);
    if (!addedIps.isEmpty()) {
        Migration.reset();
        updateMigrationInfo(addedIps);
    }

    List<ModelPack> modifiedPackList = model.getModifiedPacks();
    List<ModelPack> reallyModifiedPacks = getReallyModifiedPackList(modifiedPackList, previousComponentSelectionByPack);

    LOGGER.debug(modifiedPackList.size() + " packs to process");

    if (!modifiedPackList.isEmpty()) {
      ipSetOnProgress = true;
      getThirdPartyIpManager().updatePacks(reallyModifiedPacks, addedIps, modifiedIps, removedIps);

      if (!addedIps.isEmpty()) {
        LOGGER.debug("ADD " + addedIps);
        MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty","don't care", addedIps);
      }
      if (!modifiedIps.isEmpty()) {
        LOGGER.debug("UPDATE " + modifiedIps);
        // Modified IPs are announced with the same add event as new ones.
        MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty","don't care", modifiedIps);
      }
      if (!removedIps.isEmpty()) {
          LOGGER.debug("REMOVE " + removedIps);
          MxSystem.getMxSystem().firePropertyChange("EventMcuRemoveThirdParty","don't care", removedIps);
      }
      ipSetOnProgress = false;
    }
  }

  /**
   * Keeps a pack when either snapshot lacks it or the two sets of component ids differ, and drops
   * it when both sets hold the same ids. Without a snapshot, null or empty, the input list is
   * returned unchanged. Example: {1,2} before and {2,1} after drops the pack, while {1,2} and
   * {1,3} keep it.
   */
  private List<ModelPack> getReallyModifiedPackList(List<ModelPack> modifiedPacks, Map<String, Set<Long>> previousComponentSelectionByPack) {
    List<ModelPack> reallyModifiedPacks;
    if (previousComponentSelectionByPack != null && !previousComponentSelectionByPack.isEmpty()) {
      reallyModifiedPacks = new ArrayList<ModelPack>(modifiedPacks.size());
      Map<String, Set<Long>> newComponentSelectionByPack = model.getSelectedComponentsByPack();

      for (ModelPack pack : modifiedPacks) {
        String packName = pack.getFullName();
        Set<Long> previousSelection = previousComponentSelectionByPack.get(packName);
        Set<Long> newSelection = newComponentSelectionByPack.get(packName);

        if (previousSelection == null || newSelection == null || previousSelection.size() != newSelection.size()
            || !(newSelection.containsAll(previousSelection) && previousSelection.containsAll(newSelection))) {
          reallyModifiedPacks.add(pack);
        }
      }
    } else {
      reallyModifiedPacks = modifiedPacks;
    }
    return reallyModifiedPacks;
  }

  /**
   * Reads the MCU straight from the system rather than the cached one. Each third-party IP marked
   * TO_BE_REMOVED is removed from the MCU and listed, each one marked TO_BE_ADDED is listed, and
   * every IP's state returns to NONE so a migration is applied only once.
   */
  private void processMigration(final List<String> addedPacks, final List<String> removedPacks) {
      final Mcu mcu = MxSystem.getMxMcu();

      final List<String> ips = mcu.getAllThirdPartyIp();

      for (String s : ips) {
          final ThirdPartySw sw = (ThirdPartySw) mcu.getIP(s);
          final Middleware.MigrationState state = sw.getMigrationState();

          if (state == Middleware.MigrationState.TO_BE_REMOVED) {
              mcu.removeThirdParty(s);
              removedPacks.add(s);
          }
          if (state == Middleware.MigrationState.TO_BE_ADDED) {
              addedPacks.add(s);
          }
          sw.setMigrationState(Middleware.MigrationState.NONE);
      }
  }

  /**
   * Records the IPs in use from the IP manager, then saves and dumps the packs. Lifecycle handlers
   * call this before resetting helpers, so the manager still reflects the project being left.
   */
  private void savePackPreferences() {
    packPreferences.saveIps(getThirdPartyIpManager().getIpInUse());
    packPreferences.savePacks();
    packPreferences.dumpPacks();
  }
}
