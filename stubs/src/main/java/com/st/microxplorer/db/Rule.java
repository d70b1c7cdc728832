/*
 * Stand-in for the STM32CubeMX migration rule: a rewrite of the .ioc properties of an IP.
 */
package com.st.microxplorer.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Rewrites the properties whose key matches a pattern: key and value go through
 * {@code replaceAll(matcherPattern, matchToPattern)}, the value piece by piece when a separator is given.
 */
public class Rule {

	private static final Logger LOGGER = Logger.getLogger(Rule.class);

	/** Separator meaning "rewrite the value as a whole" */
	public static final String NO_SEPARATOR = "__No_Separator";

	private final String mxDbVersion;
	private final String matcherOnKey;
	private final String matcherPattern;
	private final String matchToPattern;
	private final String separatorOnValue;
	private final String parserCondition;
	private String ruleName = "";

	/**
	 * @param mxDbVersion database version the rule comes with
	 * @param matcherOnKey regular expression the whole key must match
	 * @param matcherPattern regular expression replaced in the key and in the value
	 * @param matchToPattern its replacement ($1, $2... for the groups)
	 * @param separatorOnValue separator of the value pieces, or {@link #NO_SEPARATOR}
	 * @param parserCondition condition of the rule, null when there is none
	 */
	public Rule(String mxDbVersion, String matcherOnKey, String matcherPattern, String matchToPattern,
			String separatorOnValue, String parserCondition) {
		this.mxDbVersion = mxDbVersion;
		this.matcherOnKey = matcherOnKey;
		this.matcherPattern = matcherPattern;
		this.matchToPattern = matchToPattern;
		this.separatorOnValue = separatorOnValue;
		this.parserCondition = parserCondition;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/** @return the condition of the rule, null when there is none */
	public String getParserCondition() {
		return parserCondition;
	}

	/**
	 * Rewrites, in place, the key and the value of every property whose key matches.
	 *
	 * @param properties the .ioc properties
	 */
	public void applyCompatibilityRules(Properties properties) {
		Map<String, String> rewritten = new HashMap<>();
		for (String key : properties.stringPropertyNames()) {
			if (key.matches(matcherOnKey)) {
				rewritten.put(key, properties.getProperty(key));
			}
		}
		for (String key : rewritten.keySet()) {
			properties.remove(key);
		}
		for (Map.Entry<String, String> entry : rewritten.entrySet()) {
			properties.setProperty(entry.getKey().replaceAll(matcherPattern, matchToPattern),
					rewriteValue(entry.getValue()));
		}
		LOGGER.debug("Rule " + ruleName + " (DB " + mxDbVersion + "): " + rewritten.size() + " properties");
	}

	private String rewriteValue(String value) {
		if (separatorOnValue.isEmpty() || NO_SEPARATOR.equals(separatorOnValue)) {
			return value.replaceAll(matcherPattern, matchToPattern);
		}
		List<String> pieces = new ArrayList<>();
		for (String piece : value.split(Pattern.quote(separatorOnValue), -1)) {
			pieces.add(piece.replaceAll(matcherPattern, matchToPattern));
		}
		return String.join(separatorOnValue, pieces);
	}
}
