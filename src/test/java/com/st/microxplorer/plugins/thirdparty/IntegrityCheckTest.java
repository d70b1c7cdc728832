/*
 * Checks that the pack database file under the work folder keeps up with the packs installed in
 * the repository folder, the packs only present in the available folder and the integrated pack
 * description under db/mcu/packs. The set-up builds these folders, starts the tool and opens a
 * project whose MCU uses the RTOS middleware. The ordered tests then share one ThirdParty, one
 * temporary folder and the database file. Each test moves or deletes packs on disk, runs the
 * integrity check to its end and reads the database back with readDb. Each test starts from the
 * disk state the tests before it left.
 */
package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.checkIntegrity;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.child;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.copyPack;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.ipModeFile;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.readDb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.updater.Updater;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Start and integrity check of the plug-in: the pack database follows the pack manager and the repository.
 */
@TestMethodOrder(OrderAnnotation.class)
class IntegrityCheckTest {

  /**
   * Full names are Vendor.Name.Version, the same form readDb uses as its keys.
   */
  private static final String ACME_1 = "AcmeCorp.SensorLib.1.0.0";
  private static final String ACME_2 = "AcmeCorp.SensorLib.2.0.0";
  private static final String BETA = "Beta.Utils.2.0.0";
  private static final String GAMMA = "Gamma.Net.1.0.0";
  private static final String RTOS = "STMicroelectronics.Rtos.1.0.0";

  /** An integrated pack, shipped with the tool: its kernel needs the sensor core */
  private static final String VPDSC = "<package schemaVersion=\"1.4\"><vendor>STMicroelectronics</vendor><name>Rtos</name>"
      + "<description>[version:v1.0.0_Cube]</description><releases><release version=\"1.0.0\"/></releases>"
      + "<conditions><condition id=\"NeedSensor\"><require Cclass=\"Sensors\" Cgroup=\"Core\"/></condition></conditions>"
      + "<components><component Cclass=\"RTOS\" Cgroup=\"Kernel\" Cversion=\"1.0.0\" condition=\"NeedSensor\">"
      + "<description>[Modes:Enabled]</description></component></components></package>";

  /**
   * Static, so every test of the class works in the same folder and sees what the earlier tests
   * changed there.
   */
  @TempDir
  static File work;

  private static File repository;
  private static File available;
  private static File vpdsc;
  private static ThirdParty thirdParty;

  @BeforeAll
  static void start() throws Exception {
    repository = new File(work, "repository");
    available = new File(work, "available");
    // Only AcmeCorp 1.0.0 and Beta are installed at start; AcmeCorp 2.0.0 comes from the
    // repository sample but is placed in the available folder, so it is not installed.
    copyPack("repository", repository, "AcmeCorp/SensorLib/1.0.0");
    copyPack("repository", repository, "Beta/Utils/2.0.0");
    copyPack("repository", available, "AcmeCorp/SensorLib/2.0.0");
    copyPack("available", available, "Gamma/Net/1.0.0");
    // The integrated pack is only this file; deleting it in test 3 removes the pack from the
    // database.
    vpdsc = new File(work, "db/mcu/packs/" + RTOS + ".vpdsc");
    FileUtils.writeStringToFile(vpdsc, VPDSC, "UTF-8");
    // Started after the folders are filled, so the first check sees these packs; the returned
    // instance is shared by every test.
    thirdParty = STM32CubeMX.start(repository.getPath(), available.getPath(), work, MCU);
    // a project whose MCU uses the middleware of the integrated pack
    MxSystem.setMxMcu(new Mcu(MCU[0], MCU[1], MCU[2], List.of(MCU[3]), false, false,
        List.of(new Middleware("RTOS", "RTOS", "v1.0.0_Cube", List.of(new Mode("Enabled", "Enabled", true))))));
    // Fired only after setMxMcu, so the listeners that read MxSystem.getMxMcu see the MCU with the
    // RTOS middleware in mode Enabled.
    MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
    MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
    MxSystem.getMxSystem().firePropertyChange("EventMcuChangeMode", null, null);
  }

  @Test
  @Order(1)
  void startAddsTheInstalledAndTheIntegratedPacks() throws Exception {
    // Only the installed packs and the integrated pack are in the database; the two packs of the
    // available folder are not yet known.
    Map<String, Element> db = readDb(work);
    assertEquals(Set.of(ACME_1, BETA, RTOS), db.keySet());
    assertEquals("PackDownloadedWithIpMode", db.get(ACME_1).getAttribute("Populate"));
    assertEquals("PackDownloaded", db.get(BETA).getAttribute("Populate"));
    assertTrue(ipModeFile(work, "AcmeCorp", "SensorLib", "1.0.0").isFile());
    assertTrue(ipModeFile(work, "Beta", "Utils", "2.0.0").isFile());

    // the Core offer of AcmeCorp meets the dependencies of the other packs
    String core = child(db.get(ACME_1), "Offer", "Core").getAttribute("id");
    // The ExternalMatchingCmp of a Core dependency holds the id of the Core offer of AcmeCorp
    // 1.0.0. This holds for Beta and also for the integrated pack, whose NeedSensor condition
    // requires Cclass Sensors, Cgroup Core.
    assertEquals(core, child(db.get(BETA), "Dependency", "Core").getAttribute("ExternalMatchingCmp"));
    assertEquals(core, child(db.get(RTOS), "Dependency", "Core").getAttribute("ExternalMatchingCmp"));

    Engine engine = thirdParty.getEngine();
    assertEquals(1, engine.getSoftwarePack(BETA).getRequiredPacks().size());
    assertTrue(engine.getSoftwarePack(BETA).isVerified(MxSystem.getMxMcu()));
    // Expected to be 1 here and 0 in test 3, once the integrated pack file is deleted.
    assertEquals(1, thirdParty.getSpecificTask(6, List.of("STMicroelectronics", "Rtos", "1.0.0")));
  }

  @Test
  @Order(2)
  void aRestartLoadsTheConditionsOfEveryPack() throws Exception {
    // A second instance on the same database file, built without STM32CubeMX.start, stands for a
    // restart of the tool.
    ThirdParty restarted = new ThirdParty(new File(work, "thirdparty/thirdparties_db.xml"));
    checkIntegrity(restarted);

    for (String pack : List.of(ACME_1, BETA, RTOS)) {
      // The pack name is the assertion message, so a failure tells which pack lost its conditions.
      assertTrue(restarted.getEngine().getSoftwarePack(pack).conditionsAreSet(), pack);
    }
    assertTrue(restarted.getEngine().getSoftwarePack(BETA).isVerified(MxSystem.getMxMcu()));
  }

  @Test
  @Order(3)
  void theDatabaseFollowsTheRepositoryAndThePackManager() throws Exception {
    // Task 3 gets the pdsc paths of AcmeCorp 2.0.0 and Gamma while both are still in the available
    // folder, before the disk changes below.
    thirdParty.getSpecificTask(3, List.of(new File(available, "AcmeCorp/SensorLib/2.0.0/AcmeCorp.SensorLib.pdsc").getPath(),
        new File(available, "Gamma/Net/1.0.0/Gamma.Net.pdsc").getPath()));
    // behind the plug-in: 2.0.0 installed, Beta uninstalled, 1.0.0 unknown to the pack manager, integrated pack gone
    FileUtils.moveDirectory(new File(available, "AcmeCorp/SensorLib/2.0.0"), new File(repository, "AcmeCorp/SensorLib/2.0.0"));
    FileUtils.moveDirectory(new File(repository, "Beta"), new File(available, "Beta"));
    FileUtils.deleteDirectory(new File(repository, "AcmeCorp/SensorLib/1.0.0"));
    Files.delete(vpdsc.toPath());

    // Blocks until the integrity check thread ends, so readDb below reads the file as the check
    // left it.
    checkIntegrity(thirdParty);

    Map<String, Element> db = readDb(work);
    // AcmeCorp 1.0.0 and the integrated pack are dropped from the database. Beta stays, known but
    // not downloaded, and Gamma stays as registered by task 3.
    assertEquals(Set.of(ACME_2, BETA, GAMMA), db.keySet());
    assertEquals("PackDownloaded", db.get(ACME_2).getAttribute("Populate"));
    assertTrue(ipModeFile(work, "AcmeCorp", "SensorLib", "2.0.0").isFile());
    assertEquals("PackNotDownloaded", db.get(BETA).getAttribute("Populate"));
    // Uninstalling Beta removes its IP mode file from the database folder. For AcmeCorp 1.0.0 the
    // whole folder goes.
    assertFalse(ipModeFile(work, "Beta", "Utils", "2.0.0").exists());
    assertEquals("PackNotDownloaded", db.get(GAMMA).getAttribute("Populate"));
    assertFalse(new File(work, "thirdparty/AcmeCorp/SensorLib/1.0.0").exists());
    // Now that AcmeCorp 2.0.0 is installed, Beta's Core dependency matches its offer through
    // MatchingCmp rather than ExternalMatchingCmp.
    assertEquals(child(db.get(ACME_2), "Offer", "Core").getAttribute("id"),
        child(db.get(BETA), "Dependency", "Core").getAttribute("MatchingCmp"));
    assertEquals(1, thirdParty.getEngine().getSoftwarePack(BETA).getRequiredPacks().size());
    assertEquals(0, thirdParty.getSpecificTask(6, List.of("STMicroelectronics", "Rtos", "1.0.0")), "integrated pack gone");
  }

  @Test
  @Order(4)
  void aPackInstalledAgainWithoutItsIpFilesStaysNotDownloaded() throws Exception {
    // Beta comes back into the repository, but test 3 deleted its IP mode file from the database
    // folder, so the check leaves it not downloaded.
    FileUtils.moveDirectory(new File(available, "Beta"), new File(repository, "Beta"));

    checkIntegrity(thirdParty);

    assertEquals("PackNotDownloaded", readDb(work).get(BETA).getAttribute("Populate"));
  }

  @Test
  @Order(5)
  void theDenyOfThePackManagerIsAppliedWithoutItsLabels() throws Exception {
    // Replaces the Updater plugin. Task 26 returns a list naming Gamma and task 27 returns 1.
    // Every other task goes to the real Updater.
    PluginManage.register("Updater", new Updater(repository.getPath(), available.getPath()) {
      @Override
      public Object getSpecificTask(int typeTask, Object paramTask) {
        if (typeTask == 26) {
          return new ArrayList<>(List.of(GAMMA));
        }
        return (typeTask == 27) ? Integer.valueOf(1) : super.getSpecificTask(typeTask, paramTask);
      }
    });

    checkIntegrity(thirdParty);

    // After the check Gamma is marked deny, and task 10 no longer lists it.
    assertEquals("deny", readDb(work).get(GAMMA).getAttribute("MadeForSTM32"));
    assertFalse(((List<?>) thirdParty.getSpecificTask(10, null)).contains(GAMMA));
  }
}
