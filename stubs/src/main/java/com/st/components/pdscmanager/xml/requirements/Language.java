/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one required <language> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Element;

/**
 * A language standard the pack needs, for example C99.
 */
public class Language {

	private final String name;
	private final String version;

	public Language(Element element) {
		name = element.getAttribute("name");
		version = element.getAttribute("version");
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
