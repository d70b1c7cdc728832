/*
 * Wraps the set of device matchers parsed from one test condition and answers only the MCU-based
 * check. The McuEvaluator overload hands the whole set to the evaluator, while the
 * evaluation-context-only, Context and Toolchain overloads always report false. isPertinentFor
 * routes this item only to checkers that deal with the MCU. Text output reuses the shared
 * matcher-joining helpers, and toDebugString lays the device attributes out in a fixed order.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Concrete test condition item that handle device matchers.
 */
public class EvaluatedConditionDeviceItem extends EvaluatedConditionItem {

	/**
	 * The builder that created this item passes in its own set; this item only reads it.
	 */
	private final Set<DeviceMatcher> matchers;
	
	/**
	 * Create a condition for a Test XML whit device attributes. 
	 * 
	 * @param matchers	Device matchers.
	 */
	public
	EvaluatedConditionDeviceItem(Set<DeviceMatcher> matchers) {
		this.matchers = matchers;	
	}
	
	@Override
	public
	boolean isVerified(EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(McuEvaluator mcuEvaluator,
			EvaluationContext evalContext) {
		// All matching, including how the matchers are combined, is left to the evaluator; this
		// item adds no logic of its own.
		return mcuEvaluator.matches(matchers, evalContext);
	}

	@Override
	public
	boolean isVerified(Context context, EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(Toolchain toolchain,	EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isPertinentFor(TestChecker checker) {
		return checker.dealsWithMcu();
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
		// Every attribute is first mapped to an empty string, so an attribute with no matcher
		// still fills its field; a matcher's value then overwrites its slot. If two matchers share
		// an attribute, the one iterated last wins. For a condition with only a core matcher of
		// value x the result is "#x######".
		EnumMap<DeviceAttribute, String> items = new EnumMap<>(DeviceAttribute.class);
		
		for (DeviceAttribute attribute : DeviceAttribute.values()) {
			items.put(attribute, "");
		}
		
		for (DeviceMatcher matcher : matchers) {
			items.put(matcher.getAttribute(), matcher.getValue());
		}
				
		// The order of these adds fixes each field's position in the debug string; any attribute
		// not listed here never appears, even if it has a matcher.
		List<String> tokens = new ArrayList<>(items.size());
		tokens.add(items.get(DeviceAttribute.NAME));
		tokens.add(items.get(DeviceAttribute.CORE));
		tokens.add(items.get(DeviceAttribute.FAMILY));
		tokens.add(items.get(DeviceAttribute.SUBFAMILY));
		tokens.add(items.get(DeviceAttribute.ENDIAN));
		tokens.add(items.get(DeviceAttribute.FPU));
		tokens.add(items.get(DeviceAttribute.TZ));
		tokens.add(items.get(DeviceAttribute.DSP));
		
		return StringUtils.join(tokens, "#");
	}
	
    /**
     * The map of changed conditions is ignored, so a device item always reports OK.
     */
    @Override    
    protected 
    DependencyStatus getDependencyStatus(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
    	return DependencyStatus.OK;
    }	

	/**
	 * Overrides the base default so this item is recognised as a device condition.
	 */
	@Override
	public 
	boolean dealsWithDevices() {
		return true;
	}

}
