/*
 * Holds a signal's name and optional IO mode, built from plain values, a copy, or the attributes
 * of a DOM node, and written back out as a "Signal" element by addNode. Reading and writing mirror
 * each other: Name is always written, while IOMode is written only when non-empty and read only
 * when a non-empty Name was found. equals and hashCode are both derived from the two strings.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *
 * This class defines the XML structure Signal
 *
 */
public class Signal {

	private String m_sName = "";
	private String m_sIOMode = "";

	/**
	 * The IO mode keeps its "" default, so addNode will omit the IOMode attribute for a signal
	 * built this way.
	 */
	public Signal(String name) {
		this.m_sName = name;
	}

	public Signal(String name, String sIOMode) {
		this.m_sName = name;
		this.m_sIOMode = sIOMode;
	}

	/**
	 * default copy constructor
	 * @param signal a signal to duplicate
	 */
	public Signal(Signal signal) {
		m_sName = signal.m_sName;
		m_sIOMode = signal.m_sIOMode;
	}
	public Signal(Node node) {

		NamedNodeMap nodeMap = node.getAttributes();

		if (nodeMap.getNamedItem("Name") != null) {

			this.m_sName = nodeMap.getNamedItem("Name").getNodeValue();
		}

		// When Name is missing or empty, any IOMode attribute is ignored and the mode stays "".
		if (!this.m_sName.isEmpty()) {

			if (nodeMap.getNamedItem("IOMode") != null)
				this.m_sIOMode = nodeMap.getNamedItem("IOMode").getNodeValue();
		}

	}

	public void setName(String sName) {

		this.m_sName = sName;
	}

	public String getName() {

		return this.m_sName;
	}

	public void setIOMode(String sIOMode) {

		this.m_sIOMode = sIOMode;
	}

	public String getIOMode() {

		return this.m_sIOMode;
	}

	/**
	 * This function creates the element describing this signal
	 *
	 * @param document
	 *            Document node
	 * @return the created element
	 */
	public Node addNode(Document document) {

		Element nodeElement = document.createElement("Signal");
		nodeElement.setAttribute("Name", this.m_sName);

		// An empty mode writes no attribute, so reading the element back through the Node
		// constructor gives "" again and the round trip keeps the two signals equal.
		if (!this.m_sIOMode.isEmpty()) {
			nodeElement.setAttribute("IOMode", this.m_sIOMode);
		}

		return nodeElement;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Signal other = (Signal) obj;
		if (!this.m_sName.equals(other.m_sName))
			return false;
		if (!this.m_sIOMode.equals(other.m_sIOMode))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int iPrime = 31;
		int iResult = 1;
		// Uses the same two fields as equals, so signals that are equal always hash alike.
		iResult = iPrime * iResult + ((this.m_sName == null) ? 0 : this.m_sName.hashCode());
		iResult = iPrime * iResult + ((this.m_sIOMode == null) ? 0 : this.m_sIOMode.hashCode());
		return iResult;
	}
 
}
