/*
 * Stand-in for the STM32CubeMX pack manager, the "Updater" plug-in: it answers the pack tasks of the other plug-ins
 * from a pack repository folder (<repository>/<Vendor>/<Name>/<Version>/ holding one .pdsc), and installs the packs
 * of an "available" folder of the same layout, the packs it knows without having them installed.
 */
package com.st.microxplorer.updater;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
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

	/** Task 38 answer: compatible with this tool version */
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
			case 26: // denied packs: none
				return new ArrayList<String>();
			case 27: // "Made for STM32" labels: none
				return new HashMap<String, String>();
			case 38: // compatibility with this tool version
				return List.<Object>of(COMPATIBLE);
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
