/*
 * Starts the application once over a temp repository that holds three packs, one of them a tools
 * pdsc written inline, and then opens a new project for the test MCU. Each check then asks the
 * plug-in's specific task 15 whether a named pdsc condition holds, passing pack id, condition id,
 * compiler and options, and expects a Boolean. Enabling components through the command line
 * changes the answers of conditions that require them. The answers must also survive an integrity
 * reload and a plug-in rebuilt from its database.
 */
package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.checkIntegrity;
import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.copyPack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Task 15: a pdsc condition checked against the MCU, a toolchain and the selected components.
 */
class ConditionCheckTest {

  /**
   * The conditions cover a device core alone, a denied compiler, a compiler with options, and a
   * component plus a compiler; the pack's only component uses the last of these.
   */
  private static final String TOOLS_PDSC = "<package schemaVersion=\"1.4\"><vendor>Delta</vendor><name>Tools</name>"
      + "<description>d</description><releases><release version=\"1.0.0\"/></releases><conditions>"
      + "<condition id=\"M7\"><require Dcore=\"Cortex-M7\"/></condition>"
      + "<condition id=\"NotIar\"><deny Tcompiler=\"IAR\"/></condition>"
      + "<condition id=\"GccSize\"><require Tcompiler=\"GCC\" Toptions=\"-Os\"/></condition>"
      + "<condition id=\"CoreWithGcc\"><require Cclass=\"Sensors\" Cgroup=\"Core\"/><require Tcompiler=\"GCC\"/></condition>"
      + "</conditions><components><component Cclass=\"Tools\" Cgroup=\"Probe\" Cversion=\"1.0.0\" condition=\"CoreWithGcc\"/>"
      + "</components></package>";

  @TempDir
  static File work;

  private static ThirdParty thirdParty;

  @BeforeAll
  static void start() throws Exception {
    File repository = new File(work, "repository");
    copyPack("repository", repository, "AcmeCorp/SensorLib/1.0.0");
    copyPack("repository", repository, "Beta/Utils/2.0.0");
    FileUtils.writeStringToFile(new File(repository, "Delta/Tools/1.0.0/Delta.Tools.pdsc"), TOOLS_PDSC, "UTF-8");
    // The start call returns the plug-in; the two events that follow open a new project and load
    // the MCU, in that order.
    thirdParty = STM32CubeMX.start(repository.getPath(), new File(work, "available").getPath(), work, MCU);
    MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
    MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
  }

  private static Object check(String... condition) {
    // The pack id is vendor.name.version, and the options string is compared with Toptions.
    return thirdParty.getSpecificTask(15, List.of(condition));
  }

  @Test
  void aConditionHoldsForTheMcuTheToolchainAndTheSelectedComponents() throws Exception {
    assertEquals(true, check("Beta.Utils.2.0.0", "M4only", "GCC", ""));
    // The M7 core test fails for the test MCU, while a deny of IAR passes with GCC and fails with
    // IAR.
    assertEquals(false, check("Delta.Tools.1.0.0", "M7", "GCC", ""));
    assertEquals(true, check("Delta.Tools.1.0.0", "NotIar", "GCC", ""));
    assertEquals(false, check("Delta.Tools.1.0.0", "NotIar", "IAR", ""));
    assertEquals(true, check("Delta.Tools.1.0.0", "GccSize", "GCC", "-Os"));
    // Options must match exactly: -O2 does not meet a require of -Os.
    assertEquals(false, check("Delta.Tools.1.0.0", "GccSize", "GCC", "-O2"));
    assertEquals(false, check("Beta.Utils.2.0.0", "NeedSensor", "GCC", ""));
    // A pack the repository does not know gives false.
    assertEquals(false, check("Nobody.Pack.1.0.0", "M4only", "GCC", ""));

    // Once the Sensors Core component is enabled, NeedSensor holds. CoreWithGcc holds too, but
    // only while the compiler half is met by GCC.
    assertTrue(CommandLineManager.execute("pack enable AcmeCorp SensorLib 1.0.0 Sensors Core"));
    assertEquals(true, check("Beta.Utils.2.0.0", "NeedSensor", "GCC", ""));
    assertEquals(true, check("Delta.Tools.1.0.0", "CoreWithGcc", "GCC", ""));
    assertEquals(false, check("Delta.Tools.1.0.0", "CoreWithGcc", "IAR", ""));
    assertTrue(CommandLineManager.execute("pack enable Beta Utils 2.0.0 Utility Logger"));
    // Enabling the Logger component makes NoLogger fail.
    assertEquals(false, check("Beta.Utils.2.0.0", "NoLogger", "GCC", ""));
    checkIntegrity(thirdParty);
    assertEquals(true, check("Beta.Utils.2.0.0", "NeedSensor", "GCC", ""), "the matches outlive the reload of task 12");

    // a pack known but not installed keeps no conditions after a restart: none is checked
    File available = new File(work, "available");
    copyPack("available", available, "Gamma/Net/1.0.0");
    thirdParty.getSpecificTask(3, List.of(new File(available, "Gamma/Net/1.0.0/Gamma.Net.pdsc").getPath()));
    // The plug-in is rebuilt from its saved database, as after a restart.
    thirdParty = new ThirdParty(new File(work, "thirdparty/thirdparties_db.xml"));
    checkIntegrity(thirdParty);
    // The condition is not evaluated, so the answer is true; this differs from the pack unknown to
    // the repository, which gave false.
    assertEquals(true, check("Gamma.Net.1.0.0", "M4only", "GCC", ""));
  }
}
