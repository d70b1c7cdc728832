/*
 * Holds a per-pack description of third-party software modes, each keyed by mode name and backed
 * by a ModelComponent. A mode description gathers descriptions of its sub-components, each with a
 * reference parameter name and its initial and default values, and of the pack's APIs, each
 * listing files under a class:group id. Most getters read through to the ModelComponent on every
 * call instead of keeping their own values. Modes are kept in a TreeMap, so getModeDescriptions
 * returns them sorted by mode name, and adding a mode whose name already exists replaces the
 * earlier entry.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.microxplorer.mcu.SwPackApiDescription;
import com.st.microxplorer.mcu.SwPackComponentDescription;
import com.st.microxplorer.mcu.SwPackDescription;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.SwPackModeDescription;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class ThirdPartySwPackDescription implements SwPackDescription {

	/**
	 * Pairs one component with the reference parameter that controls it and that parameter's
	 * initial and default values; the component fields are read from the model on each call.
	 */
	public static class ThirdPartySwPackComponentDescription implements SwPackComponentDescription {
		private final ModelComponent component;
		private final String refParam;
		private final String initialValue;
		private final String defaultValue;

		public ThirdPartySwPackComponentDescription(final ModelComponent component, final String refParam, 
				final String initialValue, final String defaultValue) {
			this.component = component;
			this.refParam = refParam;
			this.initialValue = initialValue;
			this.defaultValue = defaultValue;
		}

		@Override
		public String getVendor() {
			return component.getVendor();
		}

		public String getPdscClass() {
			return component.getPdscClass();
		}

		@Override
		public String getGroup() {
			return component.getGroup();
		}

		@Override
		public String getSubgroup() {
			return component.getSubGroup();
		}

		@Override
		public String getVariant() {
			return component.getVariant();
		}

		public String getVersion() {
			return component.getVersion();
		}

		public String getApiVersion() {
			return component.getApiVersion();
		}

		public String getDescription() {
			return component.getDescription();
		}

		public String getDocumentation() {
			return component.getDoc();
		}

		public List<String> getComponentsDoc() {
			return component.getComponentsDoc();
		}

		public String getDiagnostic() {
			return component.getDiagnostic();
		}

		public SwPackDiagnosticSeverity getSeverity() {
			return component.getSeverity();
		}

		@Override
		public String getRefParamName() {
			return refParam;
		}

		public String getRefParamInitialValue() {
			return initialValue;
		}

		public String getRefParamDefaultValue() {
			return defaultValue;
		}

		public Set<String> getPeripherals() {
			return component.getPeripheral();
		}
	}

	public static class ThirdPartySwPackApiDescription implements SwPackApiDescription {
		private final List<String> files;
		private final String pdscClass;
		private final String group;
		private final String id;

		public ThirdPartySwPackApiDescription(final Api api) {
			this.pdscClass = api.getCClass();
			this.group =	api.getGroup();
			this.files = api.getFilesPathList();
			// The id uses a colon as separator, the same class:group form the IP updater stores
			// under the apiComponent keys; for example class Device and group Startup give
			// Device:Startup.
			this.id = pdscClass + ':' + group;
		}

		public String getPdscClass() {
			return pdscClass;
		}

		public String getGroup() {
			return group;
		}

		public List<String> getFiles() {
			return files;
		}

		public String getId() {
			return id;
		}
	}

	public static class ThirdPartySwPackModeDescription implements Comparable<ThirdPartySwPackModeDescription>,  SwPackModeDescription{
		/**
		 * The position used by compareTo, so sorting a list of these follows index, while the map
		 * that holds them orders by name.
		 */
		public final Integer index;
		public final List<SwPackComponentDescription> subComponents = new ArrayList<>();
		public final List<SwPackApiDescription> apis = new ArrayList<>();
		private final ModelComponent component;
		private String repository = "";
		private final String modeName;
		private final String internalModeName;

		public ThirdPartySwPackModeDescription(final ModelComponent component, final String modeName, final String internalModeName, int index) {
			this.index = index;
			this.component = component;
			this.modeName = modeName;
			this.internalModeName = internalModeName;
		}

		public String getVendor() {
			return component.getVendor();
		}

		public String getPackVendor() {
			return component.getPackVendor();
		}

		public String getPackName() {
			return component.getPackName();
		}

		public String getPackVersion() {
			return component.getPackVersion();
		}

		public String getBundle() {
			return component.getBundle();
		}

		public String getPdscClass() {
			return component.getPdscClass();
		}

		public String getGroup() {
			return component.getGroup();
		}

		public String getDiagnostic() {
			return component.getDiagnostic();
		}

		public String getRepository() {
			return repository;
		}

		@Override
		public String getModeName() {
			return modeName;
		}

		public String getInternalModeName() {
			return internalModeName;
		}

		@Override
		public void setRepository(final String path) {
			// A null path is ignored and the previous value is kept; the value starts as the empty
			// string.
			if (path != null) {
				repository = path;
			}
		}

		@Override
		public boolean addComponentDescription(final Object object, final String refParam, 
				final String initialValue, final String defaultValue) {
			boolean status = false;
			// Only ModelComponent objects are accepted; anything else, null included, adds nothing
			// and returns false.
			if (object instanceof ModelComponent) {
				subComponents.add(new ThirdPartySwPackComponentDescription(((ModelComponent)object), refParam, initialValue, defaultValue));
				status = true;
			}

			return status;
		}

		@Override
		public List<SwPackComponentDescription> getComponentDescriptions() {
			return subComponents;
		}

		@Override
		public void addApiDescriptions(final List<Api> apis) {
			// Appends without checking, so calling twice with the same list stores each API twice.
			for (Api api : apis) {
				this.apis.add(new ThirdPartySwPackApiDescription(api));
			}
		}

		@Override
		public List<SwPackApiDescription> getApiDescriptions() {
			return apis;
		}

		@Override
		public int compareTo(final ThirdPartySwPackModeDescription o) {
			return index.compareTo(o.index);

		}

		/**
		 * Returns the vendor of the first sub-component whose group matches and whose subgroup and
		 * variant also match; an empty subGroup or variant acts as a wildcard. For group G, empty
		 * subgroup and variant V, the first entry with group G and variant V wins; with no match
		 * at all, the mode component's own vendor is returned.
		 */
		public String getComponentVendor(final String group, final String subGroup, final String variant) {

			for (SwPackComponentDescription subComponent : subComponents) {
				if (group.equals(subComponent.getGroup())
						&& (subGroup.isEmpty() || subGroup.equals(subComponent.getSubgroup()))
						&& (variant.isEmpty() || variant.equals(subComponent.getVariant()))) {
					return subComponent.getVendor();
				}
			}			

			return getVendor();
		}

		/**
		 * Joins pack vendor, pack name, pack version, vendor, class, bundle and group with colons,
		 * in that order.
		 */
		public String toDebugString() {
			final List<String> items = new ArrayList<>();
			items.add(getPackVendor());
			items.add(getPackName());
			items.add(getPackVersion());
			items.add(getVendor());
			items.add(getPdscClass());
			items.add(getBundle());
			items.add(getGroup());
			return StringUtils.join(items, ':');  
		}
	}

	/**
	 * Sorted by mode name; getModeDescriptions returns the map's live values view rather than a
	 * copy.
	 */
	private final Map<String, SwPackModeDescription> modes = new TreeMap<>();
	private final String repository;


	public ThirdPartySwPackDescription(final String repository) {
		this.repository = repository;
	}

	public String getRepository() {
		return repository;
	}

	@Override
	public SwPackModeDescription getModeDescription(String modeName) {
		return modes.get(modeName);
	}

	@Override
	public Collection<SwPackModeDescription> getModeDescriptions() {
		return modes.values();
	}

	@Override
	public SwPackModeDescription addModeDescription(final String modeName, final String internalModeName, final Object component) {

		// An argument that isn't a ModelComponent adds nothing and yields null; a mode with an
		// existing name replaces the earlier description.
		if (component instanceof ModelComponent) {
			final SwPackModeDescription modeDescription = new ThirdPartySwPackModeDescription(((ModelComponent)component), modeName, internalModeName, modes.size()-1);
			modes.put(modeName, modeDescription);
			return modeDescription;
		}

		return null;
	}

	@Override
	public void removeAllModes() {
		modes.clear();
	}

}
