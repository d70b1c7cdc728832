/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one required <compiler> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Element;

/**
 * A compiler the pack needs: name and the version range "min[:max]".
 */
public class Compiler {

	private final String name;
	private final String[] versions;

	public Compiler(Element element) {
		name = element.getAttribute("name");
		versions = Package.splitRange(element.getAttribute("version"));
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
}
