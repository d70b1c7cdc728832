/*
 * Stand-in for the STM32CubeMX API manager: the registry of the APIs the packs declare (pdsc <api>) and of their
 * selection by the components that need them.
 */
package com.st.microxplorer.util;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.VersionDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * APIs of the packs, by pack full name (Vendor.Name.Version).
 */
public class ApiManager {

	private static final ApiManager INSTANCE = new ApiManager();

	private final Map<String, List<ApiElement>> knownApis = new HashMap<>();

	/**
	 * One API of a pack and the packs whose selected components use it.
	 */
	public static class ApiElement {
		private final String pdscClass;
		private final String group;
		private final String version;
		private final List<String> files;
		private final Set<String> selectingPacks = new HashSet<>();

		private ApiElement(Api api) {
			pdscClass = api.getCClass();
			group = api.getGroup();
			version = api.getApiVersion();
			files = new ArrayList<>(api.getFilesPathList());
		}

		/** @return true if it is that API (same class, group and version) */
		private boolean isApi(Api api) {
			return pdscClass.equals(api.getCClass()) && group.equals(api.getGroup())
					&& version.equals(api.getApiVersion());
		}

		/**
		 * @return true if the API has the class and the group, and a version not lower than the one asked
		 *         ("" asks for any version)
		 */
		private boolean matches(String cClass, String cGroup, String apiVersion) {
			return pdscClass.equals(cClass) && group.equals(cGroup) && (apiVersion.isEmpty()
					|| !new VersionDescriptor(version).isLowerThan(new VersionDescriptor(apiVersion)));
		}

		public String getPdscClass() {
			return pdscClass;
		}

		public String getGroup() {
			return group;
		}

		/** @return the API version (Capiversion) */
		public String getVersion() {
			return version;
		}

		/** @return the files of the API, relative to the pack folder */
		public List<String> getFiles() {
			return files;
		}

		/** @return true if a selected component uses the API */
		public boolean isUsed() {
			return !selectingPacks.isEmpty();
		}

		/** @return true if the API is selected through a selected component (same as {@link #isUsed()}) */
		public boolean isSelected() {
			return !selectingPacks.isEmpty();
		}
	}

	public static ApiManager getInstance() {
		return INSTANCE;
	}

	/** Forgets every API and every selection. */
	public synchronized void clear() {
		knownApis.clear();
	}

	/** Registers an API of a pack (once). */
	public synchronized void registerApi(Api api, String packFullName) {
		List<ApiElement> apis = knownApis.computeIfAbsent(packFullName, name -> new ArrayList<>());
		if (apis.stream().noneMatch(known -> known.isApi(api))) {
			apis.add(new ApiElement(api));
		}
	}

	/** Removes an API of a pack. */
	public synchronized void removeApi(Api api, String packFullName) {
		List<ApiElement> apis = knownApis.get(packFullName);
		if (apis != null) {
			apis.removeIf(known -> known.isApi(api));
			if (apis.isEmpty()) {
				knownApis.remove(packFullName);
			}
		}
	}

	/** @return the APIs by pack full name */
	public synchronized Map<String, List<ApiElement>> getKnownApis() {
		return knownApis;
	}

	/** @return true if a pack declares an API of that class and group, at that version or a higher one */
	public synchronized boolean apiExists(String cClass, String cGroup, String apiVersion) {
		return knownApis.values().stream().flatMap(List::stream)
				.anyMatch(api -> api.matches(cClass, cGroup, apiVersion));
	}

	/** Marks the matching APIs as used by a selected component of the pack. */
	public synchronized void selectApi(String packFullName, String cClass, String cGroup, String apiVersion) {
		knownApis.values().stream().flatMap(List::stream).filter(api -> api.matches(cClass, cGroup, apiVersion))
				.forEach(api -> api.selectingPacks.add(packFullName));
	}

	/** Undoes {@link #selectApi(String, String, String, String)} for the pack. */
	public synchronized void unselectApi(String packFullName, String cClass, String cGroup, String apiVersion) {
		knownApis.values().stream().flatMap(List::stream).filter(api -> api.matches(cClass, cGroup, apiVersion))
				.forEach(api -> api.selectingPacks.remove(packFullName));
	}

	/**
	 * @param packInfo vendor, name and version of a pack
	 * @return true if an API of that pack is used by a selected component
	 */
	public synchronized boolean checkPackinUse(List<String> packInfo) {
		for (Map.Entry<String, List<ApiElement>> entry : knownApis.entrySet()) {
			String[] names = StringUtils.split(entry.getKey(), ".", 3);
			if (names.length == 3 && packInfo.contains(names[0]) && packInfo.contains(names[1])
					&& packInfo.contains(names[2]) && entry.getValue().stream().anyMatch(ApiElement::isSelected)) {
				return true;
			}
		}
		return false;
	}
}
