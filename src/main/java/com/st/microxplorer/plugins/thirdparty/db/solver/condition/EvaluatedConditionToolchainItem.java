/*
 * Holds the toolchain matchers of one test condition and is checked only against a Toolchain. That
 * overload requires every matcher to match, and the other three verification overloads always
 * return false. Unlike the device and processor items, pertinence is decided by the checker's
 * concrete type rather than by a flag the checker reports. Text output reuses the base helpers,
 * and the dependency status is always OK.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ToolchainChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ToolchainMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Concrete test condition item that handle toolchain matchers.
 */
public class EvaluatedConditionToolchainItem extends EvaluatedConditionItem {

	private final Set<ToolchainMatcher> matchers;
	
	/**
	 * Create a condition for a Test XML whit toolchain attributes. 
	 * 
	 * @param matchers	Toolchain matchers.
	 */
	public
	EvaluatedConditionToolchainItem(Set<ToolchainMatcher> matchers) {
		this.matchers = matchers;
	}
	
	@Override
	public
	boolean isVerified(EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(McuEvaluator mcuEvaluator, EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(Context context, EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(Toolchain toolchain,	EvaluationContext evalContext) {		
		// All matchers must hold. The loop returns false at the first mismatch, so later matchers
		// are not evaluated.
		for (ToolchainMatcher matcher : matchers) {
			if (!matcher.matches(toolchain, evalContext)) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public
	boolean isPertinentFor(TestChecker checker) {
		// Only a ToolchainChecker, or a subclass of one, gets this item; any other checker skips
		// it.
		return checker instanceof ToolchainChecker;
	}


	@Override
	public
	String toString() {
		return EvaluatedConditionItem.buildString(matchers);
	}

	@Override
	public
	String toHtmlString() {
		return EvaluatedConditionItem.buildHtmlString(matchers);
	}
	
	@Override
	public
	String toDebugString() {
		// Each attribute first maps to an empty string, so a missing attribute still fills its
		// field. With only a compiler matcher of value x the result is "x;", and with only an
		// options matcher of value y it is ";y".
		EnumMap<ToolchainAttribute, String> items = new EnumMap<>(ToolchainAttribute.class);
		
		for (ToolchainAttribute attribute : ToolchainAttribute.values()) {
			items.put(attribute, "");
		}
		
		for (ToolchainMatcher matcher : matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
				
		List<String> tokens = new ArrayList<>(items.size());
		tokens.add(items.get(ToolchainAttribute.COMPILER));
		tokens.add(items.get(ToolchainAttribute.OPTIONS));

		return StringUtils.join(tokens, ";");
	}
	
    @Override    
    protected 
    DependencyStatus getDependencyStatus(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
    	return DependencyStatus.OK;
    }	

}
