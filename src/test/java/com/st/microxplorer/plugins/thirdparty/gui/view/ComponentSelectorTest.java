/*
 * Opens the component selector dialog through the plugin on the Swing event thread and drives it
 * with real cell edits, clicks, key and window events. It checks the table, the detail texts and
 * what reaches the MCU. startHost starts the host once on a copy of the sample repository with one
 * pack version marked deprecated. The five tests run in declared order on that shared state: the
 * first test's Ok sets the selection that later tests reopen and change. Each test opens the
 * dialog with open() and must end it with close(), which waits for the plugin call to return.
 * Helpers route every Swing access through onEdt and sleep after actions whose effects arrive
 * later on the event queue.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencySolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Software Packs Component Selector (task 11) driven on the EDT as a user does, in the stand-in host's main
 * window, and the selection applied to the MCU on Ok, dropped on Cancel or when the window is closed.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComponentSelectorTest {

	/**
	 * Full pack names with version, as row() and the IP description use them; pick() matches the
	 * name without the version.
	 */
	private static final String SENSOR_LIB = "AcmeCorp.SensorLib.1.0.0";
	private static final String UTILS = "Beta.Utils.2.0.0";

	@TempDir
	static File folder;

	/**
	 * Set once by startHost; every dialog is opened, and packs are added, through it.
	 */
	private static ThirdParty thirdParty;
	/**
	 * Collects MCU events across the ordered tests; the second test clears it before its own
	 * checks.
	 */
	private static final List<String> events = new ArrayList<>();
	/**
	 * Completed with the result of the call that opened the dialog. close() waits on it, so each
	 * open() must be paired with a close() in the same test.
	 */
	private CompletableFuture<Object> task;

	@BeforeAll
	static void startHost() throws Exception {
		File repository = new File(folder, "repository");
		FileUtils.copyDirectory(new File("stubs/sample/repository"), repository);
		// Rewrites the 2.0.0 description so that its release carries a deprecated attribute, which
		// the first test expects in the details of that version.
		File deprecated = new File(repository, "AcmeCorp/SensorLib/2.0.0/AcmeCorp.SensorLib.pdsc");
		FileUtils.writeStringToFile(deprecated, FileUtils.readFileToString(deprecated, "UTF-8")
				.replace("<release version=\"2.0.0\"", "<release version=\"2.0.0\" deprecated=\"2024-01-01\""), "UTF-8");
		thirdParty = STM32CubeMX.start(repository.getPath(), "stubs/sample/available", new File(folder, "work"), MCU);
		MicroXplorer.setMainFrame(new JFrame());
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
		// This pack comes from the available folder rather than the repository; the fourth test
		// finds it listed but not installed.
		thirdParty.getSpecificTask(3, List.of("stubs/sample/available/Gamma/Net/1.0.0/Gamma.Net.pdsc"));
		// Added after the start-up events, so those events stay out of the list.
		MxSystem.getMxSystem().addPropertyChangeListener(event -> {
			if (event.getPropertyName().startsWith("EventMcu")) {
				events.add(event.getPropertyName() + event.getNewValue());
			}
		});
	}

	@Test
	@Order(1)
	void okAppliesTheSelectionOfSeveralPacksToTheMcu() throws Exception {
		JDialog dialog = open();
		// Shows the details of the deprecated version before 1.0.0 is picked, to check the notice
		// built from the attribute written in startHost.
		click(dialog, "AcmeCorp.SensorLib.2.0.0", null);
		assertTrue(onEdt(() -> texts(dialog).contains("no longer officially supported since 2024-01-01")), "deprecated");
		pick(dialog, "AcmeCorp.SensorLib", "1.0.0");
		edit(dialog, SENSOR_LIB, "Driver", "SPI");
		assertTrue(onEdt(() -> texts(dialog).contains("<html><body>1.0.0</body></html>")), "the picked version's details");
		// Driver ticked alone reports OK_WITH_INTERNAL; once Core is also ticked it reports OK.
		assertEquals(DependencyStatus.OK_WITH_INTERNAL, onEdt(() -> item(dialog, SENSOR_LIB, "Driver").getDependencyStatus()));
		edit(dialog, SENSOR_LIB, "Core", null);
		assertEquals(DependencyStatus.OK, onEdt(() -> item(dialog, SENSOR_LIB, "Driver").getDependencyStatus()));
		edit(dialog, SENSOR_LIB, "Driver", "I2C");
		edit(dialog, UTILS, "Logger", null);
		edit(dialog, UTILS, "Fifo", null);
		// Logger, ticked just before, denies Trace, so the Selection cell of Trace cannot be
		// edited.
		assertFalse(onEdt(() -> editable(dialog, UTILS, "Trace")), "Trace is denied by Logger");
		close(dialog, "Ok");

		String ips = STM32CubeMX.describeThirdPartyIps();
		assertTrue(ips.contains(SENSOR_LIB + "\n    SensorsJjCore = true\n    SensorsJjDriver = I2C\n"), ips);
		assertTrue(ips.contains(UTILS + "\n    UtilityJjLogger = true\n    UtilityJjTrace = false\n"), ips);
		assertTrue(ips.contains("ExtrasCcDataJjFifo = true\n    ExtrasCcDataJjCrc = false\n"), ips);
		// Both packs arrive in one add event whose order is not fixed, so either order passes.
		assertTrue(events.contains("EventMcuAddThirdParty[" + UTILS + ", " + SENSOR_LIB + "]")
				|| events.contains("EventMcuAddThirdParty[" + SENSOR_LIB + ", " + UTILS + "]"), events.toString());
	}

	@Test
	@Order(2)
	void cancelOrClosingTheWindowLeavesTheMcuAsItWas() throws Exception {
		// Baseline left by the first test's Ok; each discarded dialog must leave it unchanged.
		String ips = STM32CubeMX.describeThirdPartyIps();
		events.clear();
		// "Cancel" presses that button; null closes the window through a closing event.
		for (String way : new String[] {"Cancel", null}) {
			JDialog dialog = open();
			edit(dialog, UTILS, "Logger", null);
			edit(dialog, UTILS, "Trace", null);
			edit(dialog, SENSOR_LIB, "Driver", "SPI");
			close(dialog, way);
			assertEquals(ips, STM32CubeMX.describeThirdPartyIps());
		}
		// Neither way fired an MCU event.
		assertEquals(List.of(), events);
		JDialog dialog = open();
		// The reopened dialog shows the applied state, not the discarded edits: Logger is still
		// ticked and Trace is still denied.
		assertTrue(onEdt(() -> item(dialog, UTILS, "Logger").isSelected()));
		assertFalse(onEdt(() -> editable(dialog, UTILS, "Trace")), "Trace is denied again");
		close(dialog, "Cancel");
	}

	@Test
	@Order(3)
	void detailsDependenciesAndFilters() throws Exception {
		JDialog dialog = open();
		// The details of a denied component list its denier among the texts.
		click(dialog, UTILS, "Trace");
		assertTrue(onEdt(() -> texts(dialog).contains("Logger")), "the denier of Trace is listed");
		click(dialog, UTILS, "Logger");
		assertTrue(onEdt(() -> texts(dialog).contains("AcmeCorp.SensorLib.1.0.0 or higher")), "required pack");
		// Selects, in the dependency tree, the solution node under the sensor pack so the
		// component that solves it is highlighted. When several nodes match, the last selection
		// wins.
		click(dialog, SENSOR_LIB, "Driver");
		onEdt(() -> {
			JTree tree = find(dialog, JTree.class).get(0);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (Enumeration<?> nodes = root.depthFirstEnumeration(); nodes.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				if (node instanceof DependencySolutionNode && node.getParent().toString().contains(SENSOR_LIB)) {
					tree.setSelectionPath(new TreePath(node.getPath()));
				}
			}
			return null;
		});
		// Gives the event queue time to apply the highlight before the renderer is read.
		Thread.sleep(300);
		assertEquals(ComponentTreeTable.HIGHLIGHT_COLOR, onEdt(() -> {
			ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
			int row = row(table, SENSOR_LIB, "Core");
			return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0).getBackground();
		}), "the solution Sensors Core is highlighted");

		// Filled by the listener on the event thread and read from the test thread, hence a
		// thread-safe list.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		onEdt(() -> {
			find(dialog, ComponentTreeTable.class).get(0).addPropertyChangeListener("treeTableModel",
					event -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			return null;
		});
		// After "fifo" then "crc", only the crc branch remains: the pack, its group and the
		// component, with markup stripped by rows().
		search(dialog, "fifo");
		search(dialog, "crc");
		assertEquals(List.of("Beta.Utils", "Data Extras", "Crc"), onEdt(() -> rows(dialog)));
		// Every model replacement during filtering happened on the event thread.
		assertEquals(Set.of(true), Set.copyOf(onEventThread), "the filtered tree is rebuilt on the event thread");
		search(dialog, "");
		// After the search is cleared, two buttons with this label are showing; button() always
		// takes the first one found.
		assertEquals(2, onEdt(() -> find(dialog, AbstractButton.class).stream()
				.filter(button -> "Check/Uncheck All".equals(button.getText())).count()), "a button in each filter");
		// The first click ticks every vendor and the second unticks them all.
		for (boolean all : new boolean[] {true, false}) {
			onEdt(() -> {
				AbstractButton checkAll = button(dialog, "Check/Uncheck All");
				checkAll.dispatchEvent(new MouseEvent(checkAll, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						1, 1, 1, false, MouseEvent.BUTTON1));
				return null;
			});
			assertEquals(Set.of(all), onEdt(() -> Set.copyOf(find(dialog, JCheckBox.class).stream()
					.filter(box -> Set.of("AcmeCorp", "Beta", "Gamma").contains(box.getText())).map(JCheckBox::isSelected)
					.toList())), "every vendor ticked, then none");
		}
		// Ticking one vendor alone keeps its pack at the top and hides the other vendor's pack.
		// The second click unticks it again before Cancel.
		vendor(dialog, "AcmeCorp");
		assertEquals("AcmeCorp.SensorLib", onEdt(() -> rows(dialog)).get(0));
		assertFalse(onEdt(() -> rows(dialog)).contains("Beta.Utils"));
		vendor(dialog, "AcmeCorp");
		close(dialog, "Cancel");
	}

	@Test
	@Order(4)
	void installAndFavouriteFromTheDetails() throws Exception {
		JDialog dialog = open();
		// The pack from the available folder is listed, but its components cannot be selected
		// until it is installed.
		click(dialog, "Gamma.Net.1.0.0", null);
		assertFalse(onEdt(() -> editable(dialog, "Gamma.Net.1.0.0", "Stack")), "not installed yet");
		onEdt(() -> {
			button(dialog, "Install").doClick();
			return null;
		});
		// Polls for up to 100 rounds of 100 ms, about 10 seconds, until the Stack cell becomes
		// editable.
		for (int i = 0; i < 100 && !onEdt(() -> editable(dialog, "Gamma.Net.1.0.0", "Stack")); i++) {
			Thread.sleep(100);
		}
		// Install copies the pack description into the test's repository.
		assertTrue(new File(folder, "repository/Gamma/Net/1.0.0/Gamma.Net.pdsc").isFile());
		assertTrue(onEdt(() -> editable(dialog, "Gamma.Net.1.0.0", "Stack")), "installed");

		click(dialog, SENSOR_LIB, null);
		favourite(dialog, "Add to favorites");
		click(dialog, UTILS, null);
		favourite(dialog, "Add to favorites");
		// Both were ticked by the first test's Ok, so these clicks untick them and no component of
		// the utils pack stays selected.
		edit(dialog, UTILS, "Logger", null);
		edit(dialog, UTILS, "Fifo", null);
		click(dialog, UTILS, null);
		// With no selection left, the pack is no longer a favourite, so its toggle offers to add
		// it again.
		assertTrue(onEdt(() -> texts(dialog).contains("Add to favorites")), "no selection left: not a favourite");
		close(dialog, "Ok");

		// Ok removes the unselected pack from the MCU and fires a remove event for it.
		assertFalse(STM32CubeMX.describeThirdPartyIps().contains(UTILS));
		assertTrue(events.contains("EventMcuRemoveThirdParty[" + UTILS + "]"), events.toString());
		// The preferences are read back from the work folder as a serialized object: the sensor
		// pack stays a favourite and the utils pack does not.
		try (ObjectInputStream in = new ObjectInputStream(
				new FileInputStream(new File(folder, "work/preferences/SwPackPreferences.cpt")))) {
			PackPreferences saved = (PackPreferences) in.readObject();
			assertTrue(saved.hasPack(SENSOR_LIB));
			assertFalse(saved.hasPack(UTILS));
		}
	}

	@Test
	@Order(5)
	void theApplicationsOfTwoVersionsOfAPackDoNotDenyEachOther() throws Exception {
		// Writes two versions of a minimal pack straight into the repository, each with one
		// Device/Application component at its own version.
		List<String> folders = new ArrayList<>();
		for (String version : new String[] {"1.0.0", "2.0.0"}) {
			File pack = new File(folder, "repository/Delta/App/" + version);
			FileUtils.writeStringToFile(new File(pack, "Delta.App.pdsc"), "<package schemaVersion=\"1.4\"><vendor>Delta"
					+ "</vendor><name>App</name><description>d</description><releases><release version=\"" + version
					+ "\"/></releases><components><component Cclass=\"Device\" Cgroup=\"Application\" Cversion=\""
					+ version + "\"/></components></package>", "UTF-8");
			folders.add(pack.getPath());
		}
		// Giving the call these folders returns an empty list.
		assertEquals(List.of(), thirdParty.getSpecificTask(0, folders));

		JDialog dialog = open();
		pick(dialog, "Delta.App", "1.0.0");
		// The Application component of 1.0.0 has no deniers, although 2.0.0 holds a component of
		// the same class and group.
		assertEquals(List.of(), onEdt(() -> item(dialog, "Delta.App.1.0.0", "Application").getDeniers()));
		close(dialog, "Cancel");
	}

	/** Opens the selector on the EDT, as the host's button does, and waits for its dialog. */
	private JDialog open() throws Exception {
		// A fresh future for each dialog; close() waits on the one set here.
		task = new CompletableFuture<>();
		// invokeLater lets this thread go on polling while the call runs on the event thread; the
		// future completes only when that call returns.
		SwingUtilities.invokeLater(() -> task.complete(thirdParty.getSpecificTask(11, null)));
		// Polls up to 200 times, every 50 ms, about 10 seconds in all, for a showing dialog with
		// the selector's title.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& "Software Packs Component Selector".equals(((JDialog) window).getTitle())) {
					// Every node is expanded so row() can find component rows, which sit below
					// pack and group rows.
					expand((JDialog) window);
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Expands every node of the tree table; pick, search and vendor call it again after their
	 * changes so later row lookups see every component.
	 */
	private static void expand(JDialog dialog) throws Exception {
		onEdt(() -> {
			find(dialog, ComponentTreeTable.class).get(0).expandAll();
			return null;
		});
	}

	/** Presses a button of the dialog, or closes its window (way null), and waits for the task. */
	private void close(JDialog dialog, String way) throws Exception {
		onEdt(() -> {
			if (way == null) {
				// Sends the same event as a click on the window's close box, with no button
				// pressed.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			} else {
				button(dialog, way).doClick();
			}
			return null;
		});
		// Fails with a timeout if the plugin call has not returned within 10 seconds.
		task.get(10, TimeUnit.SECONDS);
		// The sleep and an empty round trip through the event queue let work queued by the closing
		// finish before the next assertion.
		Thread.sleep(200);
		onEdt(() -> null);
	}

	/** Clicks the Selection cell of a component: ticks its box, or picks a variant (value). */
	private static void edit(JDialog dialog, String pack, String group, String value) throws Exception {
		onEdt(() -> {
			ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
			int row = row(table, pack, group);
			// Uses the view index of the Selection column so that moved columns are still hit;
			// fails if the cell cannot be edited.
			assertTrue(table.editCellAt(row, table.convertColumnIndexToView(TreeTableColumn.SELECTION.ordinal())));
			Component editor = table.getEditorComponent();
			// A check box toggles the component. Otherwise the editor is a combo box, and the item
			// whose text equals value is selected, or none if nothing matches.
			if (editor instanceof JCheckBox) {
				((JCheckBox) editor).doClick();
			} else {
				JComboBox<?> box = (JComboBox<?>) editor;
				for (int i = 0; i < box.getItemCount(); i++) {
					if (box.getItemAt(i).toString().equals(value)) {
						box.setSelectedIndex(i);
					}
				}
			}
			return null;
		});
		// Waits, then flushes the event queue, so status changes caused by the edit are visible to
		// the next check.
		Thread.sleep(200);
		onEdt(() -> null);
	}

	/** Picks a version of a pack in the Version column. */
	private static void pick(JDialog dialog, String pack, String version) throws Exception {
		onEdt(() -> {
			ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
			for (int row = 0; row < table.getRowCount(); row++) {
				Object node = table.getPathForRow(row).getLastPathComponent();
				// Matches the pack row by the name without version, since the version is what this
				// combo box changes.
				if (node instanceof PackNode && ((PackNode) node).getSelectedPack().getPackGlobalName().equals(pack)) {
					assertTrue(table.editCellAt(row, table.convertColumnIndexToView(TreeTableColumn.VERSION.ordinal())));
					JComboBox<?> box = (JComboBox<?>) table.getEditorComponent();
					for (int i = 0; i < box.getItemCount(); i++) {
						if (box.getItemAt(i).toString().equals(version)) {
							box.setSelectedIndex(i);
						}
					}
					return null;
				}
			}
			throw new AssertionError("no pack " + pack);
		});
		// Changing the version changes the component rows below the pack, so the tree is expanded
		// again after a pause.
		Thread.sleep(300);
		expand(dialog);
	}

	/** Clicks the name of a component (or of a pack, group null) to show its details. */
	private static void click(JDialog dialog, String pack, String group) throws Exception {
		onEdt(() -> {
			ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
			Rectangle cell = table.getCellRect(row(table, pack, group), 0, true);
			// Sends a full press, release and click sequence on the first column of the row, as a
			// mouse click delivers it.
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 85,
						cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
			}
			return null;
		});
		Thread.sleep(200);
	}

	private static void favourite(JDialog dialog, String text) throws Exception {
		onEdt(() -> {
			// Takes the first showing label with that text; get() throws if none is showing.
			JLabel toggle = find(dialog, JLabel.class).stream().filter(label -> text.equals(label.getText()))
					.findFirst().get();
			toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1,
					1, false, MouseEvent.BUTTON1));
			return null;
		});
		Thread.sleep(200);
	}

	/** Types a text in the search field and waits for the filter. */
	private static void search(JDialog dialog, String text) throws Exception {
		onEdt(() -> {
			JTextField field = find(dialog, JTextField.class).get(0);
			field.setText(text);
			// A key release is dispatched after setText so the field's key listeners see the
			// change.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_A, 'a'));
			return null;
		});
		// Allows two seconds for the filter to rebuild the tree before it is expanded.
		Thread.sleep(2000);
		expand(dialog);
	}

	/** Ticks or unticks a vendor in the filters. */
	private static void vendor(JDialog dialog, String vendor) throws Exception {
		onEdt(() -> {
			// doClick toggles the box, so calling this twice for the same vendor restores the
			// filter.
			find(dialog, JCheckBox.class).stream().filter(box -> vendor.equals(box.getText())).findFirst().get()
					.doClick();
			return null;
		});
		Thread.sleep(1500);
		expand(dialog);
	}

	/**
	 * Finds the visible row of a component by full pack name and group, or of a pack when group is
	 * null. Throws if no such row is visible, for example when collapsed or filtered out.
	 */
	private static int row(ComponentTreeTable table, String pack, String group) {
		for (int row = 0; row < table.getRowCount(); row++) {
			Object node = table.getPathForRow(row).getLastPathComponent();
			// Pack rows hold the selected version's item; other rows hold their item as user
			// object.
			Object item = (node instanceof PackNode) ? ((PackNode) node).getSelectedPack()
					: ((org.jdesktop.swingx.treetable.TreeTableNode) node).getUserObject();
			// && binds tighter than ||, so a component row matches on pack and group, and a pack
			// row matches only when group is null.
			if (item instanceof ComponentItem && ((ComponentItem) item).getPackFullName().equals(pack)
					&& ((ComponentItem) item).getGroup().equals(group)
					|| item instanceof PackItem && group == null && ((PackItem) item).getPackFullName().equals(pack)) {
				return row;
			}
		}
		throw new AssertionError("no row " + pack + " " + group);
	}

	/**
	 * Tells whether the Selection cell of that row can be edited.
	 */
	private static boolean editable(JDialog dialog, String pack, String group) {
		ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
		return table.isCellEditable(row(table, pack, group),
				table.convertColumnIndexToView(TreeTableColumn.SELECTION.ordinal()));
	}

	/**
	 * Returns the component item behind a row; the cast fails on a pack row.
	 */
	private static ComponentItem item(JDialog dialog, String pack, String group) {
		ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
		Object node = table.getPathForRow(row(table, pack, group)).getLastPathComponent();
		return (ComponentItem) ((org.jdesktop.swingx.treetable.TreeTableNode) node).getUserObject();
	}

	/** @return the first column of the rows of the component tree */
	private static List<String> rows(JDialog dialog) {
		ComponentTreeTable table = find(dialog, ComponentTreeTable.class).get(0);
		List<String> rows = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			// Drops markup tags, so "<html><b>Crc</b></html>" gives "Crc".
			rows.add(table.getValueAt(row, 0).toString().replaceAll("<[^>]*>", "").trim());
		}
		return rows;
	}

	/** @return the texts of the labels of a window, one a line */
	private static String texts(Container container) {
		StringBuilder texts = new StringBuilder();
		for (JLabel label : find(container, JLabel.class)) {
			texts.append(label.getText()).append('\n');
		}
		for (JList<?> list : find(container, JList.class)) {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				// List entries are items, and their group names are added; this is how a denier
				// such as Logger shows up.
				texts.append(((AbstractItem) list.getModel().getElementAt(i)).getGroup()).append('\n');
			}
		}
		// Text fields and other text components add their content too.
		for (javax.swing.text.JTextComponent text : find(container, javax.swing.text.JTextComponent.class)) {
			texts.append(text.getText()).append('\n');
		}
		return texts.toString();
	}

	private static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText()))
				.findFirst().get();
	}

	/**
	 * Collects showing components of a type depth-first in child order, so get(0) is the first one
	 * in the container tree. Hidden components are skipped, but their containers are still
	 * searched.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && child.isShowing()) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Runs the call on the event thread and waits. A checked or runtime exception is rethrown
	 * here, while an assertion error thrown inside reaches the caller wrapped by invokeAndWait.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}
}
