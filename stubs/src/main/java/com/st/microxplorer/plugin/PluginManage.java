/*
 * Stand-in for the STM32CubeMX plug-in manager: the registry of the plug-ins by name.
 */
package com.st.microxplorer.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-ins of the host, by name ("Updater", "ThirdParty"...).
 */
public class PluginManage {

	private static final Map<String, PluginView> PLUGINS = new ConcurrentHashMap<>();

	/**
	 * Registers a plug-in (done by the host's start).
	 *
	 * @param name name of the plug-in
	 * @param plugin the plug-in
	 */
	public static void register(String name, PluginView plugin) {
		PLUGINS.put(name, plugin);
	}

	/** @return the plug-in of that name, null if there is none */
	public static PluginView getPlugin(String name) {
		return PLUGINS.get(name);
	}
}
