/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one <api> of a .pdsc file,
 * also written into and read back from the plug-in's database.
 */
package com.st.components.pdscmanager.xml.apis;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An API: class, group, version and its files.
 */
public class Api {

	private final String cClass;
	private final String group;
	private final String apiVersion;
	private final String exclusive;
	private final String description;
	private final List<String> filesPathList = new ArrayList<>();

	/**
	 * @param node an api element, of a .pdsc file or written by {@link #createNode(Document)}
	 */
	public Api(Node node) {
		Element element = (Element) node;
		cClass = element.getAttribute("Cclass");
		group = element.getAttribute("Cgroup");
		apiVersion = element.getAttribute("Capiversion");
		exclusive = element.getAttribute("exclusive");
		description = PdscPackages.text(element, "description");
		for (Element file : PdscPackages.children(PdscPackages.child(element, "files"), "file")) {
			filesPathList.add(file.getAttribute("name"));
		}
	}

	/**
	 * @return an api element holding the data of this API
	 */
	public Element createNode(Document document) {
		Element element = document.createElement("api");
		element.setAttribute("Cclass", cClass);
		element.setAttribute("Cgroup", group);
		element.setAttribute("Capiversion", apiVersion);
		element.setAttribute("exclusive", exclusive);
		Element descriptionNode = document.createElement("description");
		descriptionNode.setTextContent(description);
		element.appendChild(descriptionNode);
		Element files = document.createElement("files");
		for (String path : filesPathList) {
			Element file = document.createElement("file");
			file.setAttribute("name", path);
			files.appendChild(file);
		}
		element.appendChild(files);
		return element;
	}

	public String getCClass() {
		return cClass;
	}

	public String getGroup() {
		return group;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	/** @return the files of the API, relative to the pack folder */
	public List<String> getFilesPathList() {
		return filesPathList;
	}
}
