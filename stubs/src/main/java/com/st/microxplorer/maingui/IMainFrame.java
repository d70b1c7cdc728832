/*
 * Stand-in for the STM32CubeMX main frame interface (the type MicroXplorer.getIMainFrame() returns).
 */
package com.st.microxplorer.maingui;

import javax.swing.JFrame;

/**
 * The main window of the host.
 */
public interface IMainFrame {

	/** @return the main panel, which gives access to the plug-ins */
	MainPanel getMainPanel();

	/** @return the window itself, null when the host runs without one */
	JFrame getRootFrame();
}
