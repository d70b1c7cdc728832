/*
 * Holds one reference configuration entry that is read from, or written to, a RefConfigFile XML
 * element. The node constructor reads the attributes and the child File and Argument elements,
 * keeping only children whose own compliance check passes. addNode writes the same attribute names
 * and children back into a DOM document, leaving out empty optional attributes. The file name,
 * category and version live only in memory; this class never reads them from XML or writes them to
 * it.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RefConfigFile {

	/**
	 * Defaults to empty so that the isEmpty checks in the node constructor and addNode never meet
	 * null for an attribute that was never set.
	 */
	private String mName = "";

	private String mDescription = "";

	private String mTemplate = "";

	private String mFileName = "";

	/**
	 * Stays null when the XML holds no compliant File child, and addNode then writes no File
	 * element.
	 */
	private Files mFile;

	private String mVersion = "";

	private List<Argument> mArguments = new ArrayList<>();

	/**
	 * Only the node constructor clears this, and only when Name is missing or empty.
	 */
	private boolean mCompliant = true;

	private String mDestinationFolder = "";

	private String mCategory = "";

	private boolean mbAdded = false;

	public RefConfigFile(String name, String template, String file, String category,
			List<Argument> arguments) {
		mName = name;
		mTemplate = template;
		// The category goes into the Files object, not into mCategory, so getFileCategory still
		// returns an empty string after this constructor.
		mFile = new Files(file, category);
		// The caller's list object itself is kept, so later addArgument calls add to that same
		// list.
		mArguments = arguments;
	}

	public RefConfigFile(Node node) {
		NamedNodeMap nodeMap = node.getAttributes();

		if (nodeMap.getNamedItem("Name") != null)
			mName = nodeMap.getNamedItem("Name").getNodeValue();

		// Without a name, no other attribute or child is read, and the entry is marked not
		// compliant.
		if (!mName.isEmpty()) {
			if (nodeMap.getNamedItem("Description") != null)
				mDescription = nodeMap.getNamedItem("Description").getNodeValue();
	
			if (nodeMap.getNamedItem("destinationFolder") != null)
				mDestinationFolder = nodeMap.getNamedItem("destinationFolder").getNodeValue();
	
			if (nodeMap.getNamedItem("Template") != null)
				mTemplate = nodeMap.getNamedItem("Template").getNodeValue();
	
			if (nodeMap.getNamedItem("Added") != null)
				mbAdded = Boolean.parseBoolean(nodeMap.getNamedItem("Added").getNodeValue());
	
			// The file and the arguments
			NodeList subNodeList = node.getChildNodes();
			for (int count = 0; count < subNodeList.getLength(); count++) {
				Node subNode = subNodeList.item(count);
				String subNodeName = subNode.getNodeName();
				// When several compliant File children appear, each replaces the previous one, so
				// the last one is kept.
				if (subNodeName.equals("File")) {
					Files filenode = new Files(subNode);
					if (filenode.isCompliant())
						mFile = filenode;
				}
	
				if (subNodeName.equals("Argument")) {
					Argument argumentnode = new Argument(subNode);
					// Arguments that are not compliant are dropped without notice, and duplicates
					// are kept here, unlike in addArgument.
					if (argumentnode.isCompliant())
						mArguments.add(argumentnode);
				}
			}
		} 
		else{
			mCompliant = false;
		}
	}

	public String getName() {
		return mName;
	}

	public String getTemplate() {
		return mTemplate;
	}

	public void setTemplate(String template) {
		mTemplate = template;
	}

	public Files getFile() {
		return mFile;
	}

	public void setFileName(String fileName) {
		if (fileName != null)
			mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public String getFileCategory() {
		return mCategory;
	}

	public List<Argument> getArguments() {
		return mArguments;
	}

	public void setName(String name) {
		mName = name;
	}

	public Argument getArgument(int index) {
		Argument argument = null;
		// Indexes at or past the size return null; for example, index 2 with two arguments gives
		// null.
		if (index < mArguments.size()) {
			argument = mArguments.get(index);
		}
		return argument;
	}

	public void addArgument(Argument argument) {
		// Uses List.contains, so an argument equal to one already in the list is not added again.
		if (!mArguments.contains(argument)) {
			mArguments.add(argument);
		}
	}

	public String getDestinationFolder() {
		return mDestinationFolder;
	}

	public void setDestinationFolder(String destinationFolder) {
		mDestinationFolder = destinationFolder;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	public boolean isAdded() {
		return mbAdded;
	}

	public void setAdded(boolean added) {
		mbAdded = added;
	}

	public Node addNode(Document document) {
	
		Element elementNode = document.createElement("RefConfigFile");
		// Name is always written, even when it is empty.
		elementNode.setAttribute("Name", mName);
	
		if (!mTemplate.isEmpty()) {
			elementNode.setAttribute("Template", mTemplate);
		}
	
		if (!mDescription.isEmpty()) {
			elementNode.setAttribute("Description", mDescription);
		}
		
		if (!mDestinationFolder.isEmpty()) {
			elementNode.setAttribute("destinationFolder", mDestinationFolder);
		}
		
		// Added is written only when true, because a missing attribute reads back as false in the
		// node constructor.
		if (isAdded()) {
			elementNode.setAttribute("Added", Boolean.toString(isAdded()));
		}
	
		Node subNode;
		if (mFile != null) {
			subNode = mFile.addNode(document);
			elementNode.appendChild(subNode);
		}
	
		// The arguments
		if ((mArguments != null) && (!mArguments.isEmpty())) {
			for (Argument argument : getArguments()) {
				subNode = argument.addNode(document);
				elementNode.appendChild(subNode);
			}
		}
	
		return elementNode;
	}

	public boolean isCompliant() {
		return mCompliant;
	}

	boolean isSpecificTemplate() {
		boolean result = false;
		// Any non-empty template string counts as specific.
		if (!mTemplate.isEmpty()) {
			result = true;
		}
		return result;
	}

	@Override
	public String toString() {
		return "RefConfigFile [name = " + mName + ", description = " + mDescription + ", template = "
				+ mTemplate + ", fileName = " + mFileName + ", file = " + mFile + ", version = "
				+ mVersion + ", arguments = " + mArguments + "]";
	}
}
