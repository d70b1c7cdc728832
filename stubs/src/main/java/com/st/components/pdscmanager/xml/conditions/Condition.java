/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one <condition> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.conditions;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A condition: its id and its accept, require and deny tests in document order.
 */
public class Condition {

	private final String id;
	private final List<Test> acceptList = new ArrayList<>();
	private final List<Test> requireList = new ArrayList<>();
	private final List<Test> denyList = new ArrayList<>();

	public Condition(Element element) {
		id = element.getAttribute("id");
		for (Element test : PdscPackages.children(element, "accept")) {
			acceptList.add(new Test(test));
		}
		for (Element test : PdscPackages.children(element, "require")) {
			requireList.add(new Test(test));
		}
		for (Element test : PdscPackages.children(element, "deny")) {
			denyList.add(new Test(test));
		}
	}

	public String getId() {
		return id;
	}

	public List<Test> getAcceptList() {
		return acceptList;
	}

	public List<Test> getRequireList() {
		return requireList;
	}

	public List<Test> getDenyList() {
		return denyList;
	}
}
