/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one required <package> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Element;

/**
 * A pack this pack needs: vendor, name and the version range "min[:max]".
 */
public class Package {

	private final String vendor;
	private final String name;
	private final String[] versions;

	public Package(Element element) {
		vendor = element.getAttribute("vendor");
		name = element.getAttribute("name");
		versions = splitRange(element.getAttribute("version"));
	}

	public String getVendor() {
		return vendor;
	}

	public String getName() {
		return name;
	}

	/** @return the minimum version, "" if none */
	public String getMininumVersion() {
		return versions[0];
	}

	/** @return the maximum version, "" if none */
	public String getMaxinumVersion() {
		return versions[1];
	}

	/**
	 * @return the two bounds of a "min[:max]" range, "" when absent
	 */
	static String[] splitRange(String range) {
		int colon = range.indexOf(':');
		return colon < 0 ? new String[] { range, "" }
				: new String[] { range.substring(0, colon), range.substring(colon + 1) };
	}
}
