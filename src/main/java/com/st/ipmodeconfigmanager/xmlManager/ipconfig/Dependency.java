/*
 * Keeps a deep copy of a DOM element so it can be written into another document unchanged, with
 * equality decided by DOM node equality.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Dependency element of a PossibleValue.
 * Its attributes and children are kept as read and written back unchanged.
 */
public class Dependency {

	private Element mElement;

	public Dependency(Dependency dependency) {
		// A deep clone, so later changes to either element do not reach the other.
		mElement = (Element) dependency.mElement.cloneNode(true);
	}

	public Dependency(Node node) {
		mElement = (Element) node.cloneNode(true);
	}

	public boolean isCompliant() {
		// Any attribute or child node is enough to keep it.
		return mElement.hasAttributes() || mElement.hasChildNodes();
	}

	public Node addNode(Document document) {
		return document.importNode(mElement, true);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return mElement.isEqualNode(((Dependency) obj).mElement);
	}

	@Override
	public int hashCode() {
		// Matches equals: nodes that isEqualNode accepts share their name, text content and
		// attribute count.
		return Objects.hash(mElement.getNodeName(), mElement.getTextContent(), mElement.getAttributes().getLength());
	}
}
