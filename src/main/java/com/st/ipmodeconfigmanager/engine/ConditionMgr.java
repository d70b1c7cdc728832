package com.st.ipmodeconfigmanager.engine;

import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.ipmodeconfigmanager.xml.FilterDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Turns the pdsc conditions of one pack into the dependency data of the third party database:
 * an offer per component, a dependency term per accept / require / deny test of the conditions the
 * offers use, the dependency expression of each offer and the device filters of the pack.
 * One instance serves every pack: initLists starts a new pack.
 */
public class ConditionMgr
{
	private static final Logger LOGGER = Logger.getLogger(ConditionMgr.class);

	/** Tokens of the dependency expressions */
	private static final String REQUIRE_TOKEN = "AND";
	private static final String ACCEPT_TOKEN = "OR";
	private static final String DENY_TOKEN = "NOT";

	/** Condition types given to FilterComponent.isMatching */
	private static final int ACCEPT = 0;
	private static final int REQUIRE = 1;
	private static final int DENY = 2;

	/**
	 * Terms of one condition by type of test, and the conditions its tests refer to.
	 */
	private static class ConditionTerms
	{
		/**
		 * Indexed by ACCEPT, REQUIRE and DENY, so these constants must stay 0, 1 and 2. The outer
		 * lists are fixed at three entries and cannot grow.
		 */
		private final List<List<FilterComponent>> terms = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		private final List<List<String>> nestedConditions = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
	}

	private final Map<String, Condition> conditions = new HashMap<>();
	private final List<FilterComponent> offeredComponents = new ArrayList<>();
	/**
	 * Keyed by instance, not by equals. addComponentReference finds an offer only when given the
	 * same Component object that was passed to addOfferedComponent.
	 */
	private final Map<Component, FilterComponent> offerOfComponent = new IdentityHashMap<>();
	private final List<FilterComponent> referenceComponents = new ArrayList<>();
	private final Map<String, ConditionTerms> conditionTerms = new HashMap<>();
	private final List<FilterComponent> dependencyComponents = new ArrayList<>();
	private final List<FilterDevice> acceptedDevices = new ArrayList<>();
	private final List<FilterDevice> requiredDevices = new ArrayList<>();

	/**
	 * Start a new pack: forget everything of the previous one and keep the conditions of this one.
	 * @param conditionList the pdsc conditions of the pack
	 */
	public void initLists(List<Condition> conditionList)
	{
		conditions.clear();
		offeredComponents.clear();
		offerOfComponent.clear();
		referenceComponents.clear();
		conditionTerms.clear();
		dependencyComponents.clear();
		acceptedDevices.clear();
		requiredDevices.clear();
		if (conditionList != null)
		{
			for (Condition condition : conditionList)
			{
				conditions.put(condition.getId(), condition);
			}
		}
	}

	/**
	 * @return the pdsc condition of that id in the current pack, null if unknown
	 */
	public Condition getCondition(String id)
	{
		return conditions.get(id);
	}

	/**
	 * Make the offer of a pdsc component of the pack.
	 */
	public void addOfferedComponent(Component component)
	{
		FilterComponent offer = new FilterComponent(component);
		offeredComponents.add(offer);
		offerOfComponent.put(component, offer);
	}

	/**
	 * Keep the offer of a pdsc component as a candidate for the dependency terms of the pack.
	 */
	public void addComponentReference(Component component)
	{
		FilterComponent offer = offerOfComponent.get(component);
		if (offer == null)
		{
			// The component was not given to addOfferedComponent since the last initLists, so it
			// cannot take part in the matches.
			LOGGER.warn("No offer for the component " + component.getCClass() + ":" + component.getCGroup());
		}
		else if (!referenceComponents.contains(offer))
		{
			referenceComponents.add(offer);
		}
	}

	/**
	 * Make a dependency term of each test of the conditions the offers use, nested conditions included,
	 * and the device filters of the accept and require tests on the device.
	 */
	public void genDependencies()
	{
		for (FilterComponent offer : offeredComponents)
		{
			if (!offer.getCondition().isEmpty())
			{
				genConditionTerms(offer.getCondition());
			}
		}
	}

	private void genConditionTerms(String conditionId)
	{
		if (conditionTerms.containsKey(conditionId))
		{
			return;
		}
		ConditionTerms terms = new ConditionTerms();
		// Registered before the nested conditions are resolved. A condition that refers to itself,
		// directly or through others, then stops at the containsKey check instead of recursing. An
		// unknown id also keeps its empty entry, so it is warned about only once per pack.
		conditionTerms.put(conditionId, terms);
		Condition condition = conditions.get(conditionId);
		if (condition == null)
		{
			LOGGER.warn("Unknown condition " + conditionId);
			return;
		}
		addTerms(conditionId, condition.getAcceptList(), ACCEPT, terms, acceptedDevices);
		addTerms(conditionId, condition.getRequireList(), REQUIRE, terms, requiredDevices);
		// Deny tests never give device filters.
		addTerms(conditionId, condition.getDenyList(), DENY, terms, null);
		for (List<String> nestedIds : terms.nestedConditions)
		{
			for (String nestedId : nestedIds)
			{
				genConditionTerms(nestedId);
			}
		}
	}

	private void addTerms(String conditionId, List<Test> tests, int type, ConditionTerms terms, List<FilterDevice> devices)
	{
		for (Test test : tests)
		{
			String nestedId = test.getConditionId();
			// A test with condition= gives no term of its own. The referred condition is resolved
			// after all three lists of this one.
			if (nestedId != null && !nestedId.isEmpty())
			{
				terms.nestedConditions.get(type).add(nestedId);
				continue;
			}
			FilterComponent term = new FilterComponent(conditionId, test);
			terms.terms.get(type).add(term);
			dependencyComponents.add(term);
			// Only tests with an attribute starting with D give a device filter. Component-only
			// and P or T tests do not.
			if (devices != null && test.getAttributeList().stream().anyMatch(name -> name.startsWith("D")))
			{
				FilterDevice device = new FilterDevice(value(test, "Dcore"), value(test, "Dfamily"),
						value(test, "DsubFamily"), value(test, "Dvariant"), value(test, "Dvendor"),
						value(test, "Dname"), value(test, "Dendian"));
				// Dfpu is set only when the test has it, so the FilterDevice keeps its own value
				// otherwise.
				if (test.getValue("Dfpu") != null)
				{
					device.setDfpu(test.getValue("Dfpu"));
				}
				devices.add(device);
			}
		}
	}

	private static String value(Test test, String name)
	{
		String value = test.getValue(name);
		return (value == null) ? "" : value;
	}

	/**
	 * Give each offer with a condition its dependency expression, in the grammar of the DependencyParser:
	 * "((AND require ids) (OR accept ids) (NOT deny ids))", one group per non-empty list, then the groups of
	 * the conditions required through condition=. A condition accepted or denied through condition= adds its
	 * own require and accept terms to the OR or NOT group.
	 */
	public void genDependenciesModel()
	{
		// genDependencies must run first. Without it, conditionTerms is empty and every offer with
		// a condition gets "".
		for (FilterComponent offer : offeredComponents)
		{
			if (!offer.getCondition().isEmpty())
			{
				List<String> groups = new ArrayList<>();
				addGroups(offer.getCondition(), groups, new HashSet<>());
				// The expression is "" when no group was made, e.g. for an unknown condition or
				// one whose tests all refer to conditions without terms.
				offer.setCmpDependencies(groups.isEmpty() ? "" : "(" + String.join(" ", groups) + ")");
			}
		}
	}

	private void addGroups(String conditionId, List<String> groups, Set<String> visited)
	{
		ConditionTerms terms = conditionTerms.get(conditionId);
		// visited cuts cycles among required nested conditions, and a condition reached twice adds
		// its groups only once.
		if (terms == null || !visited.add(conditionId))
		{
			return;
		}
		List<FilterComponent> accepted = new ArrayList<>(terms.terms.get(ACCEPT));
		List<FilterComponent> denied = new ArrayList<>(terms.terms.get(DENY));
		// Only one level is followed here: the nested conditions of an accepted or denied
		// condition are not added.
		addAlternatives(terms.nestedConditions.get(ACCEPT), accepted);
		addAlternatives(terms.nestedConditions.get(DENY), denied);

		addGroup(REQUIRE_TOKEN, terms.terms.get(REQUIRE), groups);
		addGroup(ACCEPT_TOKEN, accepted, groups);
		addGroup(DENY_TOKEN, denied, groups);
		// Required nested conditions add whole groups after this condition's own three groups.
		for (String nestedId : terms.nestedConditions.get(REQUIRE))
		{
			addGroups(nestedId, groups, visited);
		}
	}

	private void addAlternatives(List<String> conditionIds, List<FilterComponent> alternatives)
	{
		for (String conditionId : conditionIds)
		{
			ConditionTerms terms = conditionTerms.get(conditionId);
			if (terms != null)
			{
				alternatives.addAll(terms.terms.get(REQUIRE));
				alternatives.addAll(terms.terms.get(ACCEPT));
			}
		}
	}

	private static void addGroup(String token, List<FilterComponent> terms, List<String> groups)
	{
		if (!terms.isEmpty())
		{
			StringBuilder group = new StringBuilder("(").append(token);
			for (FilterComponent term : terms)
			{
				group.append(' ').append(term.getId());
			}
			groups.add(group.append(')').toString());
		}
	}

	/**
	 * Record in each dependency term the offers of the pack that meet it (internal matches).
	 */
	public void computeDependencies()
	{
		for (ConditionTerms terms : conditionTerms.values())
		{
			// Walks the three lists by their index, relying on ACCEPT..DENY being 0..2.
			for (int type = ACCEPT; type <= DENY; type++)
			{
				for (FilterComponent term : terms.terms.get(type))
				{
					// Only offers passed to addComponentReference are candidates, not every offer
					// of the pack.
					for (FilterComponent offer : referenceComponents)
					{
						if (term.isMatching(offer, type))
						{
							// Every match here is within the pack, so both lists get the id. addId
							// keeps each id once.
							term.addMatchingCmp(offer.getId());
							term.addInternalMatchingCmp(offer.getId());
						}
					}
				}
			}
		}
	}

	/**
	 * @return the offers of the pack
	 */
	public List<FilterComponent> getOfferedFilterComponentList()
	{
		return offeredComponents;
	}

	/**
	 * @return the dependency terms of the pack
	 */
	public List<FilterComponent> getRequiredFilterComponentList()
	{
		return dependencyComponents;
	}

	/**
	 * @return the device filters of the accept tests of the pack
	 */
	public List<FilterDevice> getAcceptedDeviceList()
	{
		// The duplicates are dropped in the returned list only, and acceptedDevices keeps every
		// filter.
		return FilterDevice.getUniqueFilterDeviceList(acceptedDevices);
	}

	/**
	 * @return the device filters of the require tests of the pack
	 */
	public List<FilterDevice> getRequiredDeviceList()
	{
		return FilterDevice.getUniqueFilterDeviceList(requiredDevices);
	}
}
