/*
 * Stand-in for the STM32CubeMX menu bar a plug-in may add items to: the project adds none.
 */
package com.st.microxplorer.plugin;

/**
 * The menu bar of the main window.
 */
public interface IPluginMenuBar {
}
