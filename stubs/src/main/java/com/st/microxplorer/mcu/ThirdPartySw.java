/*
 * Stand-in for the STM32CubeMX third-party IP: the IP of a software pack in the project. Its modes and parameters
 * are the RefModes and RefParameters of the pack's <Vendor.Name.Version>_Modes.xml; the parameter values select
 * the pack's components and are saved in the .ioc as <instance name>.<parameter name>=<value>.
 */
package com.st.microxplorer.mcu;

import com.st.ipmodeconfigmanager.xml.MxPackages;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.IPModeFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.microxplorer.maingui.MicroXplorer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The IP of a software pack; its name and instance name are the pack full name Vendor.Name.Version.
 */
public class ThirdPartySw extends Middleware {

	private static final Logger LOGGER = Logger.getLogger(ThirdPartySw.class);

	private static final String MODES_FILE_SUFFIX = "_Modes.xml";

	private final String vendor;
	private final String packName;

	/** File the modes and parameters were read from, null when none was read */
	private String modesFile = null;
	private final Map<String, RefParameter> refParameters = new LinkedHashMap<>();
	private final Map<String, String> parameterValues = new LinkedHashMap<>();
	private final Map<String, String> originalParameterValues = new HashMap<>();

	private String dbPath = "";
	private String rootFolder = "";
	private String description = "";
	private String license = "";
	private String diagnostic = "";
	private String moduleName = "";
	private boolean populated = false;
	private boolean migrable = false;
	private boolean incompatible = false;
	private boolean hasAnApplicativeComponent = false;
	private SwPackDescription swPackDescription = null;
	private final List<String> supportedCores = new ArrayList<>();
	private final List<Context> contexts = new ArrayList<>();
	private final Map<String, List<String>> rteComponents = new HashMap<>();
	private final Set<String> peripherals = new TreeSet<>();
	private final List<String> semaphores = new ArrayList<>();
	private final List<String> conditions = new ArrayList<>();
	private final List<String> mwNames = new ArrayList<>();
	private final Map<String, String> vendorClasses = new HashMap<>();

	/**
	 * @param mcu the MCU of the project
	 * @param packFullName Vendor.Name.Version of the pack
	 */
	ThirdPartySw(Mcu mcu, String packFullName) {
		super(packFullName, packFullName, part(packFullName, 2), Collections.emptyList());
		setMcu(mcu);
		this.vendor = part(packFullName, 0);
		this.packName = part(packFullName, 1);
	}

	/** @return a part of Vendor.Name.Version (the version may hold dots), "" when missing */
	private static String part(String packFullName, int index) {
		String[] parts = StringUtils.split(packFullName, ".", 3);
		return index < parts.length ? parts[index] : "";
	}

	/** Same encoding as the project's CubeMX files: see {@link MxPackages#normalizePdscString(String)}. */
	public static String normalizePdscString(String pdscString) {
		return MxPackages.normalizePdscString(pdscString);
	}

	/** See {@link MxPackages#unnormalizePdscString(String)}. */
	public static String unnormalizePdscString(String normalizedString) {
		return MxPackages.unnormalizePdscString(normalizedString);
	}

	/**
	 * Resets the RTE_Components.h input before the IPs are computed again: the stand-in keeps the RTE components
	 * in each IP, so there is nothing global to reset.
	 */
	public static void clearRteCodeInput() {
	}

	/** @return true for the application components of ST packs (class "Device", group "Application") */
	public static boolean isAnApplicationComponent(String cBundle, String cClass, String cGroup) {
		return "Device".equals(cClass) && "Application".equals(cGroup);
	}

	/** @return the name the IP was asked for: the pack full name */
	public String getUserName() {
		return getInstanceName();
	}

	/** @return the name of the pack (without vendor and version) */
	public String getPackName() {
		return packName;
	}

	/**
	 * (Re)reads the modes and parameters when their file changed: the _Modes.xml of the pack folder
	 * ({@link #getDbPath()}) or else its copy in the third-party database folder.
	 */
	private synchronized void loadModesFile() {
		String fileName = getName() + MODES_FILE_SUFFIX;
		File file = dbPath.isEmpty() ? null : new File(dbPath, fileName);
		if (file == null || !file.isFile()) {
			file = Paths.get(MicroXplorer.getThirdPartyDataBaseInstallationPath(), vendor, packName, getVersion(),
					fileName).toFile();
		}
		if (file.getAbsolutePath().equals(modesFile)) {
			return;
		}
		modes.clear();
		refParameters.clear();
		modesFile = null;
		IPModeFileManage modesFileManage = new IPModeFileManage(readableCopy(file));
		if (file.isFile() && modesFileManage.readFile()) {
			modesFile = file.getAbsolutePath();
			for (RefMode refMode : modesFileManage.getRefModeList()) {
				String userName = refMode.getComment().isEmpty() ? refMode.getName() : refMode.getComment();
				modes.add(new Mode(refMode.getName(), userName, false));
			}
			for (com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter parameter : modesFileManage
					.getRefParameterList()) {
				List<String> values = new ArrayList<>();
				for (PossibleValue value : parameter.getPossibleValues()) {
					values.add(value.getValue());
				}
				refParameters.put(parameter.getName(),
						new RefParameter(parameter.getName(), parameter.getDefaultValue(), values));
			}
		} else {
			LOGGER.warn("No modes file for " + getName() + ": " + file);
		}
	}

	/**
	 * @return the path of a copy of the file: the reader writes back the file it read, and the pack's own file must
	 *         stay as it is
	 */
	private static String readableCopy(File file) {
		try {
			File copy = File.createTempFile("modes", ".xml");
			copy.deleteOnExit();
			Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return copy.getPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	/** @return the mode of that name, null if the IP has none */
	public Mode getMode(String modeName) {
		loadModesFile();
		return modes.stream().filter(mode -> mode.getName().equals(modeName)).findFirst().orElse(null);
	}

	/** @return the parameter of that name, null if the IP has none */
	public RefParameter getRefParameter(String name) {
		loadModesFile();
		return refParameters.get(name);
	}

	public List<RefParameter> getAllRefParameters() {
		loadModesFile();
		return new ArrayList<>(refParameters.values());
	}

	/** @return true if the IP has the parameter and the parameter accepts the value */
	private boolean isValid(String name, String value) {
		RefParameter parameter = getRefParameter(name);
		return parameter != null && value != null && parameter.accepts(value);
	}

	/**
	 * Sets a parameter value without telling the listeners.
	 *
	 * @return false if the IP has no such parameter or the parameter does not accept the value
	 */
	public boolean setParameterValueNoFire(String name, String value) {
		if (!isValid(name, value)) {
			return false;
		}
		parameterValues.put(name, value);
		return true;
	}

	/**
	 * Records the value a parameter had at first.
	 *
	 * @return false if the IP has no such parameter or the parameter does not accept the value
	 */
	public boolean initOriginalParameterValueMap(String name, String value) {
		if (!isValid(name, value)) {
			return false;
		}
		originalParameterValues.put(name, value);
		return true;
	}

	/** @return the value of the parameter, or defaultValue when it has none */
	public String getParameterValue(String name, String defaultValue) {
		return parameterValues.getOrDefault(name, defaultValue);
	}

	/** @return the parameter values as saved in the .ioc: instance name + "." + parameter name = value */
	public Properties getPropertiesSavedInIOC() {
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : parameterValues.entrySet()) {
			properties.setProperty(getInstanceName() + "." + entry.getKey(), entry.getValue());
		}
		return properties;
	}

	/**
	 * Takes the values of the .ioc properties of this IP (keys starting with its instance name and a dot); the
	 * values it cannot take are listed in the migration result.
	 *
	 * @return true if all were taken
	 */
	public boolean migrate(Properties properties) {
		migrationResult.clear();
		String prefix = getInstanceName() + ".";
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				String name = key.substring(prefix.length());
				if (!setParameterValueNoFire(name, properties.getProperty(key))) {
					migrationResult.add(name + " = " + properties.getProperty(key) + " not taken");
				}
			}
		}
		return migrationResult.isEmpty();
	}

	/**
	 * Copies into the target the values of the parameters it also has; the values it cannot take are listed in its
	 * migration result.
	 *
	 * @return true if all were taken
	 */
	public boolean migrate(ThirdPartySw target) {
		target.migrationResult.clear();
		for (Map.Entry<String, String> entry : parameterValues.entrySet()) {
			if (!target.setParameterValueNoFire(entry.getKey(), entry.getValue())) {
				target.migrationResult.add(entry.getKey() + " = " + entry.getValue() + " not taken");
			}
		}
		return target.migrationResult.isEmpty();
	}

	/** Resets the parameter values and hides the modes. */
	public void clean() {
		parameterValues.clear();
		originalParameterValues.clear();
		loadModesFile();
		for (Mode mode : modes) {
			mode.setModeVisible(false);
		}
	}

	/** Resets what is computed again from the pack's components: names, vendors, application module, flags. */
	public void clear() {
		mwNames.clear();
		vendorClasses.clear();
		moduleName = "";
		hasAnApplicativeComponent = false;
		incompatible = false;
	}

	public void setSupportedCores(List<String> cores) {
		supportedCores.clear();
		supportedCores.addAll(cores);
	}

	/** Sets the contexts of the IP: the cores of the MCU the pack supports (all when it names none). */
	public void updateContext() {
		contexts.clear();
		for (String core : getMcu().getCores()) {
			if (supportedCores.isEmpty() || supportedCores.stream().anyMatch(core::contains)) {
				contexts.add(new Context(normalizePdscString(core), core));
			}
		}
	}

	/** @param path folder of the pack's _Modes.xml (with a trailing "/") */
	public void setDbPath(String path) {
		dbPath = path;
	}

	public String getDbPath() {
		return dbPath;
	}

	/** @param path folder of the pack (with a trailing "/") */
	public void setRootFolder(String path) {
		rootFolder = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getDiagnostic() {
		return diagnostic;
	}

	public void setDiagnostic(String diagnostic) {
		this.diagnostic = diagnostic;
	}

	/** @return true if the pack is installed */
	public boolean isPopulated() {
		return populated;
	}

	public void setPopulated(boolean populated) {
		this.populated = populated;
	}

	public void setIsMigrable(boolean migrable) {
		this.migrable = migrable;
	}

	public void setIncompatible() {
		incompatible = true;
	}

	/** @return the description of the selected part of the pack, null until set */
	public SwPackDescription getSwPackDescription() {
		return swPackDescription;
	}

	public void setCmpDescription(SwPackDescription description) {
		swPackDescription = description;
	}

	/** @return the RTE_Components.h lines of the mode (a copy) */
	public List<String> getRteComponents(String modeName) {
		return new ArrayList<>(rteComponents.getOrDefault(modeName, Collections.emptyList()));
	}

	public void setRteComponents(String modeName, List<String> components) {
		rteComponents.put(modeName, new ArrayList<>(components));
	}

	public void addRteComponents(String modeName, List<String> components) {
		List<String> modeComponents = rteComponents.computeIfAbsent(modeName, name -> new ArrayList<>());
		for (String component : components) {
			if (!modeComponents.contains(component)) {
				modeComponents.add(component);
			}
		}
	}

	public void removeRteComponents(String modeName, List<String> components) {
		List<String> modeComponents = rteComponents.get(modeName);
		if (modeComponents != null) {
			modeComponents.removeAll(components);
		}
	}

	public void clearRteComponents() {
		rteComponents.clear();
	}

	/** @return the peripherals the selected components use */
	public Set<String> getPeripherals() {
		return peripherals;
	}

	/** Adds peripherals to those of the IP. */
	public void setPeripherals(Collection<String> newPeripherals) {
		peripherals.addAll(newPeripherals);
	}

	public void clearPeripherals() {
		peripherals.clear();
	}

	public List<String> getSemaphores() {
		return semaphores;
	}

	/** Adds a semaphore to those of the IP. */
	public void setSemaphore(String semaphore) {
		if (!semaphores.contains(semaphore)) {
			semaphores.add(semaphore);
		}
	}

	public List<String> getConditions() {
		return conditions;
	}

	public void addConditions(String condition) {
		conditions.add(condition);
	}

	/** Adds the bundle names of the selected middleware components. */
	public void addMwName(List<String> bundles) {
		for (String bundle : bundles) {
			if (!mwNames.contains(bundle)) {
				mwNames.add(bundle);
			}
		}
	}

	/**
	 * @param key bundle or pack name + "Cc" + class [+ "Jj" + group]
	 * @param vendor vendor of the component
	 */
	public void addVendorClass(String key, String vendor) {
		vendorClasses.put(key, vendor);
	}

	/** @return true if the mode is set in the project */
	public boolean isChecked(String modeName) {
		Mode mode = getMode(modeName);
		return mode != null && mode.isSet();
	}

	public void setHasAnApplicativeComponent() {
		hasAnApplicativeComponent = true;
	}

	/**
	 * Finds the module of an application component: its variant, when the parameter of the component
	 * ([bundle "Cc"] class "Jj" group ["Jj" sub], normalized parts) accepts it.
	 *
	 * @return the module name, "" when there is none
	 */
	public String searchModuleName(String bundle, String cClass, String group, String sub, String variant) {
		String name = (bundle.isEmpty() ? "" : bundle + "Cc") + cClass + "Jj" + group + (sub.isEmpty() ? "" : "Jj" + sub);
		return (!variant.isEmpty() && isValid(name, variant)) ? variant : "";
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
