/*
 * Holds one config-file name that is set directly, copied from another instance, or read from a
 * DOM node's Name attribute. addNode writes the name back out as a ConfigFile element, and
 * isCompliant accepts only a non-empty name.
 */
package com.st.ipmodeconfigmanager.engine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// corresponds to a file in IP Configs file
public class ConfigFile
{
	private String name;

	public ConfigFile(String name)
	{
		super();
		this.name = "";
		this.name = name;
	}

	public ConfigFile(ConfigFile configfile)
	{
		super();
		this.name = "";
		this.name = configfile.name;
	}

	/**
	 * A node without a Name attribute leaves the name empty, so isCompliant returns false for it.
	 */
	public ConfigFile(Node node)
	{
		super();
		this.name = "";
		NamedNodeMap nodeMap = node.getAttributes();
        if (nodeMap.getNamedItem("Name") != null)
        {
            this.name = nodeMap.getNamedItem("Name").getNodeValue();
        }
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}



	public boolean isCompliant()
	{
		return (this.name.isEmpty() ? false : true);
	}

	/**
	 * The element is only created by doc, not appended; the caller must insert the returned node
	 * where it belongs.
	 */
	public Node addNode(Document doc)
	{
		Element elementNode = doc.createElement("ConfigFile");

		elementNode.setAttribute("Name", this.name);

		return elementNode;
	}

}
