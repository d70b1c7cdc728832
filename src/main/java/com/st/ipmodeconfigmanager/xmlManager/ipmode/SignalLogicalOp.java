/*
 * Models a named logical operator, "AND" by default, over an ordered list of Signal entries. It is
 * read from a DOM element's Signal children and written back by addNode as a "SignalLogicalOp"
 * element with one child per entry, in list order. The copy constructor duplicates each signal.
 * equals treats the signals as a multiset, ignoring order, and hashCode uses only the set of
 * distinct signals, so both ignore ordering.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * This class defines the XML structure SignalLogicalOp
 *
 */
public class SignalLogicalOp {

	private String m_sName = "";
	/**
	 * Keeps insertion order and allows duplicates; addNode emits children in this order.
	 */
	private List<Signal> signalList = new ArrayList<>();

	public SignalLogicalOp(String name) {
		this.m_sName = name;
	}

	/**
	 * default constructor, the operator name is "AND" and the signal list is empty
	 */
	public SignalLogicalOp() {
		this.m_sName = "AND";
	}
	/**
	 * default copy constructor
	 * @param signalLogicalOp the item to duplicate
	 */
	public SignalLogicalOp(SignalLogicalOp signalLogicalOp) {
		this.m_sName = signalLogicalOp.m_sName;
		signalList.clear();
		for (Signal signal : signalLogicalOp.signalList) {
			// Each signal is copied, so later setName or setIOMode calls on one operator's signals
			// never reach the other's.
			this.signalList.add(new Signal(signal));
		}
	}
	public SignalLogicalOp(Node node) {

		NamedNodeMap nodeMap = node.getAttributes();

		if (nodeMap.getNamedItem("Name") != null) {

			this.m_sName = nodeMap.getNamedItem("Name").getNodeValue();
		}

		// Child signals are read only when a non-empty Name was found; otherwise the list stays
		// empty.
		if (!this.m_sName.isEmpty()) {

			NodeList subNodeList = node.getChildNodes();

			for (int count = 0; count < subNodeList.getLength(); count++) {

				Node subNode = subNodeList.item(count);
				String subNodeName = subNode.getNodeName();

				// Only children whose node name is exactly "Signal" are kept, so whitespace text
				// nodes and other elements are skipped.
				if (subNodeName.equals("Signal")) {

					Signal signal = new Signal(subNode);
					signalList.add(signal);
				}
			}
		}
	}

	public void setName(String name) {

		this.m_sName = name;
	}

	public String getName() {

		return this.m_sName;
	}

	/**
	 * This function creates the element describing this operator with its signals
	 * 
	 * @param document
	 *            Document node
	 * @return the created node
	 */
	public Node addNode(Document document) {

		Element elementNode = document.createElement("SignalLogicalOp");
		elementNode.setAttribute("Name", this.m_sName);

		for (final Signal clSignal : signalList) {

			Node subNode = clSignal.addNode(document);
			elementNode.appendChild(subNode);
		}

		return elementNode;
	}

	@Override
	public boolean equals(Object obj) {
		boolean bEqual = false;
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SignalLogicalOp other = (SignalLogicalOp) obj;
		if (!this.m_sName.equals(other.m_sName))
			return false;
		// Equal sizes make the loop below sufficient: if every element of this list occurs as
		// often in the other, the lists hold the same multiset. For example, [A,B,A] equals
		// [A,A,B], but [A,A,B] against [A,B,B] fails because A occurs 2 times versus 1.
		if (this.signalList.size() != other.signalList.size())
			return false;

		final int size = this.signalList.size();

		for (int i = 0; i < size; i++) {
			final Signal signal = this.signalList.get(i);
			bEqual = Collections.frequency(this.signalList, signal) == Collections.frequency(other.signalList, signal);
			if (bEqual == false)
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int iPrime = 31;
		int iResult = 1;
		// A HashSet drops both order and repeat counts, so lists that equals accepts, such as
		// [A,B,A] and [A,A,B], give the same hash.
		iResult = iPrime * iResult + ((signalList == null) ? 0 : new HashSet<>(signalList).hashCode());
		iResult = iPrime * iResult + ((this.m_sName == null) ? 0 : this.m_sName.hashCode());
		return iResult;
	}

	public Signal getSignal(int index) throws Exception {
		// Valid indexes run from 0 to size minus 1; anything else, including any index on an empty
		// list, throws with the bad index in the message.
		if (index >= 0 && index < signalList.size()) {
			return signalList.get(index);
		} else {
			throw new Exception("Invalid index : " + index);
		}
	}

	public boolean addSignal(String name) {
		// The new signal has no IO mode. For this ArrayList the add result is always true.
		return this.signalList.add(new Signal(name));
	}
}
