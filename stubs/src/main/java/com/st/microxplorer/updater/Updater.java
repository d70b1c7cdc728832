/*
 * Stand-in for the STM32CubeMX pack manager, the "Updater" plug-in: it answers the pack tasks of the other plug-ins
 * from a pack repository folder (<repository>/<Vendor>/<Name>/<Version>/ holding one .pdsc), and installs the packs
 * of an "available" folder of the same layout, the packs it knows without having them installed. The optional
 * index.properties of the available folder stands for its index: <Vendor.Name.Version>.label, .deny (true / false)
 * and .compatibility (the answer of task 38, e.g. 24,6.0.0,6.5.0).
 */
package com.st.microxplorer.updater;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The pack manager: installed packs (the repository) and known packs (installed or available).
 */
public class Updater extends PluginView {

	private static final Logger LOGGER = Logger.getLogger(Updater.class);

	/** Task 21 answers: pack known but not installed, installed, unknown */
	private static final int PACK_NOT_INSTALLED = 0;
	private static final int PACK_INSTALLED = 1;
	private static final int PACK_UNKNOWN = 23;

	/** Task 25 answer when the copy failed */
	private static final int INSTALL_FAILED = 1;

	/** Task 38 answer when the index says nothing: compatible with this tool version */
	private static final int COMPATIBLE = 10;

	private final File repository;
	private final File available;

	/**
	 * @param repositoryPath folder of the installed packs
	 * @param availablePath folder of the packs that can be installed
	 */
	public Updater(String repositoryPath, String availablePath) {
		this.repository = new File(repositoryPath).getAbsoluteFile();
		this.available = new File(availablePath).getAbsoluteFile();
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public Object getSpecificTask(int typeTask, Object paramTask) {
		switch (typeTask) {
			case 21: // state of a pack
				return getPackState((String) paramTask);
			case 22: // installed (false) or known (true) packs
				return getPacks((Boolean) paramTask);
			case 23: // repository folder
				return repository.getPath();
			case 24: // folder of a pack
				return packFolder(repository, (String) paramTask).getPath();
			case 25: // install a pack
				return install((String) paramTask);
			case 26: // denied packs
				return indexedPacks(paramTask, "deny");
			case 27: // "Made for STM32" labels
				return getLabels(paramTask);
			case 38: // compatibility with this tool version
				return getCompatibility((String) paramTask);
			default:
				LOGGER.warn("Unsupported task request: " + typeTask);
				return null;
		}
	}

	/** @return the folder of a pack (Vendor.Name.Version) under a root */
	private static File packFolder(File root, String packFullName) {
		File folder = root;
		for (String part : StringUtils.split(packFullName, ".", 3)) {
			folder = new File(folder, part);
		}
		return folder;
	}

	/** @return the full names of the packs under a root: the folders Vendor/Name/Version holding one .pdsc */
	private static List<String> listPacks(File root) {
		List<String> packs = new ArrayList<>();
		for (File vendor : folders(root)) {
			for (File name : folders(vendor)) {
				for (File version : folders(name)) {
					File[] pdscFiles = version.listFiles((dir, file) -> file.endsWith(".pdsc"));
					if (pdscFiles != null && pdscFiles.length == 1) {
						packs.add(vendor.getName() + "." + name.getName() + "." + version.getName());
					}
				}
			}
		}
		return packs;
	}

	private static File[] folders(File folder) {
		File[] folders = folder.listFiles(File::isDirectory);
		return (folders == null) ? new File[0] : folders;
	}

	private int getPackState(String packFullName) {
		if (listPacks(repository).contains(packFullName)) {
			return PACK_INSTALLED;
		}
		return listPacks(available).contains(packFullName) ? PACK_NOT_INSTALLED : PACK_UNKNOWN;
	}

	private List<String> getPacks(boolean known) {
		Set<String> packs = new LinkedHashSet<>(listPacks(repository));
		if (known) {
			packs.addAll(listPacks(available));
		}
		return new ArrayList<>(packs);
	}

	/** @return the index: the properties of index.properties in the available folder, none when it is absent */
	private Properties readIndex() {
		Properties index = new Properties();
		File file = new File(available, "index.properties");
		if (file.isFile()) {
			try (Reader reader = new FileReader(file)) {
				index.load(reader);
			} catch (IOException e) {
				LOGGER.error("Cannot read " + file + ": " + e.getMessage());
			}
		}
		return index;
	}

	/** @return the packs of a list (task 26, 27) whose key (deny, label) is true in the index */
	@SuppressWarnings("unchecked")
	private List<String> indexedPacks(Object packs, String key) {
		Properties index = readIndex();
		List<String> indexed = new ArrayList<>();
		for (String pack : (List<String>) packs) {
			if (Boolean.parseBoolean(index.getProperty(pack + "." + key))) {
				indexed.add(pack);
			}
		}
		return indexed;
	}

	/** @return the labelled packs of a list, each with its label version (none in the index) */
	private Map<String, String> getLabels(Object packs) {
		Map<String, String> labels = new HashMap<>();
		for (String pack : indexedPacks(packs, "label")) {
			labels.put(pack, "");
		}
		return labels;
	}

	/** @return the compatibility of the index: a code (10 compatible, 24 not), then the lowest and highest versions */
	private List<Object> getCompatibility(String packFullName) {
		String compatibility = readIndex().getProperty(packFullName + ".compatibility", String.valueOf(COMPATIBLE));
		List<Object> answer = new ArrayList<>(List.of(StringUtils.stripAll(StringUtils.split(compatibility, ","))));
		answer.set(0, Integer.valueOf((String) answer.get(0)));
		return answer;
	}

	/**
	 * Hands the ThirdParty plug-in (task 3, populate) the .pdsc files of the available packs that are neither
	 * installed nor in its pack database (task 10), except the denied ones; the host calls it once the plug-in has
	 * checked its pack database.
	 */
	public void populate() {
		PluginView thirdParty = PluginManage.getPlugin("ThirdParty");
		List<String> packs = listPacks(available);
		packs.removeAll(listPacks(repository));
		packs.removeAll((List<?>) thirdParty.getSpecificTask(10, null));
		packs.removeAll(indexedPacks(packs, "deny"));
		List<String> pdscFiles = new ArrayList<>();
		for (String pack : packs) {
			pdscFiles.add(packFolder(available, pack).listFiles((dir, file) -> file.endsWith(".pdsc"))[0].getPath());
		}
		thirdParty.getSpecificTask(3, pdscFiles);
	}

	/**
	 * Installs a known pack: copies it from the available folder into the repository and hands its folder to the
	 * ThirdParty plug-in (task 0), as after a download.
	 *
	 * @return 0 when the pack is installed
	 */
	private int install(String packFullName) {
		int state = getPackState(packFullName);
		if (state != PACK_NOT_INSTALLED) {
			return (state == PACK_INSTALLED) ? 0 : state;
		}
		File folder = packFolder(repository, packFullName);
		try {
			FileUtils.copyDirectory(packFolder(available, packFullName), folder);
		} catch (IOException e) {
			LOGGER.error("Cannot install " + packFullName + ": " + e.getMessage());
			return INSTALL_FAILED;
		}
		PluginView thirdParty = PluginManage.getPlugin("ThirdParty");
		if (thirdParty != null) {
			thirdParty.getSpecificTask(0, List.of(folder.getPath()));
		}
		return 0;
	}
}
