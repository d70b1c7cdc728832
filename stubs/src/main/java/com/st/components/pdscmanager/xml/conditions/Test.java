/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one accept, require or deny of a pdsc condition.
 */
package com.st.components.pdscmanager.xml.conditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One test of a condition: its attributes (Dcore, Cclass, Tcompiler, condition...).
 */
public class Test {

	private final Map<String, String> attributes = new LinkedHashMap<>();

	public Test(Element element) {
		NamedNodeMap map = element.getAttributes();
		for (int index = 0; index < map.getLength(); index++) {
			Node attribute = map.item(index);
			attributes.put(attribute.getNodeName(), attribute.getNodeValue());
		}
	}

	/** @return the names of the attributes present */
	public List<String> getAttributeList() {
		return new ArrayList<>(attributes.keySet());
	}

	/** @return the value of the attribute, null if absent */
	public String getValue(String name) {
		return attributes.get(name);
	}

	/** @return the id of the nested condition, null if none */
	public String getConditionId() {
		return attributes.get("condition");
	}
}
