/*
 * Stand-in for the STM32CubeMX cursor helper: the wait cursor over a window.
 */
package com.st.microxplorer.stobjects;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Wait cursor.
 */
public class STCursor {

	/** Shows the wait cursor over the component (nothing when there is none). */
	public static void startWaitCursor(Component component) {
		if (component != null) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/** Shows the default cursor over the component again (nothing when there is none). */
	public static void stopWaitCursor(Component component) {
		if (component != null) {
			component.setCursor(Cursor.getDefaultCursor());
		}
	}
}
