/*
 * Holds the processor matchers of one test condition and is checked only against an MCU Context.
 * That overload requires every matcher to match, while the other three verification overloads
 * always return false. isPertinentFor routes this item to checkers that deal with the context. Its
 * dependency status is always OK, whatever conditions have changed.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ProcessorMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Concrete test condition item that handle ARM processor matchers.
 */
public class EvaluatedConditionProcessorItem extends EvaluatedConditionItem {

	private final Set<ProcessorMatcher> matchers;
	
	/**
	 * Create a condition for a Test XML whit ARM processor attributes. 
	 * 
	 * @param matchers	ARM processor matchers.
	 */
	public 
	EvaluatedConditionProcessorItem(Set<ProcessorMatcher> matchers) {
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
		
		// Stops at the first failing matcher. An empty set would pass, though the builder only
		// creates this item when at least one matcher exists.
		for (ProcessorMatcher matcher : matchers) {
			if (! matcher.matches(context, evalContext)) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public
	boolean isVerified(Toolchain toolchain, EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isPertinentFor(TestChecker checker) 
	{
		return checker.dealsWithContext();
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
		// Every attribute starts as an empty string, so a missing name yields an empty debug
		// string rather than null.
		EnumMap<ProcessorAttribute, String> items = new EnumMap<>(ProcessorAttribute.class);
		
		for (ProcessorAttribute attribute : ProcessorAttribute.values()) {
			items.put(attribute, "");
		}
		
		for (ProcessorMatcher matcher : matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
				
		// Only the name is emitted, so there is a single token and the separator never appears: a
		// name matcher with value x gives just "x".
		List<String> tokens = new ArrayList<>(items.size());
		tokens.add(items.get(ProcessorAttribute.NAME));
		
		return StringUtils.join(tokens, "%");
	}
	
    @Override    
    protected 
    DependencyStatus getDependencyStatus(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
    	return DependencyStatus.OK;
    }

}
