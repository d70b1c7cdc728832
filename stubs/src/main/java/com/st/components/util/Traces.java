/*
 * Stand-in for the STM32CubeMX traces: debug messages, written to the log.
 */
package com.st.components.util;

import org.apache.log4j.Logger;

/**
 * Debug traces of the host.
 */
public class Traces {

	private static final Logger LOGGER = Logger.getLogger(Traces.class);

	public static void debugTrace(String message) {
		LOGGER.debug(message);
	}
}
