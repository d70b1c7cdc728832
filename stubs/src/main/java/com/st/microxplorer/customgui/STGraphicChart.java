/*
 * Stand-in for the STM32CubeMX graphic chart: the colours of the host GUI the project names.
 */
package com.st.microxplorer.customgui;

import java.awt.Color;

/**
 * Colours of the host GUI.
 */
public enum STGraphicChart {
	Black(new Color(0x000000)),
	BlackFG(new Color(0x333333)),
	LightBlue(new Color(0x3CB4E6)),
	LightBlue70percent(new Color(0x77CBEE)),
	LightGray(new Color(0xC8C8C8)),
	VeryLightGray(new Color(0xF0F0F0)),
	Yellow90percent(new Color(0xFFF1B3));

	private final Color color;

	private STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/** @return the colour of a text written on a dark background */
	public static Color getWhiteFontColor() {
		return Color.WHITE;
	}
}
