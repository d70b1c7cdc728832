/*
 * Holds the name and optional category of a generated file, read from a node's Name and Category
 * attributes and written back as a File element by addNode.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The File element of a RefConfigFile: the generated file and its category.
 */
public class Files {

	/**
	 * Both fields default to empty, so a missing attribute reads as "".
	 */
	private String mName = "";

	private String mCategory = "";

	public Files(String name, String category) {
		mName = name;
		mCategory = category;
	}

	public Files(Node node) {
		NamedNodeMap nodeMap = node.getAttributes();

		// An absent attribute leaves the empty default in place.
		if (nodeMap.getNamedItem("Name") != null)
			mName = nodeMap.getNamedItem("Name").getNodeValue();

		if (nodeMap.getNamedItem("Category") != null)
			mCategory = nodeMap.getNamedItem("Category").getNodeValue();
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public boolean isCompliant() {
		// An entry with no name is not kept.
		return !mName.isEmpty();
	}

	public Node addNode(Document document) {
		Element elementNode = document.createElement("File");
		elementNode.setAttribute("Name", mName);
		// An empty category is left out, so reading the element back again gives the same empty
		// category.
		if (!mCategory.isEmpty()) {
			elementNode.setAttribute("Category", mCategory);
		}
		return elementNode;
	}

	@Override
	public String toString() {
		return "File [name = " + mName + ", category = " + mCategory + "]";
	}
}
