/*
 * Stand-in for the STM32CubeMX description of the software pack of a third-party IP (read by the host's
 * code generator): its modes.
 */
package com.st.microxplorer.mcu;

import java.util.Collection;

/**
 * Description of the selected part of a software pack, by mode.
 */
public interface SwPackDescription {

	/** @return the description of the mode, null if there is none */
	SwPackModeDescription getModeDescription(String modeName);

	Collection<SwPackModeDescription> getModeDescriptions();

	/**
	 * @param component the component the mode comes from
	 * @return the new mode description
	 */
	SwPackModeDescription addModeDescription(String modeName, String internalModeName, Object component);

	void removeAllModes();
}
