/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader: one <component> of a .pdsc file.
 */
package com.st.components.pdscmanager.xml.components;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.LibraryFile;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A software component. A component of a bundle carries the bundle's Cbundle, Cclass, Cversion and Cvendor.
 */
public class Component {

	private String cVendor = "";
	private String cBundle = "";
	private String cClass;
	private String cGroup;
	private String cSub = "";
	private String cVariant = "";
	private boolean defaultVariant;
	private String cVersion;
	private String cApiVersion = "";
	private String condition = "";
	private String description = "";
	private int maxInstances = 1;
	private final List<String> rteComponentsH = new ArrayList<>();
	private List<LibraryFile> filesList = new ArrayList<>();

	public Component(String cClass, String cGroup, String cVersion) {
		this.cClass = cClass;
		this.cGroup = cGroup;
		this.cVersion = cVersion;
	}

	/**
	 * @param element the component element
	 * @param bundle the bundle element holding it, null if none
	 */
	public Component(Element element, Element bundle) {
		Element holder = bundle == null ? element : bundle;
		cVendor = holder.getAttribute("Cvendor");
		cClass = holder.getAttribute("Cclass");
		cVersion = holder.getAttribute("Cversion");
		if (bundle != null) {
			cBundle = bundle.getAttribute("Cbundle");
		}
		cGroup = element.getAttribute("Cgroup");
		cSub = element.getAttribute("Csub");
		cVariant = element.getAttribute("Cvariant");
		defaultVariant = Boolean.parseBoolean(element.getAttribute("isDefaultVariant"));
		cApiVersion = element.getAttribute("Capiversion");
		condition = element.getAttribute("condition");
		description = PdscPackages.text(element, "description");
		if (!element.getAttribute("maxInstances").isEmpty()) {
			maxInstances = Integer.parseInt(element.getAttribute("maxInstances"));
		}
		for (String line : PdscPackages.text(element, "RTE_Components_h").split("\\R")) {
			if (!line.trim().isEmpty()) {
				rteComponentsH.add(line.trim());
			}
		}
		for (Element file : PdscPackages.children(PdscPackages.child(element, "files"), "file")) {
			filesList.add(new LibraryFile(file));
		}
	}

	/**
	 * @return true if the other component has the same vendor, class, group and version
	 */
	public boolean isMatching(Component other) {
		return cVendor.equals(other.cVendor) && cClass.equals(other.cClass) && cGroup.equals(other.cGroup)
				&& cVersion.equals(other.cVersion);
	}

	public String getCVendor() {
		return cVendor;
	}

	public void setCVendor(String cVendor) {
		this.cVendor = cVendor;
	}

	public String getCBundle() {
		return cBundle;
	}

	public String getCClass() {
		return cClass;
	}

	public String getCGroup() {
		return cGroup;
	}

	public String getCSub() {
		return cSub;
	}

	public String getCVariant() {
		return cVariant;
	}

	public boolean isDefaultVariant() {
		return defaultVariant;
	}

	public String getCVersion() {
		return cVersion;
	}

	public String getCApiVersion() {
		return cApiVersion;
	}

	/** @return the id of the component's condition, "" if none */
	public String getCondition() {
		return condition;
	}

	public String getDescription() {
		return description;
	}

	public int getMaxInstances() {
		return maxInstances;
	}

	/** @return the lines the component adds to RTE_Components.h */
	public List<String> getRteComponentsH() {
		return rteComponentsH;
	}

	public List<LibraryFile> getFilesList() {
		return filesList;
	}

	public void setFilesList(List<LibraryFile> filesList) {
		this.filesList = filesList;
	}
}
