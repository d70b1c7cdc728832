/*
 * Stand-in for the STM32CubeMX context: a core of the MCU the project code runs on.
 */
package com.st.microxplorer.mcu;

/**
 * An execution context of the project.
 */
public class Context {

	private final String name;
	private final String coreName;

	/**
	 * @param name name of the context
	 * @param coreName core of the context, as in the pdsc Pname
	 */
	public Context(String name, String coreName) {
		this.name = name;
		this.coreName = coreName;
	}

	public String getName() {
		return name;
	}

	public String getCoreName() {
		return coreName;
	}
}
