/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one <release> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Element;

/**
 * A release of the pack.
 */
public class Release {

	private final String version;
	private final String deprecated;
	private final String replacement;

	public Release(Element element) {
		version = element.getAttribute("version");
		deprecated = element.getAttribute("deprecated");
		replacement = element.getAttribute("replacement");
	}

	public String getVersion() {
		return version;
	}

	/** @return the deprecation date, "" if none */
	public String getDeprecated() {
		return deprecated;
	}

	/** @return the pack that replaces this one, "" if none */
	public String getReplacement() {
		return replacement;
	}
}
