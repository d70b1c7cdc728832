/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one <bundle> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.components;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A bundle of components sharing one class, version and vendor.
 */
public class Bundle {

	private final String cBundle;
	private final String cClass;
	private final String description;
	private final List<Component> componentList = new ArrayList<>();

	public Bundle(Element element) {
		cBundle = element.getAttribute("Cbundle");
		cClass = element.getAttribute("Cclass");
		description = PdscPackages.text(element, "description");
		for (Element component : PdscPackages.children(element, "component")) {
			componentList.add(new Component(component, element));
		}
	}

	public String getCBundle() {
		return cBundle;
	}

	public String getCClass() {
		return cClass;
	}

	public String getDescription() {
		return description;
	}

	public List<Component> getComponentList() {
		return componentList;
	}
}
