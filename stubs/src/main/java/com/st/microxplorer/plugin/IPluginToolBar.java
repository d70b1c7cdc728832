/*
 * Stand-in for the STM32CubeMX tool bar a plug-in may add items to: the project adds none.
 */
package com.st.microxplorer.plugin;

/**
 * The tool bar of the main window.
 */
public interface IPluginToolBar {
}
