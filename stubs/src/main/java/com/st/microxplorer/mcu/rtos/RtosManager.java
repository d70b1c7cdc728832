/*
 * Stand-in for the STM32CubeMX RTOS manager: the modes of the RTOS components of the project.
 */
package com.st.microxplorer.mcu.rtos;

import com.st.microxplorer.mcu.Mode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the modes of the components of class RTOS (CMSIS Cclass "RTOS").
 */
public class RtosManager {

	private final Map<String, Mode> rtosModes = new ConcurrentHashMap<>();

	/**
	 * Registers the mode if the component is an RTOS.
	 *
	 * @param cClass class of the component
	 * @param cGroup group of the component
	 * @param mode mode of the component
	 * @param integratedPack true if the component comes from a pack integrated in the tool
	 */
	public void registerIfSupported(String cClass, String cGroup, Mode mode, boolean integratedPack) {
		if ("RTOS".equalsIgnoreCase(cClass)) {
			rtosModes.put(cClass + ":" + cGroup, mode);
		}
	}
}
