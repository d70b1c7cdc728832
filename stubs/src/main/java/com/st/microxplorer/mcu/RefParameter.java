/*
 * Stand-in for the STM32CubeMX IP parameter definition (for a third-party IP, one RefParameter of its
 * _Modes.xml).
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of an IP: name, default value and possible values.
 */
public class RefParameter {

	private final String name;
	private final String defaultValue;
	private final List<String> possibleValues;

	/**
	 * @param possibleValues the values the parameter accepts, empty when it accepts any value
	 */
	public RefParameter(String name, String defaultValue, List<String> possibleValues) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.possibleValues = new ArrayList<>(possibleValues);
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/** @return true if the parameter accepts the value */
	boolean accepts(String value) {
		return possibleValues.isEmpty() || possibleValues.contains(value);
	}
}
