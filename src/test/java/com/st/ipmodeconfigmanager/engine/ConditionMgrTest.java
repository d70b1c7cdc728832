/*
 * Checks ConditionMgr on pdsc test resources. A helper reads a pdsc, hands its conditions to the
 * manager, registers each component both as an offer and as a reference, and then runs the three
 * generation steps. The tests then read back the offered filters, the required terms with their
 * matches, and the required and accepted device lists. A second test checks FilterDevice wildcard
 * matching against an MCU's five name fields. A third loads two pdsc files in turn into one
 * manager and shows that nothing of the first survives.
 */
package com.st.ipmodeconfigmanager.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.ipmodeconfigmanager.xml.FilterDevice;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionMgrTest {

	/**
	 * JUnit creates a new test instance for each method by default, so each test starts with its
	 * own manager; only the last test loads twice into the same one.
	 */
	private final ConditionMgr conditionMgr = new ConditionMgr();

	/** Drive the ConditionMgr in the order of the plug-in's PackLoader. */
	private void load(String pdscName) throws Exception {
		PdscPackages pdsc = new PdscPackages();
		File file = new File(getClass().getResource("/conditionmgr/" + pdscName).toURI());
		// readFile reports failure by returning false; asserting it makes a broken resource fail
		// here rather than in the count checks further on.
		assertTrue(pdsc.readFile(file.getPath(), 0));
		// The conditions are given to the manager before any component is added.
		conditionMgr.initLists(pdsc.getConditionList());
		for (Component component : pdsc.getComponentList(true)) {
			// Each component is registered twice: once as something the pack offers and once as
			// something conditions can refer to.
			conditionMgr.addOfferedComponent(component);
			conditionMgr.addComponentReference(component);
		}
		// The generation steps run only after every component is registered, always in this order.
		conditionMgr.genDependencies();
		conditionMgr.genDependenciesModel();
		conditionMgr.computeDependencies();
	}

	private static Map<String, FilterComponent> byGroup(List<FilterComponent> list) {
		Map<String, FilterComponent> map = new HashMap<>();
		for (FilterComponent filter : list) {
			// Devices are keyed by core followed by family, and components by group followed by
			// subgroup. The lookups below use keys such as "Core" and "Cortex-M4", so the other
			// field of those filters must be empty. Two filters with the same key keep only the
			// last one.
			String key = filter.isDevice() ? filter.getCore() + filter.getFamily() : filter.getCgroup() + filter.getCsub();
			map.put(key, filter);
		}
		return map;
	}

	@Test
	void packConditionsGiveOffersTermsExpressionsAndDeviceFilters() throws Exception {
		load("Acme.Sensors.pdsc");

		Map<String, FilterComponent> offers = byGroup(conditionMgr.getOfferedFilterComponentList());
		// Five offers, and then five distinct ids once 0 is filtered out, so each offer got its
		// own id and none was left at 0.
		assertEquals(5, offers.size());
		assertEquals(List.of("doc/core.html"), offers.get("Core").getComponentsDoc());
		assertEquals(5, offers.values().stream().map(FilterComponent::getId).distinct().filter(id -> id != 0).count());

		// NeedCore is used twice (directly and through NoLegacy) but gives one term
		Map<String, FilterComponent> terms = byGroup(conditionMgr.getRequiredFilterComponentList());
		// The size is checked on the raw list because byGroup would hide duplicate terms.
		assertEquals(6, conditionMgr.getRequiredFilterComponentList().size());
		long core = terms.get("Core").getId();
		long spi = terms.get("BusSPI").getId();
		long i2c = terms.get("BusI2C").getId();
		long legacy = terms.get("Legacy").getId();
		long m4 = terms.get("Cortex-M4").getId();
		long f4 = terms.get("STM32F4 Series").getId();

		// An offer without a condition gives ""; the others give a parenthesised list of (OP
		// id...) groups built from the term ids. For example, New combines a NOT of the Legacy
		// term with an AND of the Core term.
		assertEquals("", offers.get("Core").getCmpDependencies());
		assertEquals("((AND " + core + "))", offers.get("BusSPI").getCmpDependencies());
		assertEquals("((OR " + spi + " " + i2c + "))", offers.get("Legacy").getCmpDependencies());
		assertEquals("((NOT " + legacy + ") (AND " + core + "))", offers.get("New").getCmpDependencies());
		assertEquals("((AND " + m4 + ") (OR " + f4 + "))", offers.get("Fast").getCmpDependencies());

		// internal matches: the offers of the pack that meet each term
		assertEquals(Long.toString(offers.get("Core").getId()), terms.get("Core").getInternalMatchingCmp());
		// Here the overall match and the internal match are the same single offer id, written as a
		// decimal string.
		assertEquals(Long.toString(offers.get("Core").getId()), terms.get("Core").getMatchingCmp());
		assertEquals(Long.toString(offers.get("BusSPI").getId()), terms.get("BusSPI").getInternalMatchingCmp());
		assertEquals(Long.toString(offers.get("Legacy").getId()), terms.get("Legacy").getInternalMatchingCmp());
		// No offer of the pack meets the BusI2C term, so its match string is empty.
		assertEquals("", terms.get("BusI2C").getMatchingCmp());
		assertTrue(terms.get("Cortex-M4").isDevice());
		// A device term is never met by a component, so it has no match either.
		assertEquals("", terms.get("Cortex-M4").getMatchingCmp());

		// The one required device and the one accepted device line up with the AND and OR groups
		// of the Fast offer.
		List<FilterDevice> required = conditionMgr.getRequiredDeviceList();
		List<FilterDevice> accepted = conditionMgr.getAcceptedDeviceList();
		assertEquals(1, required.size());
		assertEquals("Cortex-M4", required.get(0).getCore());
		assertEquals(1, accepted.size());
		assertEquals("STM32F4 Series", accepted.get(0).getFamily());
		assertNotNull(conditionMgr.getCondition("AnyBus"));
	}

	@Test
	void deviceFiltersMatchWildcardDeviceNames() {
		String[] f407 = {"STMicroelectronics:13", "ARM Cortex-M4", "STM32F4", "STM32F407/417", "STM32F407VGTx"};
		// a pdsc Dname pattern, as addTerms gives it to the filter, against the MCU's name
		FilterDevice f4 = new FilterDevice("", "", "", "", "", "STM32F4*", "");
		assertTrue(f4.isDeny(f407[0], f407[1], f407[2], f407[3], f407[4]));
		assertTrue(f4.isRequire(f407[0], f407[1], f407[2], f407[3], f407[4]));
		// a wildcard device name given to the filter
		FilterDevice named = new FilterDevice("", "", "", "", "", f407[4], "");
		assertTrue(named.isDeny(f407[0], f407[1], f407[2], f407[3], "*407VGTx"));
		assertTrue(named.isDeny(f407[0], f407[1], f407[2], f407[3], "STM32F407VGT?"));
		// isAccept takes ten fields; only the last is filled, with a pattern that matches the
		// filter's name.
		assertTrue(named.isAccept("", "", "", "", "", "", "", "", "", "STM32F4*"));
	}

	@Test
	void nextPackKeepsNothingOfThePreviousOne() throws Exception {
		load("Acme.Sensors.pdsc");
		load("Beta.Utils.pdsc");

		// After the second load, a condition id from the first pdsc is gone and only the second
		// pack's single offer is listed. No term or device list keeps an entry.
		assertNull(conditionMgr.getCondition("NeedCore"));
		assertEquals(1, conditionMgr.getOfferedFilterComponentList().size());
		assertEquals("Base", conditionMgr.getOfferedFilterComponentList().get(0).getCgroup());
		assertEquals(0, conditionMgr.getRequiredFilterComponentList().size());
		assertEquals(0, conditionMgr.getAcceptedDeviceList().size());
		assertEquals(0, conditionMgr.getRequiredDeviceList().size());
	}
}
