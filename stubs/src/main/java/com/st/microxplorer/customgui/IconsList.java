/*
 * Stand-in for the STM32CubeMX icon set: the icons the project names, drawn blank at the requested size.
 */
package com.st.microxplorer.customgui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the host.
 */
public enum IconsList {
	Butterfly,
	Collapse,
	ConfigIssue,
	ConfigOK,
	Download,
	Downloaded,
	Empty,
	Expand,
	FavoriteMarked,
	FavoriteUnmarked,
	MadeForSTM32,
	McuIncompatible,
	ModifiedListItem,
	PackMigration,
	PaneError,
	PaneInfo,
	PeriphDisable,
	PinoutView,
	Question,
	Reset,
	STCube,
	Search,
	Solution,
	SolutionOk,
	ThirdPartiesExternalSolution,
	ThirdPartiesInternalSolution;

	/**
	 * @param size width and height in pixels
	 * @return the icon at that size (a transparent square: the stand-in has no images)
	 */
	public Icon getIcon(int size) {
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), name());
	}
}
