/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one <file> of a component.
 */
package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Element;

/**
 * A file of a component: name (relative to the pack folder), category and attribute.
 */
public class LibraryFile {

	private final String name;
	private final String category;
	private String fileAttr = "";

	public LibraryFile(String name, String category) {
		this.name = name;
		this.category = category;
	}

	public LibraryFile(Element element) {
		this(element.getAttribute("name"), element.getAttribute("category"));
		fileAttr = element.getAttribute("attr");
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public void setFileAttr(String fileAttr) {
		this.fileAttr = fileAttr;
	}
}
