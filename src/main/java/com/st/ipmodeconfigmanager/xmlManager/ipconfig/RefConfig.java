package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import com.st.ipmodeconfigmanager.engine.ConfigFile;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The RefConfig element of the IP Configs file: the configuration of one RefMode (same name),
 * as the list of the RefConfigFiles it uses.
 */
public class RefConfig {

	private String mName = "";

	private List<ConfigFile> mConfigFiles = new ArrayList<>();

	public RefConfig(String name) {
		mName = name;
	}

	public RefConfig(Node node) {
		NamedNodeMap nodeMap = node.getAttributes();

		if (nodeMap.getNamedItem("Name") != null)
			mName = nodeMap.getNamedItem("Name").getNodeValue();

		NodeList subNodeList = node.getChildNodes();
		// Only ConfigFile children are read. Text, whitespace and other elements are skipped, and
		// non-compliant ConfigFiles are dropped.
		for (int count = 0; count < subNodeList.getLength(); count++) {
			Node subNode = subNodeList.item(count);
			if (subNode.getNodeName().equals("ConfigFile")) {
				ConfigFile configFile = new ConfigFile(subNode);
				// Unlike addConfigFile, this does not reject a second ConfigFile of the same name.
				// getConfigFile then returns the first one.
				if (configFile.isCompliant())
					mConfigFiles.add(configFile);
			}
		}
	}

	public String getName() {
		return mName;
	}

	public boolean isCompliant() {
		return !mName.isEmpty();
	}

	public List<ConfigFile> getListOfConfigFile() {
		// This is the live list, so changes made through it go into this RefConfig.
		return mConfigFiles;
	}

	/**
	 * @return the ConfigFile of that name, or null
	 */
	public ConfigFile getConfigFile(String name) {
		for (ConfigFile configFile : mConfigFiles) {
			if (configFile.getName().equals(name))
				return configFile;
		}
		return null;
	}

	/**
	 * Add a ConfigFile of that name, unless there is one already.
	 */
	public boolean addConfigFile(String name) {
		return addConfigFile(new ConfigFile(name));
	}

	/**
	 * Add the ConfigFile, unless there is one of that name already.
	 */
	public boolean addConfigFile(ConfigFile configFile) {
		// Names are compared exactly, case included.
		if (getConfigFile(configFile.getName()) != null)
			return false;
		return mConfigFiles.add(configFile);
	}

	public void removeConfigFile(String name) {
		// With no match this is remove(null), which changes nothing.
		mConfigFiles.remove(getConfigFile(name));
	}

	public Node addNode(Document document) {
		Element elementNode = document.createElement("RefConfig");
		// Name is written even when it is empty.
		elementNode.setAttribute("Name", mName);
		for (ConfigFile configFile : mConfigFiles) {
			elementNode.appendChild(configFile.addNode(document));
		}
		return elementNode;
	}
}
