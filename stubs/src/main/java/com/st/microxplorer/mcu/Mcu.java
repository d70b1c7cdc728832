/*
 * Stand-in for the STM32CubeMX MCU of the project: the device, its IPs by instance name (hardware IPs,
 * middlewares and third-party packs), its logical parser and its RTOS manager.
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The MCU of the project.
 */
public class Mcu {

	private final String name;
	private final String family;
	private final String subFamily;
	private final List<String> cores;
	private final boolean trustZoneAvailable;
	private final boolean trustZoneEnabled;
	private final Map<String, IP> ips = new LinkedHashMap<>();
	private final LogicalParser parser = new LogicalParser();
	private final RtosManager rtosManager = new RtosManager();

	/**
	 * @param name reference name ("STM32F407VGTx")
	 * @param family family ("STM32F4")
	 * @param subFamily sub-family (pdsc DsubFamily)
	 * @param cores the cores, main core first ("ARM Cortex-M4")
	 * @param trustZoneAvailable true if the device has TrustZone
	 * @param trustZoneEnabled true if the project enables it
	 * @param ips the IPs of the project (hardware IPs and middlewares)
	 */
	public Mcu(String name, String family, String subFamily, List<String> cores, boolean trustZoneAvailable,
			boolean trustZoneEnabled, List<IP> ips) {
		this.name = name;
		this.family = family;
		this.subFamily = subFamily;
		this.cores = new ArrayList<>(cores);
		this.trustZoneAvailable = trustZoneAvailable;
		this.trustZoneEnabled = trustZoneEnabled;
		for (IP ip : ips) {
			add(ip);
		}
	}

	private synchronized void add(IP ip) {
		ip.setMcu(this);
		ips.put(ip.getInstanceName(), ip);
	}

	public String getName() {
		return name;
	}

	public String getFamily() {
		return family;
	}

	public String getMcuSubFamily() {
		return subFamily;
	}

	/** @return the main core, "" when there is none */
	public String getCore() {
		return cores.isEmpty() ? "" : cores.get(0);
	}

	public List<String> getCores() {
		return cores;
	}

	public boolean getTrustZoneAvailable() {
		return trustZoneAvailable;
	}

	public boolean getTrustZoneEnable() {
		return trustZoneEnabled;
	}

	public LogicalParser getParser() {
		return parser;
	}

	public RtosManager getRtosManager() {
		return rtosManager;
	}

	/** @return a copy of the list of the IPs */
	public synchronized List<IP> getListOfIP() {
		return new ArrayList<>(ips.values());
	}

	/** @return the IP of that instance name, null if there is none */
	public synchronized IP getIP(String instanceName) {
		return ips.get(instanceName);
	}

	/** @return the first IP of that name, null if there is none */
	public synchronized IP getIpByName(String ipName) {
		return ips.values().stream().filter(ip -> ip.getName().equals(ipName)).findFirst().orElse(null);
	}

	/** @return the third-party IPs (a copy) */
	public synchronized List<ThirdPartySw> getThirdParties() {
		return ips.values().stream().filter(ip -> ip instanceof ThirdPartySw).map(ip -> (ThirdPartySw) ip)
				.collect(Collectors.toList());
	}

	/** @return the instance names of the third-party IPs (a copy) */
	public synchronized List<String> getAllThirdPartyIp() {
		return getThirdParties().stream().map(IP::getInstanceName).collect(Collectors.toList());
	}

	/**
	 * Adds the third-party IP of a pack, unless it is already there.
	 *
	 * @param packFullName Vendor.Name.Version of the pack
	 * @return the IP of the pack
	 */
	public synchronized IP addThirdParty(String packFullName) {
		IP ip = ips.get(packFullName);
		if (ip == null) {
			ip = createThirdParty(packFullName);
			add(ip);
		}
		return ip;
	}

	/**
	 * Creates the third-party IP of a pack without adding it to the MCU (see {@link #pushThirdParty(ThirdPartySw)}).
	 *
	 * @param packFullName Vendor.Name.Version of the pack
	 * @return the new IP
	 */
	public IP createThirdParty(String packFullName) {
		return new ThirdPartySw(this, packFullName);
	}

	/** Adds a third-party IP (replacing the one of the same instance name). */
	public void pushThirdParty(ThirdPartySw ip) {
		add(ip);
	}

	/** @return true if the third-party IP of that instance name was removed */
	public synchronized boolean removeThirdParty(String instanceName) {
		if (ips.get(instanceName) instanceof ThirdPartySw) {
			ips.remove(instanceName);
			return true;
		}
		return false;
	}
}
