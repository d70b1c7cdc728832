/*
 * Turns a CMSIS pack description (pdsc) file into a pack record in the third-party database. The
 * static factories find exactly one .pdsc in a folder, check its name, parse it and check its
 * schema version. The constructor then opens the database and looks up any pack already stored for
 * the latest release. Callers next either create and push a third-party or integrated pack, or
 * install a third-party pack. Both paths seed the given condition and taxonomy managers from the
 * pdsc and walk its components, setting apart the one matching the CubeMX reference component. IP
 * mode and config files are then generated or checked, and schema errors are shown to the user.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.LibraryFile;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.requirements.Language;
import com.st.ipmodeconfigmanager.engine.ConditionMgr;
import com.st.ipmodeconfigmanager.engine.TaxonomyMgr;
import com.st.ipmodeconfigmanager.xml.MxPackages;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.thirdparty.ThirdPartyApiDb;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PackLoader{
	private final static Logger LOGGER = LogManager.getLogger(PackLoader.class);

	private static final String CUBEMX_COMPONENT_VENDOR = "STMicroelectronics";
	private static final String CUBEMX_COMPONENT_CLASS = "CubeMX";
	private static final String CUBEMX_COMPONENT_GROUP = "thirdparty";
	private static final String CUBEMX_COMPONENT_VERSION = "4.0";

	private static final String PDSC_EXTENSION = "pdsc";

	// Reference component used to recognize the CubeMX component of a pack
	private static Component cubeMxComponent;

	private final PdscPackages pdscPackage;
	private final ThirdPartyApiDb db;
	private final File repoFolder;
	/**
	 * Built once from the latest release's vendor, name and version, and used as the target of
	 * every exception raised by an instance.
	 */
	private final String packFullName;

	private String vendor;
	private String name;
	private Release latestRelease;
	private String version;
	/**
	 * Holds the result of db.find, so it is null when the database has no entry for this
	 * vendor/name/version; create replaces it with the new pack.
	 */
	private XmlPack pack;

	private boolean hasCubeMxFiles = false;
	private boolean hasCompatibilityFile = false;
	/**
	 * Starts true and is cleared by checkAndGenerateCubeMxFiles when the pdsc supplies its own
	 * CubeMX component or keyword; createAndPushThirdPartyPack then marks the pack as needing a
	 * download.
	 */
	private boolean generateCubeMxFiles = true;

	/**
	 * Filled by create or install from getComponentList(true); the component loops depend on one
	 * of those having run first.
	 */
	private List<Component> components;
	private Component virtualCubeMxComponent;

	/**
	 * Set only after a successful push in createAndPushThirdPartyPack; install copies the license
	 * only when this loader did not create the pack.
	 */
	private boolean created = false;

	/**
	 * The database is opened if needed before find, so a closed database does not make the lookup
	 * fail.
	 */
	private PackLoader(PdscPackages pdscPackage, File pdscFile, ThirdPartyApiDb db) {
		this.pdscPackage = pdscPackage;
		this.db = db;
		this.repoFolder = pdscFile.getParentFile();

		vendor = pdscPackage.getPackVendor();
		name = pdscPackage.getPackName();
		latestRelease = pdscPackage.getLatestRelease();
		version = pdscPackage.getLatestReleaseVersion();

		if (!db.isOpen())
			db.open();

		packFullName = XmlPack.createFullName(vendor, name, version);
		pack = db.find(vendor, name, version);
	}

	public XmlPack getPack() {
		return pack;
	}

	public String getPackFullName() {
		return packFullName;
	}

	/**
	 * db.create must assign the pack field before setPackInfo, which writes into it. License,
	 * deprecation date and replacement are set only when non-empty, and the replacement is read
	 * only for a deprecated release. Managers and components are loaded last, so complete can only
	 * run after create.
	 */
	private XmlPack create(boolean integrated, ConditionMgr conditionManager, TaxonomyMgr taxonomyManager) throws ThirdPartyApiDb.PackCreationException {
		pack = db.create(vendor, name, version, integrated);
		pack.setPackDescription(pdscPackage.getPackDescription());
		pack.setKeyWords(pdscPackage.getKeywordList());
		pack.setApis(pdscPackage.getApiList());
		setPackInfo();

		String license = pdscPackage.getPackLicense();
		if (!license.isEmpty())
			pack.setLicense(license);

		String deprecationDate = latestRelease.getDeprecated();
		if (!deprecationDate.isEmpty()) {
			pack.setDeprecationDate(deprecationDate);

			String replacement = latestRelease.getReplacement();
			if (!replacement.isEmpty())
				pack.setReplacement(replacement);
		}

		initializeManagers(conditionManager, taxonomyManager);
		components = pdscPackage.getComponentList(true);

		return pack;
	}

	/**
	 * The three dependency steps run in this order before the filtered offered/required component
	 * lists and device lists are read back and stored on the pack.
	 */
	private void complete(XmlPack newPack, ConditionMgr conditionManager, TaxonomyMgr taxonomyManager) {
		buildOfferComponents(conditionManager);

		conditionManager.genDependencies();
		conditionManager.genDependenciesModel();
		conditionManager.computeDependencies();

		db.addComponents(newPack, conditionManager.getOfferedFilterComponentList(),
				conditionManager.getRequiredFilterComponentList());

		db.addSupportedDevices(newPack, conditionManager.getAcceptedDeviceList(),
				conditionManager.getRequiredDeviceList(), null);
	}

	/**
	 * The cast relies on db.create returning a third-party pack when integrated is false. A
	 * PackCreationException is rewrapped as PACK_CREATION. In batch mode the save is left to the
	 * caller, so many packs can be pushed and saved once.
	 */
	public XmlThirdPartyPack createAndPushThirdPartyPack(ConditionMgr conditionManager, TaxonomyMgr taxonomyManager,
			boolean batchMode) throws PackLoaderException {
		try {
			XmlThirdPartyPack newPack = (XmlThirdPartyPack) create(false, conditionManager, taxonomyManager);

			MxPackages mxPackage = new MxPackages(vendor, name, version, conditionManager, taxonomyManager,
					repoFolder.toString());
			mxPackage.setIpModesFileName(newPack.getIpMode());
			mxPackage.setIpConfigsFileName(newPack.getIpConfig());
			checkAndGenerateCubeMxFiles(mxPackage);

			complete(newPack, conditionManager, taxonomyManager);

			if (!generateCubeMxFiles)
				db.setDownloadRequired(newPack);

			if (!db.push(newPack))
				throw new PackLoaderException(this, PackLoaderExceptionType.DB_PUSH);

			created = true;

			if (!batchMode)
				db.save();

			return newPack;

		} catch (ThirdPartyApiDb.PackCreationException e) {
			throw new PackLoaderException(this, PackLoaderExceptionType.PACK_CREATION);
		}
	}

	/**
	 * Unlike the third-party path, no MxPackages is built and no CubeMX files are handled. The
	 * status is fixed before the push, and the database is saved every time.
	 */
	public XmlIntegratedPack createAndPushIntegratedPack(ConditionMgr conditionManager, TaxonomyMgr taxonomyManager)
			throws ThirdPartyApiDb.PackCreationException, PackLoaderException {
		XmlIntegratedPack newPack = (XmlIntegratedPack) create(true, conditionManager, taxonomyManager);
		complete(newPack, conditionManager, taxonomyManager);

		newPack.setStatus(SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG);

		if (!db.push(newPack))
			throw new PackLoaderException(this, PackLoaderExceptionType.DB_PUSH);

		db.save();

		return newPack;
	}

	/**
	 * Managers, components and hasCubeMxFiles are reset here because this loader may not have run
	 * create. MxPackages is rooted at repoPath, while IP file names are still resolved from the
	 * pdsc's own folder. Generation runs even when the pack ships CubeMX files, and the status
	 * becomes DOWNLOADED_WITH_IPMODE_IPCONFIG only when valid IP files were found.
	 */
	public void install(XmlThirdPartyPack newPack, ConditionMgr conditionManager, TaxonomyMgr taxonomyManager,
			String repoPath, boolean batchMode) throws PackLoaderException {
		if (!batchMode && !db.isOpen())
			db.open();

		if (!created) {
			String license = pdscPackage.getPackLicense();
			if (!license.isEmpty())
				newPack.setLicense(license);
		}

		db.createSwPackDirectory(vendor, name, version);

		initializeManagers(conditionManager, taxonomyManager);

		MxPackages mxPackage = new MxPackages(vendor, name, version, conditionManager, taxonomyManager, repoPath);
		mxPackage.setIpModesFileName(newPack.getIpMode());
		mxPackage.setIpConfigsFileName(newPack.getIpConfig());

		components = pdscPackage.getComponentList(true);
		hasCubeMxFiles = false;

		try {
			boolean hasIpMode = checkCubeMxFiles(mxPackage, newPack);
			generateCubeMxFiles(mxPackage);

			if (hasIpMode)
				newPack.setStatus(SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG);
			else
				newPack.setStatus(SoftwarePackStatus.DOWNLOADED);

			newPack.setCompatibilityFile(hasCompatibilityFile);

		} catch (PackLoaderException e) {
			// Only invalid IP mode/config files are reported to the caller
			if (e.type != PackLoaderExceptionType.INVALID_IP_MODE
					&& e.type != PackLoaderExceptionType.INVALID_IP_CONFIG)
				return;

			// The status is set to ERROR before rethrowing so that the finally block stores it.
			// For other exception types the early return leaves the status unchanged, but the pack
			// is still updated.
			newPack.setStatus(SoftwarePackStatus.ERROR);

			throw e;

		} finally {
			// Runs on success, on the silent return and on the rethrow alike, so the database
			// always receives the pack's latest state.
			db.update(newPack);

			if (!batchMode)
				db.save();
		}
	}

	/**
	 * Called by both create and install, before any component is handed to the condition manager
	 * or MxPackages.
	 */
	private void initializeManagers(ConditionMgr conditionManager, TaxonomyMgr taxonomyManager) {
		conditionManager.initLists(pdscPackage.getConditionList());
		taxonomyManager.initLists(pdscPackage.getTaxonomyDescriptionList());
	}

	/**
	 * A component matching the CubeMX reference turns generation off and is not added. Every other
	 * component must be accepted, or COMPONENT_ADD is thrown. For components A, CubeMX and B, only
	 * A and B are added and nothing is generated; the IMPLEMENTED_WITH_STM32CUBEMX keyword also
	 * prevents generation.
	 */
	private void checkAndGenerateCubeMxFiles(MxPackages mxPackage) throws PackLoaderException {
		for (Component component : components) {
			// CubeMX virtual component in the pdsc file
			if (getCubeMxComponent().isMatching(component)) {
				generateCubeMxFiles = false;
			} else {
				if (!mxPackage.addComponent(component))
					throw new PackLoaderException(this, PackLoaderExceptionType.COMPONENT_ADD);
			}
		}

		List<String> keywords = pdscPackage.getKeywordList();
		if (generateCubeMxFiles && keywords.contains("IMPLEMENTED_WITH_STM32CUBEMX")) {
			generateCubeMxFiles = false;
		}

		// Generate Mode and Config files
		if (generateCubeMxFiles)
			generateCubeMxFiles(mxPackage);
	}

	/**
	 * Uses the same skip rule as checkAndGenerateCubeMxFiles, so the CubeMX component never
	 * appears among the offered components.
	 */
	private void buildOfferComponents(ConditionMgr conditionManager) {
		for (Component component : components) {
			if (!getCubeMxComponent().isMatching(component)) {
				conditionManager.addOfferedComponent(component);
				conditionManager.addComponentReference(component);
			}
		}
	}

	/**
	 * The keyword builds a synthetic component first; a real CubeMX component found later in the
	 * loop replaces it in virtualCubeMxComponent. The compatibility file is looked up when the
	 * migration keyword or a CubeMX component is present. The method returns true only when CubeMX
	 * files are declared and their IP files pass the schema check.
	 */
	private boolean checkCubeMxFiles(MxPackages mxPackage, XmlThirdPartyPack newPack) throws PackLoaderException {
		boolean hasIpMode = false;
		List<String> keywords = pdscPackage.getKeywordList();

		// Keywords check
		if (keywords.contains("IMPLEMENTED_WITH_STM32CUBEMX")) { // STM32CubeMX virtual component absent
			hasCubeMxFiles = true;
			addVirtualCubeMxComponent();
		}

		if (keywords.contains("CUBEMX_MIGRATION_CAPABILITY")) {
			hasCompatibilityFile = findCompatibilityFile();
		}

		for (Component component : components) {
			// CubeMX virtual component in the pdsc file
			if (getCubeMxComponent().isMatching(component)) {
				hasCubeMxFiles = true;
				virtualCubeMxComponent = component;
				hasCompatibilityFile = findCompatibilityFile();
			} else {
				if (!mxPackage.addComponent(component))
					throw new PackLoaderException(this, PackLoaderExceptionType.VIRTUAL_COMPONENT_ADD);
			}
		}

		if (hasCubeMxFiles)
			hasIpMode = checkIpModeConfigFiles(mxPackage, newPack);

		return hasIpMode;
	}

	/**
	 * When no IP file names are found, false is returned without error. Mode errors are checked
	 * first, so if both files are invalid only the mode dialog appears and INVALID_IP_MODE is
	 * thrown.
	 */
	private boolean checkIpModeConfigFiles(MxPackages mxPackage, XmlThirdPartyPack newPack) throws PackLoaderException {
		boolean validIpMode = false;

		boolean found = mxPackage.getIpModeConfigNamesFromPdsc(repoFolder.getPath(), virtualCubeMxComponent);
		if (found) {
			if (displaySchemaErrors(mxPackage.getModeSchemaErrorList(), "IP mode"))
				throw new PackLoaderException(this, PackLoaderExceptionType.INVALID_IP_MODE);

			if (displaySchemaErrors(mxPackage.getConfigSchemaErrorList(), "IP config"))
				throw new PackLoaderException(this, PackLoaderExceptionType.INVALID_IP_CONFIG);

			validIpMode = true;
		}

		return validIpMode;
	}

	/**
	 * True only when <pdsc folder>/CubeMX/compatibility.xml exists as a regular file.
	 */
	private boolean findCompatibilityFile() {
		File compatibilityFile = Paths
				.get(repoFolder.getAbsolutePath(), "CubeMX/", "compatibility.xml")
				.toFile();
		return compatibilityFile.isFile();
	}

	/**
	 * File names follow the pack identity. For vendor V, name N and version 1.0.0 they are
	 * CubeMX/V.N.1.0.0_Modes.xml and CubeMX/V.N.1.0.0_Configs.xml, both with the config attribute.
	 */
	private void addVirtualCubeMxComponent() {
		hasCubeMxFiles = true;
		virtualCubeMxComponent = new Component(CUBEMX_COMPONENT_CLASS, CUBEMX_COMPONENT_GROUP, CUBEMX_COMPONENT_VERSION);
		virtualCubeMxComponent.setCVendor(CUBEMX_COMPONENT_VENDOR);

		LibraryFile ipMode = new LibraryFile("CubeMX/" + vendor + "." + name + "." + version
				+ "_Modes.xml", "other");
		ipMode.setFileAttr("config");
		LibraryFile ipConfig = new LibraryFile("CubeMX/" + vendor + "." + name + "." + version
				+ "_Configs.xml", "other");
		ipConfig.setFileAttr("config");

		List<LibraryFile> listFiles = new ArrayList<LibraryFile>();
		listFiles.add(ipMode);
		listFiles.add(ipConfig);
		virtualCubeMxComponent.setFilesList(listFiles);
	}

	/**
	 * Generates the reference condition, then IP configs, then IP modes.
	 */
	private void generateCubeMxFiles(MxPackages mxPackage) {
		mxPackage.generateReferenceCondition();
		mxPackage.generateIpConfigs();
		mxPackage.generateIpModes();
	}

	/**
	 * Returns true when the list is non-empty. It logs the list, builds a message with one error
	 * per line and adds "And more..." once there are 9 or more entries. The dialog is queued on
	 * the Swing event thread, so it does not block, and the caller throws right after.
	 */
	private boolean displaySchemaErrors(List<String> schemaErrorList, final String file) {
		boolean errorFound = false;

		if (!schemaErrorList.isEmpty()) {
			errorFound = true;
			LOGGER.error(file + " error list : " + schemaErrorList);

			StringBuilder message = new StringBuilder();

			for (String s : schemaErrorList) {
				message.append(s);
				message.append("\n");
			}

			if (schemaErrorList.size() >= 9)
				message.append("And more...\n");

			message.append("\n\nPlease update your " + file + " file, remove the CMSIS-Pack and reinstall it\n");

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), message, file, JOptionPane.ERROR_MESSAGE);
				}
			});
		}

		return errorFound;
	}

	/**
	 * Copies the conditions and the requirements read from the pdsc file
	 * into the pack.
	 */
	private void setPackInfo() {
		// a pack already solved keeps its solver: the model's matches are made on it
		if (!pack.conditionsAreSet())
			pack.setConditions(pdscPackage.getConditionList());
		// The three requirement lists are cleared before being refilled, so calling this again on
		// an existing pack replaces entries instead of duplicating them.
		pack.setPackRestriction(pdscPackage.getPackDvendor(), pdscPackage.getPackDname(), pdscPackage.getPackDcore(),
				pdscPackage.getPackTcompiler());
		pack.getRequiredPacks().clear();
		pack.getRequiredLanguages().clear();
		pack.getRequiredCompilers().clear();

		for (com.st.components.pdscmanager.xml.requirements.Package externalPack : pdscPackage.getRequiredPackagesList())
			pack.addRequiredPack(externalPack.getVendor(), externalPack.getName(), externalPack.getMininumVersion(),
					externalPack.getMaxinumVersion());

		for (Language languageRequired : pdscPackage
				.getRequiredLanguagesList())
			pack.addRequiredLanguage(languageRequired.getName(), languageRequired.getVersion());

		for (com.st.components.pdscmanager.xml.requirements.Compiler compilerRequired : pdscPackage
				.getRequiredCompilersList())
			pack.addRequiredCompiler(compilerRequired.getName(), compilerRequired.getMininumVersion(),
					compilerRequired.getMaxinumVersion());
	}

	/**
	 * An empty name means the folder could not be listed or held zero or several .pdsc files.
	 */
	public static PackLoader createFromFolder(String folderName, ThirdPartyApiDb db) throws PackLoaderException {
		String pdscFileName = findPdscFileName(folderName);
		if (pdscFileName.isEmpty())
			throw new PackLoaderException(folderName, PackLoaderExceptionType.PDSC_NOT_IN_FOLDER);

		if (!isValidPdscName(pdscFileName))
			throw new PackLoaderException(pdscFileName, PackLoaderExceptionType.INVALID_PDSC_NAME);

		return createFromFile(pdscFileName, db);
	}

	/**
	 * The pdsc file's parent directory becomes repoFolder, the base for CubeMX file lookups.
	 */
	public static PackLoader createFromFile(String pdscFileName, ThirdPartyApiDb db) throws PackLoaderException {
		PdscPackages pdscPackage = loadFile(pdscFileName);

		return new PackLoader(pdscPackage, new File(pdscFileName), db);
	}

	/**
	 * Refreshes the conditions and requirements of a pack already in the database from its pdsc;
	 * an unknown pack only produces a warning. Nothing is saved here.
	 */
	public static void setPackInfo(String pdscFileName, ThirdPartyApiDb db) throws PackLoaderException {
		PackLoader loader = createFromFile(pdscFileName, db);

		if (loader.pack != null)
			loader.setPackInfo();
		else
			LOGGER.warn("Cannot load information for unknown pack " + loader.packFullName);
	}

	/**
	 * A failed read raises PDSC_READ, and an unsupported schema raises VERSION_NOT_SUPPORTED.
	 */
	private static PdscPackages loadFile(String pdscFileName) throws PackLoaderException {
		PdscPackages pdscPackage = new PdscPackages();

		if (!pdscPackage.readFile(pdscFileName, 0))
			throw new PackLoaderException(pdscFileName, PackLoaderExceptionType.PDSC_READ);

		if (!pdscPackage.isSchemaVersionSupported())
			throw new PackLoaderException(pdscFileName, PackLoaderExceptionType.VERSION_NOT_SUPPORTED);

		return pdscPackage;
	}

	/**
	 * listFiles returns null when the path is not a directory or cannot be read. Exactly one
	 * regular file ending in ".pdsc" is required; otherwise the result stays empty.
	 */
	private static String findPdscFileName(String thirdPartyPath) {
		String pdscFileName = "";
		File[] pdscFileList = new File(thirdPartyPath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return (file.isFile() && file.getName().endsWith("." + PDSC_EXTENSION));
			}
		});

		if (pdscFileList != null && pdscFileList.length == 1)
			pdscFileName = pdscFileList[0].getAbsolutePath();

		return pdscFileName;
	}

	/**
	 * Drops the last extension and requires at least one dot in what remains. "V.N.pdsc" gives
	 * ["V","N"] and is valid; "a.b.c.pdsc" gives ["a","b.c"] and is valid; "N.pdsc" gives ["N"]
	 * and is invalid.
	 */
	private static boolean isValidPdscName(String filename) {
		File tmpFile = new File(filename);
		String localFilename = tmpFile.getName();
		int lastDot = localFilename.lastIndexOf('.');
		boolean valid = false;

		if (lastDot > -1) {
			String basename = localFilename.substring(0, lastDot);
			String[] parsedBasename = basename.split("\\.", 2);
			valid = parsedBasename.length == 2;
		}

		return valid;
	}

	/**
	 * Each constant carries a readable detail text for the failure it names.
	 */
	public enum PackLoaderExceptionType {
		PACK_CREATION("Pack cannot be created"), COMPONENT_ADD(
				"Cannot add component to pack"), VIRTUAL_COMPONENT_ADD(
						"Cannot add virtual component to pack"), INVALID_IP_MODE(
								"Invalid IP mode file"), INVALID_IP_CONFIG(
										"Invalid IP config file"), DB_PUSH(
												"Pack cannot be pushed in database"), PDSC_READ(
														"Cannot read PDSC file"), PDSC_NOT_IN_FOLDER(
																"Cannot find a PDSC in the folder"), INVALID_PDSC_NAME(
																		"Invalid PDSC name"), VERSION_NOT_SUPPORTED(
																				"PDSC version is not supported");

		public final String detail;

		private PackLoaderExceptionType(String detail) {
			this.detail = detail;
		}
	}

	/**
	 * target holds the pack full name for failures raised by an instance, and the file or folder
	 * path for failures raised while loading.
	 */
	public static class PackLoaderException extends Exception {
		public final String target;
		public final PackLoaderExceptionType type;

		public PackLoaderException(PackLoader loader, PackLoaderExceptionType type) {
			this(loader.getPackFullName(), type);
		}

		public PackLoaderException(String target, PackLoaderExceptionType type) {
			this.target = target;
			this.type = type;
		}
	}

	/**
	 * Created lazily on first use, then shared by every loader for all isMatching comparisons.
	 */
	private static Component getCubeMxComponent() {
		if (cubeMxComponent == null) {
			cubeMxComponent = new Component(CUBEMX_COMPONENT_CLASS, CUBEMX_COMPONENT_GROUP, CUBEMX_COMPONENT_VERSION);
			cubeMxComponent.setCVendor(CUBEMX_COMPONENT_VENDOR);
		}
		return cubeMxComponent;
	}
}
