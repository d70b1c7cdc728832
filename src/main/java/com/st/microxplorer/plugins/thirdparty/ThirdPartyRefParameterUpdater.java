/*
 * Derives the name of the reference parameter that stands for one child component, records the
 * component's peripherals on the IP and, if the IP defines that parameter, sets its value or
 * queues a variant choice. Components with a variant don't set the parameter here: they write into
 * the list and map shared with ThirdPartySwIpModeUpdater, which applies the values once all
 * components are processed. All the work happens in the constructor, and the results are read back
 * through the getters.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ThirdPartyRefParameterUpdater {

	private static final Logger LOGGER = LogManager.getLogger(ThirdPartyRefParameterUpdater.class);

	private final String peripheralName;
	private final String paramName;
	private final boolean accepted;

	/**
	 * Shared with the caller across updaters: maps a parameter name to the normalized variant of
	 * the first selected component that claimed it.
	 */
	private final Map<String, String> variantMap;
	/**
	 * Shared list of every parameter name seen on a component with a variant, kept without
	 * duplicates.
	 */
	private final List<String> variantList;

	public ThirdPartyRefParameterUpdater(ModelComponent component,
			final ThirdPartySw ip, final Map<String, String> variantMap, final List<String> variantList) {
		this.variantMap = variantMap;
		this.variantList = variantList;

		String cClass = component.getPdscClass();
		String cBundle = component.getBundle();
		String cGroup = component.getGroup();
		String cSub = component.getSubGroup();
		
		// Parameter name: [bundle "Cc"] class "Jj" group ["Jj" subgroup]
		StringBuilder paramNameBuilder = new StringBuilder();
		// Example, before the final normalization: bundle B, class C, group G and subgroup S give
		// the normalized B followed by CcCJjGJjS; with no bundle and no subgroup the result is
		// just CJjG.
		if (!cBundle.isEmpty()) {
			cBundle = ThirdPartySw.normalizePdscString(cBundle);
			paramNameBuilder.append(cBundle);
			paramNameBuilder.append("Cc");
		} 
		paramNameBuilder.append(cClass);
		paramNameBuilder.append("Jj");
		paramNameBuilder.append(cGroup);

		if (!cSub.isEmpty()) {
			paramNameBuilder.append("Jj");
			paramNameBuilder.append(cSub);
		}
		this.paramName = ThirdPartySw.normalizePdscString(paramNameBuilder.toString());
		Collection<String> peripherals = component.getPeripheral();
		// The peripheral name is the IP's peripheral set after the update, joined by commas and
		// upper-cased; an unselected component, or one without peripherals, leaves it empty.
		if (component.isSelected() && !peripherals.isEmpty()) {
			ip.setPeripherals(peripherals);
			peripherals = ip.getPeripherals();
			this.peripheralName = StringUtils.join(peripherals, ',').toUpperCase();
		} else {
			this.peripheralName = "";
		}

		final RefParameter refParam = ip.getRefParameter(this.paramName);
		// A parameter the IP doesn't define counts as accepted; otherwise setParameterValue
		// decides.
		this.accepted = refParam == null || setParameterValue(paramName, component, ip);
	}

	public String getParamName() {
		return this.paramName;
	}

	public String getPeripheralName() {
		return this.peripheralName;
	}

	public boolean isAccepted() {
		return this.accepted;
	}

	private boolean setParameterValue(final String paramName,
			final ModelComponent component, final ThirdPartySw ip) {
		boolean isValid = false;
		final boolean isSelected = component.isSelected();
		final String variant = component.getVariant();
		// Without a variant the parameter is a boolean flag set at once, and the original-value
		// map gets the same value so the component's state becomes the baseline.
		if (variant.isEmpty()) {
			final String value = isSelected ? "true" : "false";
			isValid = isSelected;
			ip.initOriginalParameterValueMap(paramName, value);
			if (!ip.setParameterValueNoFire(paramName, value)) {
				LOGGER.error("Cannot set the parameter :" + paramName
						+ " value : " + value);
			}
		} else {
			// Variant parameters are only recorded here; the caller applies them later, using
			// "disable" for names that have no map entry.
			if (!variantList.contains(paramName)) {
				variantList.add(paramName);
			}
			if (isSelected) {
				// The first selected component to claim a parameter wins; a later one is rejected.
				if (!variantMap.containsKey(paramName)) {
					variantMap.put(paramName, ThirdPartySw.normalizePdscString(variant));
					isValid = true;
				} else {
					isValid = false;
				}
			}
		}

		// An unselected component is never accepted, whichever branch ran.
		return isSelected && isValid;
	}

}
