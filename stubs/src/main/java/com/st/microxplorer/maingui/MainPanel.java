/*
 * Stand-in for the STM32CubeMX main panel: the plug-ins it holds and the way the host runs.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

/**
 * The main panel of the host window.
 */
public class MainPanel {

	/** @return false: the stand-in is the STM32CubeMX tool, not STM32CubeIDE */
	public static boolean isIdeMode() {
		return false;
	}

	/** @return false: the stand-in runs on its own, not inside Eclipse */
	public static boolean IsUsedInEclipse() {
		return false;
	}

	/** @return the plug-in of that name (same registry as {@link PluginManage}), null if there is none */
	public PluginView getPlugin(String name) {
		return PluginManage.getPlugin(name);
	}
}
