/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one taxonomy <description> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Element;

/**
 * The description of a component class, or of a group of a class.
 */
public class Description {

	private final String cclass;
	private final String cgroup;
	private final String textDescription;

	public Description(Element element) {
		cclass = element.getAttribute("Cclass");
		cgroup = element.getAttribute("Cgroup");
		textDescription = element.getTextContent().trim();
	}

	public Description(Description description) {
		cclass = description.cclass;
		cgroup = description.cgroup;
		textDescription = description.textDescription;
	}

	public String getCclass() {
		return cclass;
	}

	/** @return the group, "" when the description is the one of the whole class */
	public String getCgroup() {
		return cgroup;
	}

	public String getTextDescription() {
		return textDescription;
	}
}
