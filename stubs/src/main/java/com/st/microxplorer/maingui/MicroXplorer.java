/*
 * Stand-in for the STM32CubeMX main class MicroXplorer: the main window and the third-party folders,
 * set by the host's start.
 */
package com.st.microxplorer.maingui;

import javax.swing.JFrame;

/**
 * The host program: its window and its folders.
 */
public class MicroXplorer {

	private static final MainPanel MAIN_PANEL = new MainPanel();

	private static JFrame mainFrame = null;
	private static String thirdPartyDataBaseInstallationPath = "";
	private static String thirdPartyInstallationPath = "";
	private static String thirdPartyPreferencePath = "";

	private static final IMainFrame I_MAIN_FRAME = new IMainFrame() {
		@Override
		public MainPanel getMainPanel() {
			return MAIN_PANEL;
		}

		@Override
		public JFrame getRootFrame() {
			return mainFrame;
		}
	};

	/** @return the main window (never null; its root frame may be) */
	public static IMainFrame getIMainFrame() {
		return I_MAIN_FRAME;
	}

	/** @return the main window, null when the host runs without one */
	public static JFrame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	/** @return the folder of the third-party database (thirdparties_db.xml and the packs' CubeMX files) */
	public static String getThirdPartyDataBaseInstallationPath() {
		return thirdPartyDataBaseInstallationPath;
	}

	public static void setThirdPartyDataBaseInstallationPath(String path) {
		thirdPartyDataBaseInstallationPath = path;
	}

	/** @return the third-party installation folder */
	public static String getThirdPartyInstallationPath() {
		return thirdPartyInstallationPath;
	}

	public static void setThirdPartyInstallationPath(String path) {
		thirdPartyInstallationPath = path;
	}

	/** @return the folder of the third-party preferences */
	public static String getThirdPartyPreferencePath() {
		return thirdPartyPreferencePath;
	}

	public static void setThirdPartyPreferencePath(String path) {
		thirdPartyPreferencePath = path;
	}
}
