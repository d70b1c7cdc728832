/*
 * Stand-in for the STM32CubeMX IP mode: a mode of an IP (for a third-party IP, one RefMode of its _Modes.xml).
 */
package com.st.microxplorer.mcu;

/**
 * A mode of an IP: shown or not in the IP tree, set or not in the project.
 */
public class Mode {

	private final String name;
	private final String userName;
	private boolean visible = false;
	private boolean set;

	/**
	 * @param name name of the mode
	 * @param userName name shown to the user
	 * @param set true if the mode is set in the project
	 */
	public Mode(String name, String userName, boolean set) {
		this.name = name;
		this.userName = userName;
		this.set = set;
	}

	/** @return the name of the mode, under which its IP finds it */
	public String getName() {
		return name;
	}

	/** @return the name of the mode (the stand-in has one name for both) */
	public String getInternalName() {
		return name;
	}

	/** @return the name shown to the user */
	public String getUserName() {
		return userName;
	}

	/** @return false: the stand-in's modes are flat, none has sub-modes */
	public boolean isFatherMode() {
		return false;
	}

	/** @return the sub-mode of that name: none, the stand-in's modes are flat */
	public Mode getSubMode(String subModeName) {
		return null;
	}

	/** Shows or hides the mode in the IP tree. */
	public void setModeVisible(boolean visible) {
		this.visible = visible;
	}

	/** Unsets the mode. */
	public void disable() {
		set = false;
	}

	/** @return true if the mode is set in the project */
	public boolean isSet() {
		return set;
	}
}
