/*
 * Stand-in for the STM32CubeMX GUI utilities: the application icon.
 */
package com.st.microxplorer.util;

import com.st.microxplorer.customgui.IconsList;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * GUI utilities of the host.
 */
public class MXGuiUtils {

	/** @return the icon of the application windows */
	public static Image getApplicationIcon() {
		return ((ImageIcon) IconsList.STCube.getIcon(32)).getImage();
	}
}
