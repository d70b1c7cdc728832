/*
 * Stand-in for the STM32CubeMX reader of migration rules: a pack's CubeMX/compatibility.xml, written as
 * <Rules><Rule Name= DbVersion= MatcherOnKey= MatcherPattern= MatchToPattern= SeparatorOnValue= ParserCondition=/></Rules>
 * (ParserCondition optional).
 */
package com.st.microxplorer.db;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the rules of a compatibility file.
 */
public class RulesReader {

	private static final Logger LOGGER = Logger.getLogger(RulesReader.class);

	private final ApplicableRules rules = new ApplicableRules();

	/**
	 * @param path path of the compatibility file (no rule when it cannot be read)
	 */
	public RulesReader(String path) {
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getElementsByTagName("Rule");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				Rule rule = new Rule(node.getAttribute("DbVersion"), node.getAttribute("MatcherOnKey"),
						node.getAttribute("MatcherPattern"), node.getAttribute("MatchToPattern"),
						node.getAttribute("SeparatorOnValue"),
						node.hasAttribute("ParserCondition") ? node.getAttribute("ParserCondition") : null);
				rule.setRuleName(node.getAttribute("Name"));
				rules.getlistofRules().add(rule);
			}
		} catch (Exception e) {
			LOGGER.error("Cannot read the rules of " + path + ": " + e.getMessage());
		}
	}

	public ApplicableRules getRules() {
		return rules;
	}
}
