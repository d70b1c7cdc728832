package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * This class defines the XML structure RefSignal: the declaration of a signal of the IP
 *
 */
public class RefSignal extends Signal {

	public RefSignal(Node node) {
		super(node);
	}

	/**
	 * This function creates the element describing this signal declaration
	 *
	 * @param document
	 *            Document node
	 * @return the created element
	 */
	@Override
	public Node addNode(Document document) {

		Element nodeElement = document.createElement("RefSignal");
		nodeElement.setAttribute("Name", getName());

		// The IOMode attribute is written only when the mode is non-empty, so a signal without a
		// mode gets an element with just its Name.
		if (!getIOMode().isEmpty()) {
			nodeElement.setAttribute("IOMode", getIOMode());
		}

		return nodeElement;
	}
}
