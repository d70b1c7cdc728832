/*
 * Stand-in for the STM32CubeMX CMSIS pack description reader (com.st.components.pdscmanager):
 * a DOM reader of one .pdsc file (CMSIS-Pack <package> root), with only the members the project calls.
 */
package com.st.components.pdscmanager.xml;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.pdscmanager.xml.common.Description;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.components.pdscmanager.xml.components.Bundle;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.requirements.Compiler;
import com.st.components.pdscmanager.xml.requirements.Language;
import com.st.components.pdscmanager.xml.requirements.Package;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One pack description: the content of a .pdsc file.
 */
public class PdscPackages {

	private static final Logger LOGGER = Logger.getLogger(PdscPackages.class);

	private Element root;

	/**
	 * Parses the file.
	 *
	 * @param path path of the .pdsc file
	 * @param option not used
	 * @return false when the file cannot be read or is not a pack description
	 */
	public boolean readFile(String path, int option) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			LOGGER.error("Cannot read the pdsc file " + path + ": " + e.getMessage());
			root = null;
		}
		return root != null && "package".equals(root.getNodeName());
	}

	/** @return true for the CMSIS-Pack schema versions 1.x */
	public boolean isSchemaVersionSupported() {
		return root.getAttribute("schemaVersion").startsWith("1.");
	}

	public String getPackVendor() {
		return text(root, "vendor");
	}

	public String getPackName() {
		return text(root, "name");
	}

	public String getPackDescription() {
		return text(root, "description");
	}

	public String getPackLicense() {
		return text(root, "license");
	}

	/** @return pack-wide device vendor restriction (attribute of the package element), "" if none */
	public String getPackDvendor() {
		return root.getAttribute("Dvendor");
	}

	/** @return pack-wide device name restriction (attribute of the package element), "" if none */
	public String getPackDname() {
		return root.getAttribute("Dname");
	}

	/** @return pack-wide core restriction (attribute of the package element), "" if none */
	public String getPackDcore() {
		return root.getAttribute("Dcore");
	}

	/** @return pack-wide compiler restriction (attribute of the package element), "" if none */
	public String getPackTcompiler() {
		return root.getAttribute("Tcompiler");
	}

	/** @return the newest release: the first one of the releases element */
	public Release getLatestRelease() {
		List<Element> releases = children(child(root, "releases"), "release");
		return releases.isEmpty() ? null : new Release(releases.get(0));
	}

	public String getLatestReleaseVersion() {
		Release release = getLatestRelease();
		return release == null ? "" : release.getVersion();
	}

	public List<String> getKeywordList() {
		List<String> keywords = new ArrayList<>();
		for (Element keyword : children(child(root, "keywords"), "keyword")) {
			keywords.add(keyword.getTextContent().trim());
		}
		return keywords;
	}

	public List<Api> getApiList() {
		List<Api> apis = new ArrayList<>();
		for (Element api : children(child(root, "apis"), "api")) {
			apis.add(new Api(api));
		}
		return apis;
	}

	public List<Bundle> getBundleList() {
		List<Bundle> bundles = new ArrayList<>();
		for (Element bundle : children(child(root, "components"), "bundle")) {
			bundles.add(new Bundle(bundle));
		}
		return bundles;
	}

	/**
	 * @param withBundles true to add the components of the bundles
	 * @return the components of the pack
	 */
	public List<Component> getComponentList(boolean withBundles) {
		List<Component> components = new ArrayList<>();
		for (Element component : children(child(root, "components"), "component")) {
			components.add(new Component(component, null));
		}
		if (withBundles) {
			for (Bundle bundle : getBundleList()) {
				components.addAll(bundle.getComponentList());
			}
		}
		return components;
	}

	public List<Condition> getConditionList() {
		List<Condition> conditions = new ArrayList<>();
		for (Element condition : children(child(root, "conditions"), "condition")) {
			conditions.add(new Condition(condition));
		}
		return conditions;
	}

	public List<Description> getTaxonomyDescriptionList() {
		List<Description> descriptions = new ArrayList<>();
		for (Element description : children(child(root, "taxonomy"), "description")) {
			descriptions.add(new Description(description));
		}
		return descriptions;
	}

	public List<Package> getRequiredPackagesList() {
		List<Package> packages = new ArrayList<>();
		for (Element pack : children(child(child(root, "requirements"), "packages"), "package")) {
			packages.add(new Package(pack));
		}
		return packages;
	}

	public List<Language> getRequiredLanguagesList() {
		List<Language> languages = new ArrayList<>();
		for (Element language : children(child(child(root, "requirements"), "languages"), "language")) {
			languages.add(new Language(language));
		}
		return languages;
	}

	public List<Compiler> getRequiredCompilersList() {
		List<Compiler> compilers = new ArrayList<>();
		for (Element compiler : children(child(child(root, "requirements"), "compilers"), "compiler")) {
			compilers.add(new Compiler(compiler));
		}
		return compilers;
	}

	/**
	 * @return the child elements of that name, empty when the parent is null
	 */
	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
					list.add((Element) node);
				}
			}
		}
		return list;
	}

	/**
	 * @return the first child element of that name, or null
	 */
	public static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the trimmed text of the first child element of that name, "" if none
	 */
	public static String text(Element parent, String name) {
		Element element = child(parent, name);
		return element == null ? "" : element.getTextContent().trim();
	}
}
