package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.checkIntegrity;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.child;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.copyPack;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.ipModeFile;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.readDb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.engine.PackLoader.PackLoaderExceptionType;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.updater.Updater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The tasks the pack manager asks of the plug-in: add, remove, populate, labels, queries and compatibility; then the IP
 * of a pack selection.
 */
@TestMethodOrder(OrderAnnotation.class)
class PackTasksTest {

  /**
   * Full names in Vendor.Name.Version form, the keys readDb returns.
   */
  private static final String ACME = "AcmeCorp.SensorLib.1.0.0";
  private static final String BETA = "Beta.Utils.2.0.0";
  private static final String GAMMA = "Gamma.Net.1.0.0";
  private static final String BROKEN = "Acme.Broken.1.0.0";

  /**
   * A pack with one Utility/Log component and the IMPLEMENTED_WITH_STM32CUBEMX keyword. Its CubeMX
   * files are written by test 2.
   */
  private static final String BROKEN_PDSC = "<package schemaVersion=\"1.4\"><vendor>Acme</vendor><name>Broken</name>"
      + "<description>d</description><releases><release version=\"1.0.0\"/></releases>"
      + "<keywords><keyword>IMPLEMENTED_WITH_STM32CUBEMX</keyword></keywords>"
      + "<components><component Cclass=\"Utility\" Cgroup=\"Log\" Cversion=\"1.0.0\"/></components></package>";
  /**
   * Opening tag shared by both CubeMX files of the broken pack; the writers close it with </IP>.
   */
  private static final String IP = "<IP xmlns=\"http://xmlns.example/modules.php?name=mcu\" Name=\"Acme.Broken\" Version=\"1.0.0\">";
  /** Two variant groups; the CubeMX file of In lacks the variant Pin */
  private static final String IO_PDSC = "<package schemaVersion=\"1.4\"><vendor>Acme</vendor><name>Io</name>"
      + "<description>d</description><releases><release version=\"1.0.0\"/></releases>"
      + "<keywords><keyword>IMPLEMENTED_WITH_STM32CUBEMX</keyword></keywords><components>"
      + "<component Cclass=\"Io\" Cgroup=\"In\" Cvariant=\"Pin\" Cversion=\"1.0.0\"/>"
      + "<component Cclass=\"Io\" Cgroup=\"Out\" Cvariant=\"Pin\" Cversion=\"1.0.0\"/></components></package>";
  private static final String IO_IP = "<IP xmlns=\"http://xmlns.example/modules.php?name=mcu\" Name=\"Acme.Io\" Version=\"1.0.0\">";
  /**
   * IoJjIn only offers Bus while the pdsc gives In the variant Pin; IoJjOut offers Pin.
   */
  private static final String IO_MODES = "<RefMode Name=\"IoJjIn\"/><RefMode Name=\"IoJjOut\"/>"
      + "<RefParameter Name=\"IoJjIn\" DefaultValue=\"disable\"><PossibleValue Value=\"Bus\"/></RefParameter>"
      + "<RefParameter Name=\"IoJjOut\" DefaultValue=\"disable\"><PossibleValue Value=\"Pin\"/></RefParameter>";

  @TempDir
  static File work;

  private static File repository;
  private static File available;
  private static ThirdParty thirdParty;

  @BeforeAll
  static void start() throws Exception {
    repository = new File(work, "repository");
    available = new File(work, "available");
    // Created empty before start, since no pack is copied before test 1.
    repository.mkdirs();
    available.mkdirs();
    thirdParty = STM32CubeMX.start(repository.getPath(), available.getPath(), work, MCU);
    // the pack manager finds Beta too recent for this tool
    PluginManage.register("Updater", new Updater(repository.getPath(), available.getPath()) {
      @Override
      public Object getSpecificTask(int typeTask, Object paramTask) {
        if (typeTask == 38 && BETA.equals(paramTask)) {
          return List.<Object>of(24, "6.0.0", "6.5.0");
        }
        return super.getSpecificTask(typeTask, paramTask);
      }
    });
    MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
    MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
  }

  /**
   * Unchecked cast; used only for tasks 0, 1 and 7, whose results are read as failure lists.
   */
  @SuppressWarnings("unchecked")
  private static List<PackFailure> task(int task, Object param) {
    return (List<PackFailure>) thirdParty.getSpecificTask(task, param);
  }

  private static XmlPack pack(String name) {
    return thirdParty.getEngine().getSoftwarePack(name);
  }

  @Test
  @Order(1)
  void addTakesThePacksOfTheFolders() throws Exception {
    // A pack folder without a pdsc file. It gives the only failure, while the other two folders
    // are still added.
    File empty = new File(repository, "Empty/Pack/1.0.0");
    empty.mkdirs();

    List<PackFailure> failures = task(0, List.of(copyPack("repository", repository, "AcmeCorp/SensorLib/1.0.0").getPath(),
        copyPack("repository", repository, "Beta/Utils/2.0.0").getPath(), empty.getPath()));

    assertEquals(List.of(PackLoaderExceptionType.PDSC_NOT_IN_FOLDER.detail),
        failures.stream().map(failure -> failure.reason).collect(Collectors.toList()));
    Map<String, Element> db = readDb(work);
    assertEquals(Set.of(ACME, BETA), db.keySet());
    // With an empty group, child returns the first accept element of Beta.
    assertEquals("Cortex-M4", child(db.get(BETA), "accept", "").getAttribute("Dcore"));
    // Adding an installed pack again fails with the PACK_EXISTS message.
    assertEquals(EngineStatus.PACK_EXISTS.message, task(0, List.of(new File(repository, "AcmeCorp/SensorLib/1.0.0").getPath()))
        .get(0).reason);
  }

  @Test
  @Order(2)
  void aPackWithInvalidCubeMxFilesCanBeInstalledAgainOnceMended() throws Exception {
    File folder = new File(repository, "Acme/Broken/1.0.0");
    File modes = new File(folder, "CubeMX/" + BROKEN + "_Modes.xml");
    FileUtils.writeStringToFile(new File(folder, "Acme.Broken.pdsc"), BROKEN_PDSC, "UTF-8");
    FileUtils.writeStringToFile(new File(folder, "CubeMX/" + BROKEN + "_Configs.xml"), IP + "</IP>", "UTF-8");
    // The Modes file holds an element the loader does not accept, so the first add reports
    // INVALID_IP_MODE and leaves the pack recorded with errors.
    FileUtils.writeStringToFile(modes, IP + "<RefMode Name=\"UtilityJjLog\"/><Unknown/></IP>", "UTF-8");

    assertEquals(PackLoaderExceptionType.INVALID_IP_MODE.detail, task(0, List.of(folder.getPath())).get(0).reason);
    assertEquals("PackDownloadedWithErrors", readDb(work).get(BROKEN).getAttribute("Populate"));

    FileUtils.writeStringToFile(modes, IP + "<RefMode Name=\"UtilityJjLog\"/></IP>", "UTF-8");
    // Once mended, the same folder is added again with no failure; the entry left with errors does
    // not cause PACK_EXISTS.
    assertEquals(List.of(), task(0, List.of(folder.getPath())));
    assertEquals("PackDownloadedWithIpMode", readDb(work).get(BROKEN).getAttribute("Populate"));
  }

  @Test
  @Order(3)
  void populateRegistersAPackNotInstalled() throws Exception {
    // Gamma is copied only into the available folder, so task 3 registers it as not downloaded but
    // still writes its IP mode file into the database folder.
    File pdsc = new File(copyPack("available", available, "Gamma/Net/1.0.0"), "Gamma.Net.pdsc");

    assertEquals(EngineStatus.SUCCESS, thirdParty.getSpecificTask(3, List.of(pdsc.getPath())));

    assertEquals("PackNotDownloaded", readDb(work).get(GAMMA).getAttribute("Populate"));
    assertTrue(ipModeFile(work, "Gamma", "Net", "1.0.0").isFile());
  }

  @Test
  @Order(4)
  void thePacksNotPopulatedAreTheOnesNotInstalled() throws Exception {
    // Task 5 lists Gamma until it is copied into the repository and the integrity check has run.
    assertEquals(List.of(GAMMA), thirdParty.getSpecificTask(5, null));

    copyPack("available", repository, "Gamma/Net/1.0.0");
    checkIntegrity(thirdParty);
    assertEquals(List.of(), thirdParty.getSpecificTask(5, null));
  }

  @Test
  @Order(5)
  void allThePacksAreListed() {
    List<XmlThirdPartyPack> packs = new ArrayList<>();

    // Task 10 returns the full names and also fills the list it is given with the pack objects;
    // both should hold the same four packs.
    Object names = thirdParty.getSpecificTask(10, packs);

    assertEquals(Set.of(ACME, BETA, BROKEN, GAMMA), Set.copyOf((List<?>) names));
    assertEquals(Set.of(ACME, BETA, BROKEN, GAMMA), packs.stream().map(XmlPack::getFullName).collect(Collectors.toSet()));
  }

  @Test
  @Order(6)
  void aPackIsInUseWhenOneOfItsComponentsIsSelected() {
    // Selects the Core component of AcmeCorp 1.0.0 through the command line. Task 6 then gives 1
    // for AcmeCorp and 0 for Beta, none of whose components is selected.
    assertTrue(CommandLineManager.execute("pack enable AcmeCorp SensorLib 1.0.0 Sensors Core"));

    assertEquals(1, thirdParty.getSpecificTask(6, List.of("AcmeCorp", "SensorLib", "1.0.0")));
    assertEquals(0, thirdParty.getSpecificTask(6, List.of("Beta", "Utils", "2.0.0")));
  }

  @Test
  @Order(7)
  void theMadeForStm32LabelIsSetOnlyOnThePacksNamed() throws Exception {
    // Task 8 takes full names mapped to a label version. Only AcmeCorp is in the map, so Beta
    // keeps the label false. Task 9 then sets AcmeCorp back to false.
    assertEquals(EngineStatus.SUCCESS, thirdParty.getSpecificTask(8, Map.of(ACME, "1.2")));

    Element acme = readDb(work).get(ACME);
    assertEquals("true", acme.getAttribute("MadeForSTM32"));
    assertEquals("1.2", acme.getAttribute("LabelVersion"));
    assertEquals("false", pack(BETA).getLabel());

    thirdParty.getSpecificTask(9, List.of(ACME));
    assertEquals("false", readDb(work).get(ACME).getAttribute("MadeForSTM32"));
  }

  @Test
  @Order(8)
  void aSystemUpdateTakesTheCompatibilityFromThePackManager() {
    thirdParty.getSpecificTask(14, null);

    assertFalse(pack(BETA).isCompatible());
    assertEquals("6.5.0", ((XmlThirdPartyPack) pack(BETA)).getMaxVersion());
    assertTrue(pack(ACME).isCompatible());
  }

  @Test
  @Order(9)
  void removeUninstallsOrForgetsThePacksNamed() throws Exception {
    // Task 1 keeps Beta in the database as not downloaded.
    assertEquals(List.of(), task(1, List.of(BETA)));
    assertEquals("PackNotDownloaded", readDb(work).get(BETA).getAttribute("Populate"));

    // Task 7 drops Gamma's entry and its folder under thirdparty. The unknown pack comes back as
    // the only failure, named in its pack field.
    List<PackFailure> failures = task(7, List.of(GAMMA, "Nobody.Pack.1.0.0"));
    assertEquals(List.of("Nobody.Pack.1.0.0"), failures.stream().map(failure -> failure.pack).collect(Collectors.toList()));
    assertFalse(readDb(work).containsKey(GAMMA));
    assertFalse(new File(work, "thirdparty/Gamma").exists());

    // Both tasks also accept a single name as a String. An unknown pack gives one failure, and
    // task 7 then drops Beta, leaving AcmeCorp and Broken.
    assertEquals(1, task(1, "Nobody.Pack.1.0.0").size());
    assertEquals(List.of(), task(7, BETA));
    assertEquals(Set.of(ACME, BROKEN), readDb(work).keySet());
  }

  /** @return the IP of the pack once its components of those groups are selected */
  private static ThirdPartySwIpModeUpdater ip(ThirdPartyModel model, Mcu mcu, String pack, String groups) throws Exception {
    // Selects each leaf component whose group is a substring of groups, so "In Out" selects both
    // In and Out. The IP is then built with the Updater plugin.
    ModelThirdPartyPack modelPack = (ModelThirdPartyPack) model.getPacks(pack);
    for (ModelComponent component : modelPack.getLeafComponents()) {
      component.select(groups.contains(component.getGroup()));
    }
    return new ThirdPartySwIpModeUpdater(mcu, modelPack, true, PluginManage.getPlugin("Updater"));
  }

  @Test
  @Order(10)
  void theIpOfASelectionTellsWhetherEveryVariantWasSet() throws Exception {
    File folder = new File(repository, "Acme/Io/1.0.0");
    FileUtils.writeStringToFile(new File(folder, "Acme.Io.pdsc"), IO_PDSC, "UTF-8");
    FileUtils.writeStringToFile(new File(folder, "CubeMX/Acme.Io.1.0.0_Configs.xml"), IO_IP + "</IP>", "UTF-8");
    FileUtils.writeStringToFile(new File(folder, "CubeMX/Acme.Io.1.0.0_Modes.xml"), IO_IP + IO_MODES + "</IP>", "UTF-8");
    // The Io pack is added with no failure before the model is built, so the engine's packs
    // include it.
    assertEquals(List.of(), task(0, List.of(folder.getPath())));
    // This MCU is not set in MxSystem; the IP is checked and committed on it alone.
    Mcu mcu = new Mcu(MCU[0], MCU[1], MCU[2], List.of(MCU[3]), false, false, new ArrayList<>());
    ThirdPartyModel model = new ThirdPartyModel(PackPreferences.getInstance(), thirdParty.getEngine());
    // The model gets every engine pack keyed by full name.
    model.setSwPacks(thirdParty.getEngine().getPacks().stream()
        .collect(Collectors.toMap(XmlPack::getFullName, Function.identity())), mcu);

    // Selecting In and Out does not succeed, since IoJjIn offers no Pin value.
    assertFalse(ip(model, mcu, "Acme.Io.1.0.0", "In Out").isSuccessful());
    ThirdPartySwIpModeUpdater core = ip(model, mcu, ACME, "Core");
    assertTrue(core.isSuccessful());
    // Commit puts the AcmeCorp IP on this MCU, with its software pack description.
    core.commit();
    assertNotNull(((ThirdPartySw) mcu.getIP(ACME)).getSwPackDescription());
  }

  @Test
  @Order(11)
  void addingANewPackBeforeOneInstalledSolvesTheDependenciesOfTheNewOne() throws Exception {
    // Beta is listed before AcmeCorp, which is already in the database; only the first failure is
    // read, and it is expected to be PACK_EXISTS.
    assertEquals(EngineStatus.PACK_EXISTS.message, task(0, List.of(new File(repository, "Beta/Utils/2.0.0").getPath(),
        new File(repository, "AcmeCorp/SensorLib/1.0.0").getPath())).get(0).reason);

    // Beta's Core dependency is still matched to AcmeCorp, though Beta came in first in the list.
    assertFalse(child(readDb(work).get(BETA), "Dependency", "Core").getAttribute("ExternalMatchingCmp").isEmpty());
  }
}
