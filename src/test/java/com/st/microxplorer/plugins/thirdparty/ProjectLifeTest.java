/*
 * Plays the life of one project through the host's entry points and the plug-in's windows. The
 * set-up writes an .ioc naming three packs with two SensorLib parameters. It loads the project
 * while a helper thread answers the two dialogs the load shows and keeps their messages. The
 * ordered tests then check the loaded state, a pending change and a migration done by clicking the
 * selector window. They go on through the PDF report, an import, closing the project, a new
 * project on another MCU and exit. The find, click and onEdt helpers poll the windows on the EDT,
 * so a test can wait for a dialog that another thread opens.
 */
package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackMigrationVersionComboBox;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The life of a project, as the host drives the plug-in: a project naming AcmeCorp.SensorLib 1.0.0 (Core, Driver I2C),
 * Gamma.Net 1.0.0 (known to the pack manager, not installed) and a pack nobody knows is loaded, its pack migrated to
 * 2.0.0 in the selector, reported, closed, then a new project is opened and the host exits.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProjectLifeTest {

	private static final String SENSOR_LIB_1 = "AcmeCorp.SensorLib.1.0.0";
	private static final String SENSOR_LIB_2 = "AcmeCorp.SensorLib.2.0.0";

	/**
	 * Shared by every test, together with the static fields below.
	 */
	@TempDir
	static File folder;

	private static ThirdParty thirdParty;
	private static Mcu projectMcu;
	/**
	 * Set by test 5, the window holding the selector's tree table; test 8 checks it is disposed.
	 */
	private static Window selector;
	/** Messages of the dialogs answered while the project was loaded */
	private static final List<String> messages = new ArrayList<>();

	@BeforeAll
	static void loadProject() throws Exception {
		FileUtils.copyDirectory(new File("stubs/sample/repository"), new File(folder, "repository"));
		thirdParty = STM32CubeMX.start(new File(folder, "repository").getPath(), "stubs/sample/available",
				new File(folder, "work"), MCU);
		// Swing components are built on the EDT; invokeAndWait returns only once the frame exists.
		SwingUtilities.invokeAndWait(() -> STM32CubeMX.setMainFrame(new JFrame("STM32CubeMX")));
		File ioc = new File(folder, "project.ioc");
		// The pack count and one key per pack, then the parameter values keyed by the pack's full
		// name.
		FileUtils.writeLines(ioc, List.of("Mcu.ThirdPartyNb=3", "Mcu.ThirdParty0=" + SENSOR_LIB_1,
				"Mcu.ThirdParty1=Gamma.Net.1.0.0", "Mcu.ThirdParty2=Acme.Missing.3.1.0",
				SENSOR_LIB_1 + ".SensorsJjCore=true", SENSOR_LIB_1 + ".SensorsJjDriver=I2C"));
		// Started before loadProject, which shows the dialogs. The answers follow their order:
		// Download now for the pack not present, then OK for the unknown one.
		Thread answers = new Thread(() -> {
			answer("Download now");
			answer("OK");
		});
		answers.start();
		STM32CubeMX.loadProject(thirdParty, ioc.getPath());
		// Waits 10 s at most, so a dialog that never shows cannot hang the set-up.
		answers.join(10000);
		projectMcu = MxSystem.getMxMcu();
	}

	/** Waits for an option dialog, keeps its message and presses its button starting with that text. */
	private static void answer(String button) {
		// Any showing option pane matches.
		JOptionPane pane = find(JOptionPane.class, p -> true);
		messages.add(pane.getMessage().toString());
		click(pane, button);
		// Waits until the pane is hidden, so the next answer cannot find the same pane again.
		while (pane.isShowing()) {
			Thread.yield();
		}
	}

	/** @return the first showing component of that type and condition, searched on the EDT for 10 s at most */
	private static <T extends Component> T find(Class<T> type, Predicate<T> condition) {
		AtomicReference<T> found = new AtomicReference<>();
		// At most 100 passes with 100 ms sleeps, about 10 s. Each pass scans all windows on the
		// EDT, and compareAndSet keeps the first match.
		for (int i = 0; i < 100 && found.get() == null; i++) {
			onEdt(() -> {
				for (Window window : Window.getWindows()) {
					found.compareAndSet(null, find(window, type, condition));
				}
			});
			if (found.get() == null) {
				sleep();
			}
		}
		assertTrue(found.get() != null, "no " + type.getSimpleName() + " shown");
		return found.get();
	}

	/**
	 * Depth first: the component itself is tested before its children.
	 */
	private static <T extends Component> T find(Component component, Class<T> type, Predicate<T> condition) {
		if (component.isShowing() && type.isInstance(component) && condition.test(type.cast(component))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the showing button of a window whose text starts with that text. */
	private static void click(Component window, String text) {
		// The button must lie inside that window and its text must start with the given text, so
		// one word such as Try is enough.
		AbstractButton button = find(AbstractButton.class,
				b -> b.getText() != null && b.getText().startsWith(text) && SwingUtilities.isDescendingFrom(b, window));
		onEdt(button::doClick);
	}

	private static void onEdt(Runnable runnable) {
		try {
			// Checked exceptions of invokeAndWait are rethrown unchecked, so the helpers need no
			// throws clause.
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
	}

	private static Object packInUse(String packFullName) {
		// A limit of 3 keeps the dots of the version: AcmeCorp.SensorLib.1.0.0 gives AcmeCorp,
		// SensorLib and 1.0.0.
		return thirdParty.getSpecificTask(6, List.of(packFullName.split("\\.", 3)));
	}

	private static String value(String ip, String parameter) {
		// Reads the IP of the current MCU of MxSystem, not of projectMcu.
		return ((ThirdPartySw) MxSystem.getMxMcu().getIP(ip)).getParameterValue(parameter, null);
	}

	@Test
	@Order(1)
	void loadRestoresTheSelectionOfTheProjectIpsOnItsMcu() {
		assertEquals(1, packInUse(SENSOR_LIB_1));
		assertTrue(projectMcu.getParser().checkCondition("SIiDcoreIiCortexZz002DM4"));
	}

	@Test
	@Order(2)
	void missingPacksAreOfferedForDownloadOrReportedUnknown() {
		// Download now fetched Gamma into the repository, and task 10 now lists it.
		assertTrue(messages.get(0).contains("Gamma.Net.1.0.0 is not present"), messages.get(0));
		assertTrue(new File(folder, "repository/Gamma/Net/1.0.0/Gamma.Net.pdsc").isFile());
		assertTrue(((List<?>) thirdParty.getSpecificTask(10, null)).contains("Gamma.Net.1.0.0"));
		assertTrue(messages.get(1).contains("Acme.Missing.3.1.0 is unknown"), messages.get(1));
	}

	@Test
	@Order(3)
	void projectPackWithANewerInstalledVersionIsMigrable() {
		// Only 2.0.0 is offered for 1.0.0, with status BEST.
		List<MigrationVersion> versions = Migration.getMigrableVersion(SENSOR_LIB_1);
		assertEquals(1, versions.size());
		assertEquals(SENSOR_LIB_2, versions.get(0).packFullName);
		assertEquals(MigrationVersion.Status.BEST, versions.get(0).getStatus());
	}

	@Test
	@Order(4)
	void projectOpenedTaskAppliesPendingChanges() {
		// Beta is selected by command; task 13 then sets its Logger parameter on the project's IP.
		assertTrue(CommandLineManager.execute("pack enable Beta Utils 2.0.0 Utility Logger"));
		thirdParty.getSpecificTask(13, null);
		assertEquals("true", value("Beta.Utils.2.0.0", "UtilityJjLogger"));
	}

	@Test
	@Order(5)
	void migrationAcceptedInTheSelectorReplacesTheIp() throws Exception {
		// Task 11 runs on its own thread, since it opens the selector the test must click; find
		// waits until the tree table has rows.
		Thread task = new Thread(() -> thirdParty.getSpecificTask(11, null));
		task.start();
		ComponentTreeTable tree = find(ComponentTreeTable.class, t -> t.getRowCount() > 0);
		selector = SwingUtilities.getWindowAncestor(tree);
		onEdt(() -> {
			tree.changeSelection(0, 0, false, false);
			// Click the centre of the first cell, pick the second version in the combo box, then
			// press Try, Accept and Ok in that order.
			Rectangle cell = tree.getCellRect(0, 0, true);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, (int) cell.getCenterX(),
					(int) cell.getCenterY(), 1, false));
		});
		PackMigrationVersionComboBox versions = find(PackMigrationVersionComboBox.class, c -> true);
		onEdt(() -> versions.setSelectedIndex(1));
		click(selector, "Try");
		click(selector, "Accept");
		click(selector, "Ok");
		task.join(10000);

		// Gamma and the unknown pack are not among the IPs. Core keeps its value, and the Driver
		// value reaches SensorsJjBus.
		assertEquals(Set.of(SENSOR_LIB_2, "Beta.Utils.2.0.0"), Set.copyOf(projectMcu.getAllThirdPartyIp()));
		assertEquals("true", value(SENSOR_LIB_2, "SensorsJjCore"));
		assertEquals("I2C", value(SENSOR_LIB_2, "SensorsJjBus"));
	}

	@Test
	@Order(6)
	void reportHasARowPerSelectedPack() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, pdf);
		document.open();
		// Expected to return 1 for this document. Page 1's text must name both selected packs.
		assertEquals(1, thirdParty.generatePdfReport(document, 0));
		document.close();

		String text = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(text.contains("Software Pack Report"), text);
		assertTrue(text.contains("AcmeCorp SensorLib 2.0.0"), text);
		assertTrue(text.contains("Beta Utils 2.0.0"), text);
	}

	@Test
	@Order(7)
	void importedConfigurationAnnouncesTheIps() {
		List<Object> announced = new ArrayList<>();
		// Collects the new value of each EventMcuAddThirdParty event fired during the import. A
		// single event is expected, carrying the list of all the project's IPs.
		PropertyChangeListener listener = event -> announced.add(event.getNewValue());
		MxSystem.getMxSystem().addPropertyChangeListener("EventMcuAddThirdParty", listener);
		thirdParty.importConfig("project.ioc");
		MxSystem.getMxSystem().removePropertyChangeListener("EventMcuAddThirdParty", listener);
		assertEquals(List.of(projectMcu.getAllThirdPartyIp()), announced);
	}

	@Test
	@Order(8)
	void closeResetsTheModelAndDisposesTheSelector() {
		// After close, 2.0.0 is no longer in use and the selector window is disposed.
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemCloseProject", null, null);
		assertEquals(0, packInUse(SENSOR_LIB_2));
		assertFalse(selector.isDisplayable());
	}

	@Test
	@Order(9)
	void newProjectWorksOnItsOwnMcu() {
		// A Cortex-M7 MCU, to check the plug-in moves from the closed project to this one.
		Mcu mcu = new Mcu("STM32H743ZITx", "STM32H7", "STM32H743", List.of("ARM Cortex-M7"), false, false,
				new ArrayList<>());
		MxSystem.setMxMcu(mcu);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemChangeProject", null, null);
		assertEquals(0, packInUse(SENSOR_LIB_2));
		assertTrue(mcu.getParser().checkCondition("SIiDcoreIiCortexZz002DM7"));
	}

	@Test
	@Order(10)
	void exitSavesThePreferences() {
		File preferences = new File(folder, "work/preferences/SwPackPreferences.cpt");
		// Deleting first proves the file existed, and its presence after exit proves exit wrote it
		// again.
		assertTrue(preferences.delete());
		thirdParty.exit();
		assertTrue(preferences.isFile());
	}
}
