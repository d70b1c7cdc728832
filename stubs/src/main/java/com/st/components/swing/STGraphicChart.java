/*
 * Stand-in for the STM32CubeMX components graphic chart: the colours the project names.
 */
package com.st.components.swing;

import java.awt.Color;

/**
 * Colours of the host components.
 */
public enum STGraphicChart {
	LightGray(new Color(0xC8C8C8));

	private final Color color;

	private STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
