package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A RefBspComponent element of the IP Configs file.
 * Its attributes and children are kept as read and written back unchanged.
 */
public class RefBspComponent {

	private Element mElement;

	public RefBspComponent(Node node) {
		// Deep clone, so later changes to the source tree do not reach this component.
		mElement = (Element) node.cloneNode(true);
	}

	public boolean isCompliant() {
		// An empty element with no attributes and no children is dropped.
		return mElement.hasAttributes() || mElement.hasChildNodes();
	}

	public Node addNode(Document document) {
		return document.importNode(mElement, true);
	}
}
