/*
 * Stand-in for the STM32CubeMX application class: the same window and folders as MicroXplorer, and the start of a
 * stand-in host that loads the ThirdParty plug-in, opens a new project and runs a script of commands or shows a
 * main window.
 */
package com.st.microxplorer.maingui;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.updater.Updater;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * The host program under its product name.
 */
public class STM32CubeMX extends MicroXplorer {

	private static final String USAGE = "STM32CubeMX [-r <repository>] [-a <available packs>] [-w <working folder>]"
			+ " [-m <name>,<family>,<sub-family>,<core>] [-p <project>] [-s <script>]";

	/**
	 * Starts the host: -r pack repository (default a copy of stubs/sample/repository in the working folder, made
	 * when absent), -a packs the pack manager can install
	 * (default stubs/sample/available), -w working folder of the databases and preferences (default work), -m MCU of
	 * the project, -p project to open (see {@link #loadProject(ThirdParty, String)}) instead of a new one, -s script
	 * of commands to run instead of the main window.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		if (args.length % 2 != 0 || !List.of("-r", "-a", "-w", "-m", "-p", "-s").containsAll(options.keySet())) {
			System.err.println(USAGE);
			System.exit(2);
		}
		File work = new File(options.getOrDefault("-w", "work")).getAbsoluteFile();
		File sampleRepository = new File(work, "repository");
		if (!options.containsKey("-r") && !sampleRepository.exists()) { // a copy: installs write into the repository
			FileUtils.copyDirectory(new File("stubs/sample/repository"), sampleRepository);
		}
		ThirdParty thirdParty = start(options.getOrDefault("-r", sampleRepository.getPath()),
				options.getOrDefault("-a", "stubs/sample/available"), work,
				options.getOrDefault("-m", "STM32F407VGTx,STM32F4,STM32F407/417,ARM Cortex-M4").split(","));
		((Updater) PluginManage.getPlugin("Updater")).populate(); // the available packs the plug-in does not know
		if (options.containsKey("-p")) {
			loadProject(thirdParty, options.get("-p"));
		} else {
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
		}

		if (options.containsKey("-s")) {
			boolean success = true;
			for (String line : Files.readAllLines(new File(options.get("-s")).toPath())) {
				if (!line.isBlank()) {
					boolean done = CommandLineManager.execute(line.trim());
					System.out.println(line.trim() + ": " + (done ? "OK" : "FAILED"));
					success &= done;
				}
			}
			System.out.print(describeThirdPartyIps());
			exit(thirdParty);
			System.exit(success ? 0 : 1);
		}
		SwingUtilities.invokeLater(() -> showMainFrame(thirdParty, work));
	}

	/**
	 * Does the host's part before a project is opened: the folders under the working folder, the project's MCU, the
	 * pack manager for the repository, and the ThirdParty plug-in, once its pack database is checked.
	 *
	 * @param repository folder of the installed packs
	 * @param available folder of the packs the pack manager can install
	 * @param work working folder: pack database, preferences, MCU database
	 * @param mcu name, family, sub-family and core of the MCU
	 * @return the plug-in
	 */
	public static ThirdParty start(String repository, String available, File work, String[] mcu)
			throws InterruptedException {
		File thirdPartyDb = new File(work, "thirdparty");
		File mcuDb = new File(work, "db");
		new File(mcuDb, "mcu/packs").mkdirs();
		new File(work, "preferences").mkdirs();
		setThirdPartyDataBaseInstallationPath(thirdPartyDb.getPath());
		setThirdPartyPreferencePath(new File(work, "preferences").getPath());
		setThirdPartyInstallationPath(new File(work, "install").getPath());
		MxSystem.setDataBasePath(mcuDb.getPath());
		MxSystem.setMxMcu(new Mcu(mcu[0], mcu[1], mcu[2], List.of(mcu[3]), false, false, new ArrayList<>()));

		PluginManage.register("Updater", new Updater(repository, available));
		ThirdParty thirdParty = new ThirdParty(new File(thirdPartyDb, "thirdparties_db.xml"));
		PluginManage.register("ThirdParty", thirdParty);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("thirdparty-integrity-check")) {
				thread.join();
			}
		}
		return thirdParty;
	}

	/**
	 * Opens a project as the host does: a .ioc file, Java properties naming the MCU (Mcu.Name, Mcu.Family,
	 * Mcu.SubFamily, Mcu.Core; those missing are taken from the current MCU), its third-party IPs (Mcu.ThirdPartyNb,
	 * Mcu.ThirdParty0...) and their parameter values (Vendor.Name.Version.parameterName). The IPs of the packs that are
	 * not installed are left out and reported to the plug-in as missing.
	 *
	 * @param thirdParty the plug-in
	 * @param iocFile the project file
	 */
	public static void loadProject(ThirdParty thirdParty, String iocFile) throws IOException {
		Properties ioc = new Properties();
		try (Reader reader = new FileReader(iocFile)) {
			ioc.load(reader);
		}
		Mcu current = MxSystem.getMxMcu();
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartLoadProject", null, null);
		Mcu mcu = new Mcu(ioc.getProperty("Mcu.Name", current.getName()), ioc.getProperty("Mcu.Family",
				current.getFamily()), ioc.getProperty("Mcu.SubFamily", current.getMcuSubFamily()),
				List.of(ioc.getProperty("Mcu.Core", current.getCore())), false, false, new ArrayList<>());
		List<String> packs = new ArrayList<>();
		List<String> missing = new ArrayList<>();
		for (int i = 0; i < Integer.parseInt(ioc.getProperty("Mcu.ThirdPartyNb", "0")); i++) {
			String pack = ioc.getProperty("Mcu.ThirdParty" + i);
			if (Integer.valueOf(1).equals(PluginManage.getPlugin("Updater").getSpecificTask(21, pack))) {
				((ThirdPartySw) mcu.addThirdParty(pack)).migrate(ioc); // takes the values of its parameters
				packs.add(pack);
			} else {
				missing.add(pack);
			}
		}
		MxSystem.setMxMcu(mcu);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
		if (!missing.isEmpty()) {
			MxSystem.getMxSystem().firePropertyChange("EventMxSystemLoadProjectMissedPack", missing, null);
		}
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemLoadCmsisPack", packs, null);
		thirdParty.getSpecificTask(13, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemChangeProject", null, null);
	}

	/** Closes the project and leaves the plug-in, as the host does on exit. */
	public static void exit(ThirdParty thirdParty) {
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemCloseProject", null, null);
		thirdParty.exit();
	}

	/**
	 * @return the third-party IPs of the project's MCU, each with its parameter values
	 */
	public static String describeThirdPartyIps() {
		StringBuilder text = new StringBuilder();
		for (ThirdPartySw ip : MxSystem.getMxMcu().getThirdParties()) {
			text.append(ip.getName()).append('\n');
			for (RefParameter parameter : ip.getAllRefParameters()) {
				text.append("    ").append(parameter.getName()).append(" = ")
						.append(ip.getParameterValue(parameter.getName(), parameter.getDefaultValue())).append('\n');
			}
		}
		return text.length() == 0 ? "No third-party IP\n" : text.toString();
	}

	private static void showMainFrame(ThirdParty thirdParty, File work) {
		JFrame frame = new JFrame("STM32CubeMX (stand-in host)");
		setMainFrame(frame);
		JTextArea ips = new JTextArea(describeThirdPartyIps(), 20, 60);
		ips.setEditable(false);
		MxSystem.getMxSystem().addPropertyChangeListener(event -> {
			if (event.getPropertyName().startsWith("EventMcu")) {
				SwingUtilities.invokeLater(() -> ips.setText(describeThirdPartyIps()));
			}
		});

		JButton selector = new JButton("Software Packs Component Selector");
		selector.addActionListener(event -> thirdParty.getSpecificTask(11, null));
		JButton report = new JButton("Report to PDF");
		report.addActionListener(event -> {
			File pdf = new File(work, "report.pdf");
			Document document = new Document();
			try (FileOutputStream out = new FileOutputStream(pdf)) {
				PdfWriter.getInstance(document, out);
				document.open();
				document.add(new Paragraph("Project of " + MxSystem.getMxMcu().getName(),
						ReportFormatManager.chapterTitleFont));
				thirdParty.generatePdfReport(document, 0);
				document.close();
				JOptionPane.showMessageDialog(frame, "Report written to " + pdf);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Cannot write the report: " + e.getMessage());
			}
		});
		JButton exit = new JButton("Exit");
		exit.addActionListener(event -> {
			exit(thirdParty);
			System.exit(0);
		});

		JPanel buttons = new JPanel();
		buttons.add(selector);
		buttons.add(report);
		buttons.add(exit);
		frame.add(buttons, BorderLayout.NORTH);
		frame.add(new JScrollPane(ips), BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
