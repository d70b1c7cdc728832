package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represent a ST file BSP Dependency tag.
 *
 */
public class BspDependency {
	
	/**
	 * Initialization of BSP dependency for API
	 */
	private static final String API_DEFAULT_VALUE = "Unknown";
	
	/**
	 * Null unless a Condition child was read, setCondition was called, or the instance is a copy.
	 */
	private IpModeCondition condition;
	
	/**
	 * BspDependency attributes
	 */
	private String name;
	private String comment;
	private String bspIpName;
	private String bspModeName;
	private String api;
	private String apiVersion;
	private String component;
	private String description;
	private String groupName;
	private String semaphore;
	
	private boolean compliant;

	/**
	 * All fields are reset before the setters run: Api starts as Unknown and the optional strings
	 * start empty.
	 */
	public BspDependency(String name, String comment, String bspIpName, String bspModeName) {
		condition = null;
		this.name = "";
		this.comment = "";
		this.bspIpName = "";
		this.bspModeName = "";
		this.api = API_DEFAULT_VALUE;
		this.apiVersion = "";
		this.component = "";
		this.description = "";
		this.groupName = "";
		this.semaphore = "";
		compliant = true;
		setName(name);
		setComment(comment);
		setBspIpName(bspIpName);
		setBspModeName(bspModeName);
		
		// Compliance needs all four mandatory values non-empty; a null argument throws
		// NullPointerException here.
		compliant = (!name.isEmpty() && !comment.isEmpty() && !bspIpName.isEmpty() && !bspModeName.isEmpty());
	}

	/**
	 * Copies every attribute and keeps the source's compliance flag instead of re-checking it. The
	 * condition is always replaced by a new IpModeCondition, so a copy never has a null condition,
	 * even when the source had none.
	 */
	public BspDependency(BspDependency bspDependency) {
		condition = null;
		name = "";
		comment = "";
		bspIpName = "";
		bspModeName = "";
		api = API_DEFAULT_VALUE;
		apiVersion = "";
		component = "";
		description = "";
		groupName = "";
		semaphore = "";
		compliant = true;
		setName(bspDependency.getName());
		setComment(bspDependency.getComment());
		setBspIpName(bspDependency.getBspIpName());
		setBspModeName(bspDependency.getBspModeName());
		setApi(bspDependency.getApi());
		setApiVersion(bspDependency.getApiVersion());
		setComponent(bspDependency.getComponent());
		setDescription(bspDependency.getDescription());
		setGroupName(bspDependency.getGroupName());
		setSemaphore(bspDependency.getSemaphore());
		setCondition(new IpModeCondition(bspDependency.getCondition()));
		compliant = bspDependency.compliant;
	}

	/**
	 * Instantiate class from XML
	 */
	public BspDependency(Node node) {
		condition = null;
		name = "";
		comment = "";
		bspIpName = "";
		bspModeName = "";
		api = API_DEFAULT_VALUE;
		apiVersion = "";
		component = "";
		description = "";
		groupName = "";
		semaphore = "";
		compliant = true;
		// Mandatory attributes are read first because they decide whether the rest is read at all.
		NamedNodeMap nodeMap = node.getAttributes();

		// Read mandatory attributes
		getBspDependencyRequiredAttributes(nodeMap);

		// Wrong definition of BspDependency (mandatory attributes are empty)
		if (getName().isEmpty() || getComment().isEmpty() || 
					getBspIpName().isEmpty() || getBspModeName().isEmpty()) {
			// A non-compliant node keeps the optional defaults (Api stays Unknown) and gets no
			// condition.
			compliant = false;
		} else {
			// Read optional attributes
			getBspDependencyOptionalAttributes(nodeMap);

			// Read childs elements
			getChildElements(node);
		}
	}

	/**
	 * Check if the BspDependency is compliant
	 */
	public boolean isCompliant() {
		return compliant;
	}

	/**
	 * Read bsp dependency required attributes
	 */
	private void getBspDependencyRequiredAttributes(NamedNodeMap nodeMap) {
		// Name
		if (nodeMap.getNamedItem("Name") != null)
			setName(nodeMap.getNamedItem("Name").getNodeValue());

		// Comment
		if (nodeMap.getNamedItem("Comment") != null)
			setComment(nodeMap.getNamedItem("Comment").getNodeValue());

		// BspIpName
		if (nodeMap.getNamedItem("BspIpName") != null)
			setBspIpName(nodeMap.getNamedItem("BspIpName").getNodeValue());

		// BspModeName
		if (nodeMap.getNamedItem("BspModeName") != null)
			setBspModeName(nodeMap.getNamedItem("BspModeName").getNodeValue());
	}

	/**
	 * Read bsp dependency optional attributes
	 */
	private void getBspDependencyOptionalAttributes(NamedNodeMap nodeMap) {
		// Api
		if (nodeMap.getNamedItem("Api") != null)
			setApi(nodeMap.getNamedItem("Api").getNodeValue());

		// ApiVersion
		if (nodeMap.getNamedItem("ApiVersion") != null)
			setApiVersion(nodeMap.getNamedItem("ApiVersion").getNodeValue());

		// Component
		if (nodeMap.getNamedItem("Component") != null)
			setComponent(nodeMap.getNamedItem("Component").getNodeValue());

		// Description
		if (nodeMap.getNamedItem("Description") != null)
			setDescription(nodeMap.getNamedItem("Description").getNodeValue());

		// GroupName
		if (nodeMap.getNamedItem("GroupName") != null)
			setGroupName(nodeMap.getNamedItem("GroupName").getNodeValue());

		// Semaphore
		if (nodeMap.getNamedItem("Semaphore") != null)
			setSemaphore(nodeMap.getNamedItem("Semaphore").getNodeValue());
	}

	/**
	 * Read BspDependency child elements
	 * @param node : the BspDependency
	 */
	private void getChildElements(Node node) {
		// Only Condition children are used; with several, each replaces the previous one, so the
		// last wins.
		NodeList subNodeList = node.getChildNodes();
		int subElementListSize = subNodeList.getLength();

		// Lists could be empty
		for (int elementCounter = 0; elementCounter < subElementListSize; elementCounter++) {
			Node subNode = subNodeList.item(elementCounter);
			String subNodeName = subNode.getNodeName();

			switch (subNodeName) {
			case "Condition":
				getConditionChildElement(subNode);
				break;
			default:
				// unused tags: nothing to do
			}
		}
	}

	/**
	 * Read condition element
	 */
	private void getConditionChildElement(Node node) {
		condition = new IpModeCondition(node);
	}

	/**
	 * Add the BspDependency to XML tree
	 * 
	 * @param document
	 *            : the XML document
	 */
	public Node addNode(Document document) {
		// BspDependency node in the current level (IPMode)
		Element elementNode = document.createElement("BspDependency");

		// Optional Attributes
		boolean isOptionalAttribute = true;

		// mandatory Attribute Name
		addElementAttribute(elementNode, "Name", getName(), !isOptionalAttribute);

		// mandatory Attribute Bsp ip name
		addElementAttribute(elementNode, "BspIpName", getBspIpName(), !isOptionalAttribute);

		// mandatory Attribute Bsp mode name
		addElementAttribute(elementNode, "BspModeName", getBspModeName(), !isOptionalAttribute);

		// mandatory Attribute Comment
		addElementAttribute(elementNode, "Comment", getComment(), !isOptionalAttribute);

		// Optional Attribute Api
		addElementAttribute(elementNode, "Api", getApi(), isOptionalAttribute);

		// Optional Attribute ApiVersion
		addElementAttribute(elementNode, "ApiVersion", getApiVersion(), isOptionalAttribute);

		// Optional Attribute Component
		addElementAttribute(elementNode, "Component", getComponent(), isOptionalAttribute);

		// Optional Attribute Description
		addElementAttribute(elementNode, "Description", getDescription(), isOptionalAttribute);

		// Optional Attribute GroupName
		addElementAttribute(elementNode, "GroupName", getGroupName(), isOptionalAttribute);

		// Optional Attribute Semaphore
		addElementAttribute(elementNode, "Semaphore", getSemaphore(), isOptionalAttribute);

		// The condition node
		if (condition != null) {
			// A copied dependency always reaches here, so it is written with a Condition child
			// even if its source had none.
			Node subNode = condition.addNode(document);
			elementNode.appendChild(subNode);
		}
		return elementNode;
	}

	/**
	 * Check if the object matches with parameters. 
	 * BspIpName and BspModeName are compared as well as name and comment.
	 * 
	 * @param name : the BspDependency name
	 * @param comment : the BspDependency comment
	 * @param bspIpName : the BspDependency BspIpName
	 * @param bspModeName : the BspDependency BspModeName
	 * @return return true if all fields match.
	 */
	public boolean isMatching(String name, String comment, String bspIpName, String bspModeName) {
		// Only the four mandatory fields take part; Api, version, component, description, group,
		// semaphore and condition are ignored. A null parameter gives false rather than an
		// exception.
		return (getName().equals(name) && getComment().equals(comment)
				&& getBspModeName().equals(bspModeName)
				&& getBspIpName().equals(bspIpName));
	}

	public boolean isMatching(BspDependency bspDependency) {
		return isMatching(bspDependency.getName(), bspDependency.getComment(), bspDependency.getBspIpName(), bspDependency.getBspModeName());
	}

	/**
	 * Add the attributeName/attributeValue in the elementNode. Mandatory attributes
	 * are always added, optional ones only if the value is not the default one.
	 * 
	 * @param elementNode
	 *            : the node containing the element
	 * @param attributeName
	 *            : the attribute name to add
	 * @param attributeValue
	 *            : the attribute value to add
	 * @param isOptional
	 *            : skip the attribute when its value is the default one
	 */
	private void addElementAttribute(Element elementNode, String attributeName, String attributeValue, boolean isOptional) {
		// Mandatory attributes are written even when empty; an empty mandatory value read back
		// makes the object non-compliant.
		if (!isOptional || !isDefaultAttributeValue(attributeName, attributeValue)) {
			elementNode.setAttribute(attributeName, attributeValue);
		}
	}

	/**
	 * Check if the value is defined as default one.
	 * 
	 * @param attributeName
	 *            : The attribute name
	 * @param attributeValue
	 *            : the value to compare
	 * @return true if the value is the default one.
	 */
	private boolean isDefaultAttributeValue(String attributeName, String attributeValue) {
		boolean isDefaultValue;

		// Names not listed here are never treated as default, so an optional attribute added to
		// addNode without a case would always be written.
		switch (attributeName) {
		case "Name" :
		case "BspIpName" :
		case "BspModeName" :
		case "Comment" :
		case "ApiVersion" :
		case "Component" :
		case "Description" :
		case "GroupName" :
		case "Semaphore" :
			// default is empty
			isDefaultValue = attributeValue.isEmpty();
			break;
		case "Api" :
			// default is Unknown
			isDefaultValue = attributeValue.equals(API_DEFAULT_VALUE);
			break;
		default:
			// unused tags: default is false
			isDefaultValue = false;
		}

		return isDefaultValue;
	}

	/**
	 * Getters
	 */
	public IpModeCondition getCondition() {
		return condition;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getBspIpName() {
		return bspIpName;
	}

	public String getBspModeName() {
		return bspModeName;
	}

	public String getApi() {
		return api;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getComponent() {
		return component;
	}

	public String getDescription() {
		return description;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getSemaphore() {
		return semaphore;
	}

	/**
	 * Setters
	 */
	public void setCondition(IpModeCondition ipModeCondition) {
		this.condition = ipModeCondition;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setBspIpName(String bspIpName) {
		this.bspIpName = bspIpName;
	}

	public void setBspModeName(String bspModeName) {
		this.bspModeName = bspModeName;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSemaphore(String semaphore) {
		this.semaphore = semaphore;
	}

}
