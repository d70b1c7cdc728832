/*
 * Checks the migration of a project's SensorLib 1.0.0 IP to 2.0.0, with and without a file of
 * renaming rules. The sample repository is copied into a temporary folder, and the tool starts
 * with the sample available folder itself. Before each test a fresh MCU gets the 1.0.0 IP with
 * Core set to true and Driver set to I2C. A migration from 1.0.0 to 2.0.0 is then created and
 * given a listener. After each test Migration.reset is called, so no test sees the migration of
 * another.
 */
package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.SemaphoreTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Migration of the IP of AcmeCorp.SensorLib 1.0.0 (Core, Driver I2C) to 2.0.0, whose Driver became Bus.
 */
class MigrationTest {

	private static final String SENSOR_LIB_1 = "AcmeCorp.SensorLib.1.0.0";
	private static final String SENSOR_LIB_2 = "AcmeCorp.SensorLib.2.0.0";
	/**
	 * Shared by all the tests of the class; only the repository is copied into it.
	 */
	@TempDir
	static File folder;

	private Mcu mcu;

	@BeforeAll
	static void start() throws Exception {
		// The repository is copied here, so whatever start writes into it lands in the temporary
		// folder and not in the sample.
		FileUtils.copyDirectory(new File("stubs/sample/repository"), new File(folder, "repository"));
		STM32CubeMX.start(new File(folder, "repository").getPath(), "stubs/sample/available", new File(folder, "work"), MCU);
	}

	@BeforeEach
	void projectWithSensorLib1() throws Exception {
		// Built with an empty middleware list and made the current MCU, so each test starts with
		// no IP other than the one added below.
		mcu = new Mcu(MCU[0], MCU[1], MCU[2], List.of(MCU[3]), false, false, new ArrayList<>());
		MxSystem.setMxMcu(mcu);
		ThirdPartySw ip = (ThirdPartySw) mcu.addThirdParty(SENSOR_LIB_1);
		ip.setParameterValueNoFire("SensorsJjCore", "true");
		ip.setParameterValueNoFire("SensorsJjDriver", "I2C");
		Migration.create(SENSOR_LIB_1, SENSOR_LIB_2);
		// The three callbacks do nothing; the tests read the result from the 2.0.0 IP through
		// target.
		Migration.setResultListener(new Migration.MigrationResultListener() {
			public void userVerdict(boolean verdict) {
			}

			public void ipRemovedByMigration(String version, ThirdPartySw ip) {
			}

			public void ipAddedByMigration(String version, ThirdPartySw ip) {
			}
		});
	}

	@AfterEach
	void endMigration() {
		Migration.reset();
	}

	/**
	 * Reads a parameter of the 2.0.0 IP of this test's MCU, with null as the default value. The IP
	 * is only there once the migration is accepted.
	 */
	private String target(String parameter) {
		return ((ThirdPartySw) mcu.getIP(SENSOR_LIB_2)).getParameterValue(parameter, null);
	}

	@Test
	void withoutRulesTheValueOfTheRenamedParameterIsReported() throws Exception {
		// With no rules start returns false, and the status has one line for each value not
		// carried over, in the form name = value not taken.
		assertFalse(Migration.start());
		assertEquals(List.of("SensorsJjDriver = I2C not taken"), Migration.getStatus());
		Migration.accept();
		assertEquals("true", target("SensorsJjCore"));
		// After accept Core keeps its value, while the Driver value reaches no Bus parameter.
		assertEquals(null, target("SensorsJjBus"));
	}

	@Test
	void aMigrationRejectedBeforeItsStartIsOver() throws Exception {
		Migration.reject();
		// A reject before start leaves no migration ongoing.
		assertFalse(Migration.ongoing());
	}

	/**
	 * Builds one Rule element. For example, rule("Held", "SensorsJjDriver", "SensorsJjBus") gives
	 * MatcherOnKey ".*SensorsJjDriver.*", MatcherPattern SensorsJjDriver, MatchToPattern
	 * SensorsJjBus, SeparatorOnValue __No_Separator and ParserCondition Held.
	 */
	private static String rule(String condition, String from, String to) {
		return "<Rule Name=\"" + from + "\" MatcherOnKey=\".*" + from + ".*\" MatcherPattern=\"" + from
				+ "\" MatchToPattern=\"" + to + "\" SeparatorOnValue=\"__No_Separator\" ParserCondition=\"" + condition
				+ "\"/>";
	}

	@Test
	void aRuleIsAppliedOnlyWhenItsConditionHolds() throws Exception {
		// Only Held is added to the MCU's parser, as a SemaphoreTrue. NotHeld is never added, so
		// the second rule's condition does not hold.
		mcu.getParser().addSemaphore("Held", new SemaphoreTrue("Held"));
		File rules = new File(folder, "compatibility.xml");
		FileUtils.writeStringToFile(rules, "<Rules>" + rule("Held", "SensorsJjDriver", "SensorsJjBus")
				+ rule("NotHeld", "SensorsJjCore", "SensorsJjNone") + "</Rules>", "UTF-8");
		// The Driver rule moves I2C to SensorsJjBus. The rule that would rename Core to
		// SensorsJjNone is not applied, so Core keeps true.
		assertTrue(Migration.start(rules));
		Migration.accept();
		assertEquals("true", target("SensorsJjCore"));
		assertEquals("I2C", target("SensorsJjBus"));
	}
}
