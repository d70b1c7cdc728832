/*
 * Turns one parsed Test element into a single condition item. The constructor sorts the test's
 * attribute names into four matcher groups (device, component, toolchain, processor), then reads
 * its condition reference, counting how many of these five kinds are present. build returns the
 * item for the one kind found, returns the shared dummy item when none is found, or throws
 * CompositeConditionException when one test mixes more than one kind. As a result, every item
 * holds a single kind of matcher.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ComponentMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.GenericMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ProcessorMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ToolchainMatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionItemBuilder {

	private final Test test;
	/**
	 * Working copy of the test's attribute names. Each load step removes the names it claims, so
	 * the test's own list is left untouched and a name taken by an earlier group is not seen by
	 * later ones.
	 */
	private final List<String> definedAttributes;
	/**
	 * Counts kinds, not matchers: three device attributes still add only one. A test with both a
	 * device and a toolchain attribute reaches 2, and build throws.
	 */
	private int numberOfDifferentMatchers;
	
	private Set<DeviceMatcher> deviceMatchers;
	private Set<ComponentMatcher> componentMatchers;
	private Set<ToolchainMatcher> toolchainMatchers;
	private Set<ProcessorMatcher> processorMatchers;
	private String conditionId;
	
	private boolean hasDeviceMatchers;
	private boolean hasComponentMatchers;
	private boolean hasToolchainMatchers;
	private boolean hasProcessorMatchers;
	private boolean hasCondition;
	
	public static
	class CompositeConditionException extends Exception {
		
		public
		CompositeConditionException(String conditionDescription) {
			super(conditionDescription);
		}
		
		static
		CompositeConditionException create(EvaluatedConditionItemBuilder builder) {
			// Gathers the matchers of every group into one set to describe the mix; the HashSet
			// gives the joined text no fixed order.
			Set<GenericMatcher> matchers = new HashSet<>();
			matchers.addAll(builder.deviceMatchers);
			matchers.addAll(builder.componentMatchers);
			matchers.addAll(builder.toolchainMatchers);
			matchers.addAll(builder.processorMatchers);
			
			List<String> tokens = new ArrayList<>();
			for (GenericMatcher matcher : matchers) {
				tokens.add(matcher.toString());
			}
			
			return new CompositeConditionException(StringUtils.join(tokens, " "));
		}

	}
	
	public
	EvaluatedConditionItemBuilder(Test test) 
	{
		this.test = test;
		this.definedAttributes = new ArrayList<>(test.getAttributeList());
		this.numberOfDifferentMatchers = 0;
		
		this.hasDeviceMatchers = false;
		// The load steps run in this order. If two attribute enums shared an id, this order would
		// decide which group claims it.
		this.loadDeviceAttributes();
		
		this.hasComponentMatchers = false;
		this.loadComponentAttributes();
		
		this.hasToolchainMatchers = false;
		this.loadToolchainAttributes();
		
		this.hasProcessorMatchers = false;
		this.loadProcessorAttributes();
		
		this.hasCondition = false;
		this.loadConditionAttribute();
	}
	
	public
	EvaluatedConditionItem build()
			throws CompositeConditionException 
	{
		// Checked before any item is built, so a mixed test never yields an item.
		if (numberOfDifferentMatchers > 1) {
			throw CompositeConditionException.create(this);
		}
		
		EvaluatedConditionItem newItem;
			
		// Because at most one kind is present at this point, exactly one branch applies; the dummy
		// is returned when the test named nothing recognised.
		if (hasDeviceMatchers) {
			newItem = new EvaluatedConditionDeviceItem(deviceMatchers);
		} else if (hasComponentMatchers) {
			newItem = new EvaluatedConditionComponentItem(componentMatchers);
		} else if (hasToolchainMatchers) {
			newItem = new EvaluatedConditionToolchainItem(toolchainMatchers);
		} else if (hasProcessorMatchers) {
			newItem = new EvaluatedConditionProcessorItem(processorMatchers);
		} else if (hasCondition) {
			newItem = new EvaluatedConditionConditionItem(conditionId);
		} else {
			newItem = EvaluatedConditionDummyItem.getInstance();
		}
		
		return newItem;
	}
	
	private
	void loadDeviceAttributes() 
	{
		// The set is sized by the remaining attribute count, an upper bound; each matcher's value
		// is read from the test under the same id.
		this.deviceMatchers = new HashSet<DeviceMatcher>(definedAttributes.size());
		
		for (DeviceAttribute attribute : DeviceAttribute.values()) {			
			if (definedAttributes.contains(attribute.id)) {
				deviceMatchers.add(new DeviceMatcher(attribute, test.getValue(attribute.id)));
				definedAttributes.remove(attribute.id);
			}
		}
		
		// An empty group adds nothing to the count and leaves its flag false. The set itself is
		// still created, though, which the exception factory relies on when it adds every group.
		if (!deviceMatchers.isEmpty()) {
			numberOfDifferentMatchers += 1;
			hasDeviceMatchers = true;
		}		
	}
	
	private
	void loadComponentAttributes()
	{
		this.componentMatchers = new HashSet<ComponentMatcher>(definedAttributes.size());
		
		for (ComponentAttribute attribute : ComponentAttribute.values()) {			
			if (definedAttributes.contains(attribute.id)) {
				componentMatchers.add(new ComponentMatcher(attribute, test.getValue(attribute.id)));
				definedAttributes.remove(attribute.id);
			}
		}
		
		if (!componentMatchers.isEmpty()) {
			numberOfDifferentMatchers += 1;
			hasComponentMatchers = true;
		}
	}
	
	private
	void loadToolchainAttributes()
	{
		this.toolchainMatchers = new HashSet<ToolchainMatcher>(definedAttributes.size());
		
		for (ToolchainAttribute attribute : ToolchainAttribute.values()) {
			if (definedAttributes.contains(attribute.id)) {
				toolchainMatchers.add(new ToolchainMatcher(attribute, test.getValue(attribute.id)));
				definedAttributes.remove(attribute.id);
			}
		}
		
		if (!toolchainMatchers.isEmpty()) {
			this.numberOfDifferentMatchers += 1;
			this.hasToolchainMatchers = true;
		}
	}
	
	private
	void loadProcessorAttributes()
	{
		this.processorMatchers = new HashSet<ProcessorMatcher>(definedAttributes.size());
		
		for (ProcessorAttribute attribute : ProcessorAttribute.values()) {
			if (definedAttributes.contains(attribute.id)) {
				processorMatchers.add(new ProcessorMatcher(attribute, test.getValue(attribute.id)));
				definedAttributes.remove(attribute.id);
			}
		}
		
		if (!processorMatchers.isEmpty()) {
			this.numberOfDifferentMatchers += 1;
			this.hasProcessorMatchers = true;
		}
	}
	
	private
	void loadConditionAttribute()
	{
		this.conditionId = test.getConditionId();
		
		// A null or empty id means there is no condition reference; any other value counts as one
		// more kind.
		if (conditionId != null && !conditionId.isEmpty()) {
			this.numberOfDifferentMatchers += 1;
			this.hasCondition = true;
		}
	}
	
}
