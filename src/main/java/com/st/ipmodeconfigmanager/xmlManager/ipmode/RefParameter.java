/*
 * Holds one parameter definition, read from the attributes of a RefParameter element and from its
 * PossibleValue and Description children, and written back by addNode. When the element has no
 * Name, reading stops there and the object is marked non-compliant. The copy constructors rebuild
 * the possible-value list but keep the same File reference. equals and hashCode look only at the
 * name and the comment.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import com.st.ipmodeconfigmanager.engine.File;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The RefParameter element of an IP Modes file: the definition of a parameter of the IP
 * (type, default value, limits, display information) with its possible values.
 */
public class RefParameter {

	/**
	 * Every text field defaults to "", so a missing attribute reads as empty and addNode omits it.
	 */
	private String m_sName = "";
	private String m_sComment = "";
	private String m_sType = "";
	private String m_sDefaultValue = "";
	private String m_sGroup = "";
	private String m_sTabName = "";
	private String m_sParameterDescription = "";
	private String m_sMinValue = "";
	private String m_sMaxValue = "";
	private String m_sArraySize = "";
	private String m_sSeparator = "";
	private String m_sArrayTypeElement = "";
	private boolean m_bVisible = true;
	/** true when added by the pack configurator */
	private boolean m_bAdded = false;
	/**
	 * Becomes false only when the Node constructor finds no Name.
	 */
	private boolean m_bCompliant = true;
	/** the config file the parameter is an argument of (editor only, not saved) */
	private File m_File = null;
	/**
	 * Kept in document order and written back in that order.
	 */
	private List<PossibleValue> m_PossibleValueList = new ArrayList<PossibleValue>();

	/**
	 * All other fields keep their defaults, and the possible-value list starts empty.
	 */
	public RefParameter(String name, String comment, String type, File file) {
		m_sName = name;
		m_sComment = comment;
		m_sType = type;
		m_File = file;
	}

	/**
	 * default copy constructor
	 * @param refParameter a RefParameter to duplicate
	 */
	public RefParameter(RefParameter refParameter) {
		// Keeps the source's added flag.
		this(refParameter, refParameter.m_bAdded);
	}

	/**
	 * copy constructor
	 * @param refParameter a RefParameter to duplicate
	 * @param added true if the copy is added by the pack configurator
	 */
	public RefParameter(RefParameter refParameter, boolean added) {
		m_sName = refParameter.m_sName;
		m_sComment = refParameter.m_sComment;
		m_sType = refParameter.m_sType;
		m_sDefaultValue = refParameter.m_sDefaultValue;
		m_sGroup = refParameter.m_sGroup;
		m_sTabName = refParameter.m_sTabName;
		m_sParameterDescription = refParameter.m_sParameterDescription;
		m_sMinValue = refParameter.m_sMinValue;
		m_sMaxValue = refParameter.m_sMaxValue;
		m_sArraySize = refParameter.m_sArraySize;
		m_sSeparator = refParameter.m_sSeparator;
		m_sArrayTypeElement = refParameter.m_sArrayTypeElement;
		m_bVisible = refParameter.m_bVisible;
		m_bCompliant = refParameter.m_bCompliant;
		// The same File object is shared with the source, not duplicated.
		m_File = refParameter.m_File;
		m_bAdded = added;
		for (PossibleValue possibleValue : refParameter.m_PossibleValueList) {
			// Each value goes through PossibleValue's copy constructor into a new list, so adding
			// to or removing from one list leaves the other unchanged.
			m_PossibleValueList.add(new PossibleValue(possibleValue));
		}
	}

	public RefParameter(Node node) {
		NamedNodeMap nodeMap = node.getAttributes();

		m_sName = getAttribute(nodeMap, "Name");
		// Every other field keeps its default, and callers can filter on isCompliant.
		if (m_sName.isEmpty()) {
			m_bCompliant = false;
			return;
		}
		m_sComment = getAttribute(nodeMap, "Comment");
		m_sType = getAttribute(nodeMap, "Type");
		m_sDefaultValue = getAttribute(nodeMap, "DefaultValue");
		m_sGroup = getAttribute(nodeMap, "Group");
		m_sTabName = getAttribute(nodeMap, "TabName");
		m_sMinValue = getAttribute(nodeMap, "Min");
		m_sMaxValue = getAttribute(nodeMap, "Max");
		m_sArraySize = getAttribute(nodeMap, "ArraySize");
		m_sSeparator = getAttribute(nodeMap, "Separator");
		m_sArrayTypeElement = getAttribute(nodeMap, "ArrayTypeElement");
		// Hidden only for "false" in any case, such as "FALSE"; a missing attribute reads as ""
		// and leaves the parameter visible.
		m_bVisible = !getAttribute(nodeMap, "Visible").equalsIgnoreCase("false");
		// parseBoolean gives true only for "true" ignoring case, so a missing attribute gives
		// false.
		m_bAdded = Boolean.parseBoolean(getAttribute(nodeMap, "Added"));

		NodeList subNodeList = node.getChildNodes();
		for (int count = 0; count < subNodeList.getLength(); count++) {
			Node subNode = subNodeList.item(count);
			// Text nodes and other children fall through to default and are ignored; if there are
			// several Description children, the last one wins.
			switch (subNode.getNodeName()) {
				case "PossibleValue":
					PossibleValue possibleValue = new PossibleValue(subNode);
					// Non-compliant possible values are dropped.
					if (possibleValue.isCompliant()) {
						m_PossibleValueList.add(possibleValue);
					}
					break;
				case "Description":
					m_sParameterDescription = subNode.getTextContent();
					break;
				default:
					break;
			}
		}
	}

	private static String getAttribute(NamedNodeMap nodeMap, String name) {
		Node attribute = nodeMap.getNamedItem(name);
		// A missing attribute becomes "", never null.
		return (attribute == null) ? "" : attribute.getNodeValue();
	}

	/**
	 * Default comment (display text) of a value: the value with its underscores as spaces.
	 */
	public static String makeComment(String value) {
		// For example, "LOW_POWER_" becomes "LOW POWER ", and trim then removes the trailing space
		// to give "LOW POWER".
		return value.replace('_', ' ').trim();
	}

	/**
	 * @return a Parameter of the same name, added by the pack configurator, that references this RefParameter
	 */
	public Parameter createParameter() {
		Parameter parameter = new Parameter(m_sName, true);
		parameter.addRefParameter(this);
		return parameter;
	}

	public boolean isCompliant() {
		return m_bCompliant;
	}

	public String getName() {
		return m_sName;
	}

	public String getComment() {
		return m_sComment;
	}

	public void setComment(String comment) {
		m_sComment = comment;
	}

	public String getType() {
		return m_sType;
	}

	public String getDefaultValue() {
		return m_sDefaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		m_sDefaultValue = defaultValue;
	}

	public String getGroup() {
		return m_sGroup;
	}

	public void setGroup(String group) {
		m_sGroup = group;
	}

	public String getTabName() {
		return m_sTabName;
	}

	public void setTabName(String tabName) {
		m_sTabName = tabName;
	}

	public String getParameterDescription() {
		return m_sParameterDescription;
	}

	public void setParameterDescription(String parameterDescription) {
		m_sParameterDescription = parameterDescription;
	}

	public boolean isVisible() {
		return m_bVisible;
	}

	public void setVisible(boolean visible) {
		m_bVisible = visible;
	}

	public void setFile(File file) {
		m_File = file;
	}

	public String getMinValue() {
		return m_sMinValue;
	}

	public void setMinValue(String minValue) {
		m_sMinValue = minValue;
	}

	public String getMaxValue() {
		return m_sMaxValue;
	}

	public void setMaxValue(String maxValue) {
		m_sMaxValue = maxValue;
	}

	public String getArraySize() {
		return m_sArraySize;
	}

	public void setArraySize(String arraySize) {
		m_sArraySize = arraySize;
	}

	public String getSeparator() {
		return m_sSeparator;
	}

	public void setSeparator(String separator) {
		m_sSeparator = separator;
	}

	public String getArrayTypeElement() {
		return m_sArrayTypeElement;
	}

	public void setArrayTypeElement(String arrayTypeElement) {
		m_sArrayTypeElement = arrayTypeElement;
	}

	public List<PossibleValue> getPossibleValueList() {
		return m_PossibleValueList;
	}

	/**
	 * @return the possible values (never null, can be modified)
	 */
	public List<PossibleValue> getPossibleValues() {
		// Returns the same list as getPossibleValueList, so changes made through either one show
		// up in addNode output.
		return m_PossibleValueList;
	}

	public boolean isAdded() {
		return m_bAdded;
	}

	/**
	 * This function creates the element describing this RefParameter
	 *
	 * @param document
	 *            Document node
	 * @return the created element
	 */
	public Node addNode(Document document) {
		Element elementNode = document.createElement("RefParameter");
		// Name and Comment are always written, even when empty, unlike the attributes below, which
		// setAttribute skips when empty.
		elementNode.setAttribute("Name", m_sName);
		elementNode.setAttribute("Comment", m_sComment);
		setAttribute(elementNode, "Type", m_sType);
		setAttribute(elementNode, "DefaultValue", m_sDefaultValue);
		setAttribute(elementNode, "Group", m_sGroup);
		setAttribute(elementNode, "TabName", m_sTabName);
		setAttribute(elementNode, "Min", m_sMinValue);
		setAttribute(elementNode, "Max", m_sMaxValue);
		setAttribute(elementNode, "ArraySize", m_sArraySize);
		setAttribute(elementNode, "Separator", m_sSeparator);
		setAttribute(elementNode, "ArrayTypeElement", m_sArrayTypeElement);
		// Visible and Added are written only when they differ from their defaults, so reading the
		// element back restores the same flags.
		if (!m_bVisible) {
			elementNode.setAttribute("Visible", "false");
		}
		if (m_bAdded) {
			elementNode.setAttribute("Added", "true");
		}
		// Possible values come before the Description child, and the Description is written only
		// when non-empty.
		for (PossibleValue possibleValue : m_PossibleValueList) {
			elementNode.appendChild(possibleValue.addNode(document));
		}
		if (!m_sParameterDescription.isEmpty()) {
			Element description = document.createElement("Description");
			description.setTextContent(m_sParameterDescription);
			elementNode.appendChild(description);
		}
		return elementNode;
	}

	private static void setAttribute(Element element, String name, String value) {
		// Null or empty values produce no attribute at all.
		if (value != null && !value.isEmpty()) {
			element.setAttribute(name, value);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RefParameter other = (RefParameter) obj;
		// Only name and comment count, so two parameters that differ in type, defaults or possible
		// values are still equal.
		return m_sName.equals(other.m_sName) && m_sComment.equals(other.m_sComment);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals; for example, an empty name and comment give 31 * (31
		// * 1 + 0) + 0 = 961.
		final int iPrime = 31;
		int iResult = 1;
		iResult = iPrime * iResult + ((m_sName == null) ? 0 : m_sName.hashCode());
		iResult = iPrime * iResult + ((m_sComment == null) ? 0 : m_sComment.hashCode());
		return iResult;
	}
}
