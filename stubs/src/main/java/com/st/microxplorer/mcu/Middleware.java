/*
 * Stand-in for the STM32CubeMX middleware IP: a software IP with modes, which can be migrated to another version.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * A software IP of the MCU.
 */
public class Middleware extends IP {

	/**
	 * Role of the IP in a pack version migration.
	 */
	public enum MigrationState {
		NONE,
		SOURCE,
		DESTINATION,
		SUCCESS,
		FAILED,
		TO_BE_ADDED,
		TO_BE_REMOVED
	}

	/** Modes of the IP */
	protected final List<Mode> modes = new ArrayList<>();

	/** Issues of the last migration into this IP */
	protected final List<String> migrationResult = new ArrayList<>();

	private MigrationState migrationState = MigrationState.NONE;

	/**
	 * @param modes the modes of the IP
	 */
	public Middleware(String name, String instanceName, String version, List<Mode> modes) {
		super(name, instanceName, version);
		this.modes.addAll(modes);
	}

	/** @return the modes of the IP */
	public List<Mode> getAvailableModes() {
		return modes;
	}

	public MigrationState getMigrationState() {
		return migrationState;
	}

	public void setMigrationState(MigrationState migrationState) {
		this.migrationState = migrationState;
	}

	/** @return the issues of the last migration into this IP (parameters that could not be taken) */
	public List<String> getMigrationResult() {
		return migrationResult;
	}
}
