/*
 * Stand-in for the STM32CubeMX set of migration rules read from a compatibility file.
 */
package com.st.microxplorer.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of a compatibility file, in file order.
 */
public class ApplicableRules {

	private final List<Rule> rules = new ArrayList<>();

	/** @return the rules (can be modified) */
	public List<Rule> getlistofRules() {
		return rules;
	}
}
