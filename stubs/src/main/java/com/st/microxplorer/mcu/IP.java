/*
 * Stand-in for the STM32CubeMX IP: a peripheral or software of the MCU of the project.
 */
package com.st.microxplorer.mcu;

/**
 * An IP of the MCU: its name, its instance name and its version.
 */
public class IP {

	private final String name;
	private final String instanceName;
	private final String version;
	private Mcu mcu = null;

	/**
	 * @param name name of the IP ("LTDC", "FREERTOS"...)
	 * @param instanceName name of this instance of the IP in the MCU
	 * @param version version of the IP ("" when it has none)
	 */
	public IP(String name, String instanceName, String version) {
		this.name = name;
		this.instanceName = instanceName;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getVersion() {
		return version;
	}

	/** @return the MCU holding the IP, null until it is in one */
	public Mcu getMcu() {
		return mcu;
	}

	void setMcu(Mcu mcu) {
		this.mcu = mcu;
	}
}
