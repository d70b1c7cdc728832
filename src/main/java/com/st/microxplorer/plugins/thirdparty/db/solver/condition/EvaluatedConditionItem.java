package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.GenericMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * <p> Internal representation of a condition item. 
 * Condition items are used in test conditions references.
 */
public abstract class EvaluatedConditionItem {

	/**
	 * Check if this condition item is verified.
	 * 
	 * @param evalContext	Current evaluation context.
	 * @return				True iff the condition is verified.
	 */
	public abstract
	boolean isVerified(EvaluationContext evalContext);
	
	/**
	 * Check if this condition item is verified.
	 * 
	 * @param mcuEvaluator	MCU used by the check.
	 * @param evalContext	Current evaluation context.
	 * @return				True iff the condition is verified.
	 */
	public abstract
	boolean isVerified(McuEvaluator mcuEvaluator, EvaluationContext evalContext);
	
	/**
	 * Check if this condition item is verified.
	 * 
	 * @param context		Context used by the check.
	 * @param evalContext	Current evaluation context.
	 * @return				True iff the condition is verified.
	 */
	public abstract
	boolean isVerified(Context context, EvaluationContext evalContext);
	
	/**
	 * Check if this condition item is verified.
	 * 
	 * @param toolchain	Toolchain used by the check.
	 * @param evalContext	Current evaluation context.
	 * @return				True iff the condition is verified.
	 */
	public abstract
	boolean isVerified(Toolchain toolchain, EvaluationContext evalContext);
	
	/**
	 * Resolve other conditions that was referenced on commit() or discover()
	 * but was not evaluated before.
	 * 
	 * @param evaluatedConditions	Temporal database with all condition of the 
	 * 								test file.
	 */
	public
	void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions)
	{
		// No action in the general case.		
	}
	
	/**
	 * Check if is this a condition item to deal with a specific check.
	 * 
	 * @param checker				Check
	 * @return						True iff this condition item has to be 
	 * 								verified for the specified check.
	 */
	public abstract
	boolean isPertinentFor(TestChecker checker);
	
	/**
	 * Check if is this a real condition item or not.
	 * The real condition items are those that can be checked.
	 * 
	 * @return	True iff this condition item is a real condition item. 
	 */
	public
	boolean isValid() {
		// The default is true. The dummy item overrides it to false.
		return true;
	}

	/**
	 * Calculate matchings between the file and the model used to this STDD parse.
	 * This match is intended to decide visible items actions and colors.
	 * 
	 * @param modelComponents	File and project software stack.
	 */
	public
	void buildInternalMatchings(List<ModelComponent> modelComponents)
	{
		// No action in the general case.		
	}
	
	/**
	 * Calculate matchings between the file and other models targeted to this STDD parse.
	 * This match is intended to decide visible items actions and  colors.
	 * 
	 * @param modelComponents	The other MCU software stacks.
	 */
	public
	void buildExternalMatchings(List<ModelComponent> modelComponents)
	{
		// No action in the general case.		
	}
	
	/**
	 * @return	The internal matchings calculated on buildInternalMatchings().
	 */
	public
	Set<ModelComponent> getInternalMatchings() {
		// Items without matchings share this immutable empty set, so callers must not add to the
		// result.
		return Collections.<ModelComponent>emptySet();
	}

	/**
	 * @return	The external matchings calculated on buildExternalMatchings().
	 */
	public
	Set<ModelComponent> getExternalMatchings() {
		// This is immutable in the same way as the internal matchings.
		return Collections.<ModelComponent>emptySet();
	}

	/**
	 * Check if the end condition associated to this condition item is a component condition.
	 * 
	 * @return	True iff it is a condition of type component. 
	 */
	public
	boolean dealsWithComponents() {
		// The default is false. A subclass overrides it when its end condition is a component
		// condition.
		return false;
	}
	
	/**
	 * Check if the end condition associated to this condition item is a device condition.
	 * 
	 * @return	True iff it is a condition of type device. 
	 */
	protected
	boolean dealsWithDevices() {
		// The device item overrides this as public and returns true.
		return false;
	}

	/**
	 * Check if in the leaf of the condition tree is another condition.
	 * 
	 * @return	True iff there is another condition in the lef.
	 */
	public
	boolean hasCondition() {
		// The default is false. It only becomes true in a subclass that refers to another
		// condition by id.
		return false;
	}
	
	/**
	 * @return	String describing this condition item.  
	 */
	public abstract
	String toHtmlString();
	
	/**
	 * @return	Internal debugging string describing this condition item.  
	 */
	public abstract
	String toDebugString();
	
	
	/**
	 * Helper method for subclasses. Create the string of the specified set of matches.
	 * 
	 * @param matchers			Set of matches.
	 * @return					String of the specified set of matches.
	 */
	protected
	static
	String buildString(Set<? extends GenericMatcher> matchers) {
		// Tokens follow the iteration order of the set, which is unspecified for a HashSet. For
		// example, matchers printing "a" and "b" give "a b" or "b a". An empty set gives an empty
		// string.
		List<String> tokens = new ArrayList<>();
		
		for (GenericMatcher matcher : matchers) {
			tokens.add(matcher.toString());
		}

		return StringUtils.join(tokens, " ");
	}
	
	/**
	 * Helper method for subclasses. Create the HTML string of the specified set of matches.
	 * This is, create the string of the specified set of matches in HTML format.
	 * 
	 * @param matchers			Set of matches.
	 * @return					HTML string of the specified set of matches.
	 */
	protected
	static
	String buildHtmlString(Set<? extends GenericMatcher> matchers) {
		// This works like buildString, but uses each matcher's HTML form and joins them with ", ".
		List<String> tokens = new ArrayList<>();
		
		for (GenericMatcher matcher : matchers) {
			tokens.add(matcher.toHtmlString());
		}

		return StringUtils.join(tokens, ", ");
	}
	
	/** 
	 * Get the dependency status resulting of the change of other condition chain. 
	 * 
	 * @param conditionsPreviouslyChanged	Dependencies respect to other conditions 
	 * 										previously changed.
	 * @return								Dependency status of this condition 
	 * 										with respect to their dependencies that changed.
	 */
	protected abstract
	DependencyStatus getDependencyStatus(Map<String, DependencyStatus> conditionsPreviouslyChanged);

	/**
	 * Remove the internal and external matchings for this condition item.
	 */
	public
	void clearMatchings() {
		// No action for the general case
	}
	
}
