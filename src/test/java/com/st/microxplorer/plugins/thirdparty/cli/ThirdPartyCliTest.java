/*
 * Runs the pack commands of the command-line manager against a host started once on a copy of the
 * sample repository. It then checks the MCU's third-party IP description and the MCU events the
 * host fires. The two tests run in their declared order and share the host, its staged selection
 * and the event list. The first test expects failed enables and an empty validate to apply nothing
 * and fire nothing. The second stages components of two packs, finds nothing applied until
 * validate, then sees one add event for all of them.
 */
package com.st.microxplorer.plugins.thirdparty.cli;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands "pack enable" and "pack validate" of a script run by the host.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ThirdPartyCliTest {

	/**
	 * Static, so one folder serves the whole class and already exists when startHost runs.
	 */
	@TempDir
	static File folder;

	/**
	 * Static and never cleared, so the second test's count of one event also counts anything the
	 * first test let through.
	 */
	private static final List<String> events = new ArrayList<>();

	@BeforeAll
	static void startHost() throws Exception {
		File repository = new File(folder, "repository");
		// The run works on its own copy of the repository and leaves the stubs untouched.
		FileUtils.copyDirectory(new File("stubs/sample/repository"), repository);
		STM32CubeMX.start(repository.getPath(), "stubs/sample/available", new File(folder, "work"), MCU);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
		// Added after the two start-up events, so only events fired by the commands are recorded.
		MxSystem.getMxSystem().addPropertyChangeListener(event -> {
			if (event.getPropertyName().startsWith("EventMcu")) {
				events.add(event.getPropertyName() + event.getNewValue());
			}
		});
	}

	@Test
	@Order(1)
	void enableFailsOnAnUnknownComponentOrPackVersion() {
		// Neither enable is staged: the first names an unknown component and the second a version
		// the repository does not hold. The following validate therefore has nothing to apply.
		assertFalse(CommandLineManager.execute("pack enable AcmeCorp SensorLib 1.0.0 Sensors Nope"));
		assertFalse(CommandLineManager.execute("pack enable AcmeCorp SensorLib 3.0.0 Sensors Core"));
		assertTrue(CommandLineManager.execute("pack validate"));
		assertEquals("No third-party IP\n", STM32CubeMX.describeThirdPartyIps());
		assertEquals(List.of(), events);
	}

	@Test
	@Order(2)
	void validateAppliesTheEnabledComponentsOfSeveralPacks() {
		assertTrue(CommandLineManager.execute("pack enable AcmeCorp SensorLib 1.0.0 Sensors Core"));
		assertTrue(CommandLineManager.execute("pack enable AcmeCorp SensorLib 1.0.0 Sensors Driver I2C"));
		assertTrue(CommandLineManager.execute("pack enable Beta Utils/Extras 2.0.0 Data Crc"));
		assertTrue(CommandLineManager.execute("pack enable Beta Utils 2.0.0 Utility Logger"));
		assertEquals("No third-party IP\n", STM32CubeMX.describeThirdPartyIps(), "nothing applied before validate");
		assertTrue(CommandLineManager.execute("pack validate"));

		String ips = STM32CubeMX.describeThirdPartyIps();
		assertTrue(ips.contains("AcmeCorp.SensorLib.1.0.0\n    SensorsJjCore = true\n    SensorsJjDriver = I2C\n"), ips);
		assertTrue(ips.contains("Beta.Utils.2.0.0\n    UtilityJjLogger = true\n    UtilityJjTrace = false\n"), ips);
		assertTrue(ips.contains("ExtrasCcDataJjFifo = false\n    ExtrasCcDataJjCrc = true\n"), ips);
		// Four enables across two packs still yield a single add event.
		assertEquals(1, events.size(), events.toString());
		assertTrue(events.get(0).startsWith("EventMcuAddThirdParty["), events.toString());
	}
}
