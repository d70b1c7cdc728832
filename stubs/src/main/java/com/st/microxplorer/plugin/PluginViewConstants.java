/*
 * Stand-in for the STM32CubeMX plug-in constants interface: the project uses none of its constants.
 */
package com.st.microxplorer.plugin;

/**
 * Constants shared by the plug-ins.
 */
public interface PluginViewConstants {
}
