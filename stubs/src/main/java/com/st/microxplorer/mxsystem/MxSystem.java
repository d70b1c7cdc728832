/*
 * Stand-in for the STM32CubeMX system: the event bus of the host (events have the MxSystem as source), the MCU
 * of the current project and the database folder, both set by the host's start.
 */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The host system: events, current MCU, database folder.
 */
public class MxSystem {

	private static final MxSystem MX_SYSTEM = new MxSystem();

	private static Mcu mcu = null;
	private static String dataBasePath = "";

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public static MxSystem getMxSystem() {
		return MX_SYSTEM;
	}

	/** @return the MCU of the current project, null when there is no project */
	public static Mcu getMxMcu() {
		return mcu;
	}

	public static void setMxMcu(Mcu currentMcu) {
		mcu = currentMcu;
	}

	/** @return the root folder of the host database (holding mcu/packs) */
	public static String getDataBasePath() {
		return dataBasePath;
	}

	public static void setDataBasePath(String path) {
		dataBasePath = path;
	}

	/** Listens to every event. */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/** Listens to the events of one name. */
	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		support.addPropertyChangeListener(name, listener);
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
		support.removePropertyChangeListener(name, listener);
	}

	/** Sends an event to the listeners (unless both values are equal and not null). */
	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}
}
