/*
 * Stand-in for the STM32CubeMX GUI constants: the scaling of sizes to the screen.
 */
package com.st.microxplorer.customgui;

/**
 * GUI constants of the host.
 */
public class STGuiConst {

	/**
	 * @param size a size in pixels at 100% scale
	 * @return the size at the screen scale (the stand-in keeps 100%), rounded
	 */
	public static int resizeInt(double size) {
		return (int) Math.round(size);
	}
}
