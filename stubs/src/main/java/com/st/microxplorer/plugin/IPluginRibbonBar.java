/*
 * Stand-in for the STM32CubeMX ribbon bar a plug-in may add items to: the project adds none.
 */
package com.st.microxplorer.plugin;

/**
 * The ribbon bar of the main window.
 */
public interface IPluginRibbonBar {
}
