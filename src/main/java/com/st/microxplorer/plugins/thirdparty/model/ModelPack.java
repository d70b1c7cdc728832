/*
 * Wraps a parsed pack description and turns its offered components into model objects that can be
 * shown, selected and checked against the chosen MCU. Construction creates one component per offer
 * through the pack-type-specific factory. It drops those the model rates MCU-incompatible and adds
 * the rest to a flat list, an id index and a lazily built component tree. It then has the XML node
 * match conditions among the tree's leaves. Most descriptive getters read straight through to the
 * XML node, while the selection, verification and visible-count state lives here and is refreshed
 * by checkIfVerified for a given MCU.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.VersionDescriptor;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuCommonEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuFamilySpecificEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelPack {
	/**
	 * Built on the first getTree call and reused afterwards; lookups, selection queries and the
	 * report all go through its leaves.
	 */
	protected ComponentTree tree;
	protected final ThirdPartyModel model;
	/**
	 * Pack-level flag set by callers; updateSelected can only clear it.
	 */
	protected boolean selected = false;
	protected final String id; 
	
	protected final String repository;
	/**
	 * Components that passed the MCU check in addComponent, in offer order; verification,
	 * top-level selection and dependency updates all scan this list.
	 */
	protected final List<ModelComponent> components = new ArrayList<ModelComponent>(0);
	/**
	 * Number of components whose condition held on the last checkIfVerified run; reset to zero at
	 * the start of each run.
	 */
	protected int visibleComponentCount = 0;

	private final XmlPack xmlNode;
	private List<String> supportedCores = new ArrayList<>();
	/**
	 * Registered components by id; id 0 is never stored.
	 */
	private final Map<Long, ModelComponent> componentById = new HashMap<Long, ModelComponent>();
	/**
	 * Filled from the tree's leaves only when getTree first builds the tree.
	 */
	private final Map<Long, ModelComponent> leaves  = new HashMap<Long, ModelComponent>();
	/**
	 * Stays true until checkIfVerified decides otherwise, and is set true again whenever no MCU is
	 * given.
	 */
	private boolean verified = true;

	/**
	 * Order matters: the id must be set before the repository lookup that uses it, and every
	 * component must be added before the internal matchings are built, since that step reads the
	 * tree's leaves.
	 */
	protected ModelPack(XmlPack pack, ThirdPartyModel model) {
		this.xmlNode = pack;
		this.model = model;
		this.id = xmlNode.getFullName();
		this.repository = model.getPackRepository(id);
		for (FilterComponent offer : xmlNode.getAllComponents()) {
			addComponent(offer);
		}
		buildInternalMatchings();
	}

	public abstract PackStatus getPackStatus();
	public abstract boolean isIntegrated();
	public abstract boolean isDownloaded();
	public abstract void setDownloaded(PackStatus downloaded);
	public abstract boolean hasLabel();
	public abstract String getLabelVersion();

	public String getName() {
		return xmlNode.getName();
	}
	
	public String getVendor() {
		return xmlNode.getVendor();
	}
	
	public String getVersion() {
		return xmlNode.getVersion();
	}
	
	public VersionDescriptor getPackVersionDescriptor() {
		return xmlNode.getVersionDescriptor();
	}
	
	public String getGlobalName() {
		return xmlNode.getGlobalName();
	}
	
	public String getFullName() {
		return xmlNode.getFullName();
	}

	public String getId() {
		return id;
	}

	public String getRepository() {
		return repository;
	}
	
	public String getDescription() {
		return xmlNode.getDescription();
	}
	
	public String getPackDescription() {
		return xmlNode.getPackDescription();
	}

	public String getLicense() {
		return xmlNode.getLicense();
	}
	
	public List<String> getSupportedCores() {
		return supportedCores;
	}

	public void setSupportedCores(List<String> supportedCores) {
		this.supportedCores = supportedCores;
	}
	
	public List<String> getKeywords() {
		return xmlNode.getKeyWords();
	}

	public List<Api> getApis() {
		return xmlNode.getApis();
	}

	public abstract boolean isCompatible();
	public abstract String getCompatibilityHtmlDescription();
	
	public abstract boolean isInPreferences();
	public abstract void setInPreferences(boolean inPreferences);

	/**
	 * Compares the name and vendor to the given pack to see
	 * if they are the same. If so and the version is different,
	 * the pack is another version of this pack.
	 */
	public boolean isAnOtherVersionOf(ModelPack otherPack) {
		// For example, same name and vendor with versions 1.0.0 and 1.1.0 give true, while an
		// equal version gives false, so a pack is never another version of itself.
		return getName().equals(otherPack.getName()) && getVendor().equals(otherPack.getVendor()) && !getVersion().equals(otherPack.getVersion());
	}
	
	public abstract List<MigrationVersion> getMigrationList();
	public abstract boolean canBeMigrated();
	
	public boolean isDeprecated() {
		return xmlNode.isDeprecated();
	}

	public String getDeprecationDate() {
		return xmlNode.getDeprecationDate();
	}

	public boolean hasReplacement() {
		return xmlNode.hasReplacement();
	}

	public String getReplacement() {
		return xmlNode.getReplacement();
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean hasSelectedComponents() {
		return selected;

	}

	public void setSelected(boolean selected){
		this.selected = selected;

	}
	
	/**
	 * Clears the flag when no tree leaf is selected, but never sets it back to true.
	 */
	public void updateSelected() {
		if (getSelectedComponents().isEmpty()) {
			setSelected(false);
		}
	}

	/**
	 * The leaves map is filled only on this first build.
	 */
	public ComponentTree getTree() {
		if (tree == null) {
			tree = new ComponentTree(this);
			for(ModelComponent leaf: tree.getLeaves()) {
				leaves.put(leaf.getId(), leaf);
			}
		}
		return tree;
	}
	
	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public List<RequiredPack> getRequiredPacks() {
		return xmlNode.getRequiredPacks();
	}

	public List<RequiredCompiler> getRequiredCompilers() {
		return xmlNode.getRequiredCompilers();
	}
	
	public List<RequiredLanguage> getRequiredLanguages() {
		return xmlNode.getRequiredLanguages();
	}

	/**
	 * For each leaf, builds bundle + "Cc" (when the bundle is not empty) + class + "Jj" + group,
	 * plus "Jj" + subgroup when present, and compares it with the unnormalized id. A leaf with no
	 * bundle, class Device, group Startup and no subgroup gives DeviceJjStartup. The variant is
	 * ignored here. Returns the first matching leaf, or null when none matches.
	 */
	public ModelComponent getComponent(String id) {
		ModelComponent component = null;

		String unnormalizedId = ThirdPartySw.unnormalizePdscString(id);

		for (ModelComponent cmp :getLeafComponents()) {
			String bundle = cmp.getBundle();
			String cClass = cmp.getPdscClass();
			String group = cmp.getGroup();
			String sub = cmp.getSubGroup();

			StringBuilder toFound = new StringBuilder();

			if (!bundle.isEmpty()){
				toFound.append(bundle + "Cc");
			}
			toFound.append(cClass + "Jj" + group);
			if (!sub.isEmpty()){
				toFound.append("Jj" + sub);
			}

			if (unnormalizedId.contentEquals(toFound.toString())) {
				component = cmp;
				break;
			}
		}

		return component;
	}

	/**
	 * Joins id and value with "Jj" before unnormalizing, and appends "Jj" + variant to each leaf
	 * key when the variant is not empty. So id DeviceJjStartup with value Core can match a leaf
	 * with class Device, group Startup, no subgroup and variant Core. Returns the first match, or
	 * null.
	 */
	public ModelComponent getComponent(String id, String value) {
		ModelComponent component = null;
		String paramName = id + "Jj" + value;
		paramName = ThirdPartySw.unnormalizePdscString(paramName);

		for (ModelComponent cmp :getLeafComponents()) {
			String bundle = cmp.getBundle();
			String cClass = cmp.getPdscClass();
			String group = cmp.getGroup();
			String sub = cmp.getSubGroup();
			String variant = cmp.getVariant();

			StringBuilder toFound = new StringBuilder();

			if (!bundle.isEmpty()){
				toFound.append(bundle + "Cc");
			}
			toFound.append(cClass + "Jj" + group);
			if (!sub.isEmpty()){
				toFound.append("Jj" + sub);
			}
			if (!variant.isEmpty()){
				toFound.append("Jj" + variant);
			}

			if (paramName.contentEquals(toFound.toString())) {
				component = cmp;
				break;
			}
		}	
		return component;
	}	

	public List<ModelComponent> getSelectedComponents(ModelComponent component) {
		return getTree().getSelectedLeaves(component);	
	}
	
	/**
	 * Scans the flat component list rather than the tree leaves.
	 */
	public List<ModelComponent> getSelectedTopComponents() {
		List<ModelComponent> selectedComps = new ArrayList<ModelComponent>();
		for (ModelComponent cmp : components) {
			if (cmp.isSelected()) {
				selectedComps.add(cmp);
			}
		}
		return selectedComps;
	}
	
	public List<ModelComponent> getComponents() {
		return components;
	}

	public List<ModelComponent> getSelectedComponents() {
		List<ModelComponent> selectedComponents = new ArrayList<ModelComponent>();
		for (ModelComponent cmp : getTree().getLeaves()) {
			if (cmp.isSelected()) {
				selectedComponents.add(cmp);
			}
		}
		return selectedComponents;	
	}

	/**
	 * Builds a new map on each call instead of returning the leaves field; when two leaves share
	 * an id, the first one met is kept.
	 */
	public Map<Long, ModelComponent> getLeaves() {
		Map<Long, ModelComponent> currentLeaves = new HashMap<Long, ModelComponent>();
		for (ModelComponent cmp : getTree().getLeaves()) {
			if (!currentLeaves.containsKey(cmp.getId())) {
				currentLeaves.put(cmp.getId(), cmp);
			}
		}
		return currentLeaves;
	}

	/**
	 * Writes one block per selected leaf: class and group always, then subgroup, variant and
	 * version only when not empty.
	 */
	public String getReport( ) {
		StringBuilder report = new StringBuilder();
		List<ModelComponent> cmps = getSelectedComponents();
		for (ModelComponent cmp : cmps) {
			report.append("Class : " + cmp.getPdscClass() + "\n" + "Group : " +
					cmp.getGroup() + "\n");
			if (!cmp.getSubGroup().isEmpty()) {
				report.append("SubGroup : "+cmp.getSubGroup() + "\n");
			}
			if (!cmp.getVariant().isEmpty()) {
				report.append("Variant : " + cmp.getVariant() + "\n");
			}
			if (!cmp.getVersion().isEmpty()) {
				report.append("Version : " + cmp.getVersion() + "\n");
			}
		}
		return report.toString();
	}

	@Override
	public String toString() {
		return getFullName();
	}

	/**
	 * Works on a copy, so the caller's collection is left unchanged; the filtered copy goes to the
	 * XML node for cross-pack matching.
	 */
	public void buildExternalMatchings(Collection<ModelComponent> allComponents) {
		List<ModelComponent> externalComponents = new ArrayList<ModelComponent>(allComponents);
		removeForbiddenComponents(externalComponents);
		xmlNode.buildExternalMatchings(externalComponents);
	}

	public ConditionSolverInterface getSolver() {
		return xmlNode.getSolver();
	}

	public List<ModelComponent> getLeafComponents() {
		return new ArrayList<ModelComponent>(getTree().getLeaves());
	}

	/**
	 * Only MCU_INCOMPATIBLE drops a component; every other status keeps it.
	 */
	protected void addComponent(FilterComponent offer) {
		ModelComponent offerComponent = createComponent(offer);
		if(model.checkMcuCompatible(offerComponent) != DependencyStatus.MCU_INCOMPATIBLE) {
			registerComponent(offerComponent);
			getTree().add(offerComponent);
			components.add(offerComponent);
		}
	}

	protected void registerComponent(ModelComponent component) {
		Long compId = component.getId();
		if(compId != 0) {
			componentById.put(compId, component);
		}
	}

	private void buildInternalMatchings() {
		xmlNode.buildInternalMatchings(getLeafComponents());
	}

	/**
	 * Chooses the component type from the concrete pack class; any pack that is not an integrated
	 * pack is cast to the third-party pack type.
	 */
	private ModelComponent createComponent(FilterComponent offer) {
		if (this instanceof ModelIntegratedPack) {
			return new ModelIntegratedComponent(offer, (ModelIntegratedPack) this);
		} else {
			return new ModelThirdPartyComponent(offer, (ModelThirdPartyPack) this);
		}
	}

	/**
	 * Removes, in place, this pack's own leaves. It then removes every component whose pack global
	 * name equals this pack's, which are treated as coming from other versions of the same pack.
	 */
	private void removeForbiddenComponents(List<ModelComponent> components) {
		components.removeAll(getLeafComponents());
		List<ModelComponent> componentsOfOtherVersionOfTheSamePack = new ArrayList<>();
		String packGlobalName = getGlobalName();
		for(ModelComponent component : components) {
			if (packGlobalName.equals(component.getPackGlobalName())) {
				componentsOfOtherVersionOfTheSamePack.add(component);
			}
		}
		components.removeAll(componentsOfOtherVersionOfTheSamePack);	
	}
	
	public EvaluatedCondition getCondition(String condition) {
		return xmlNode.getCondition(condition);
	}
	
	public DependencyStatus getDependencyStatus(String condition) {
		return xmlNode.getDependencyStatus(condition);
	}
	
	/**
	 * The XML node fills changedConditions with the conditions whose status moved after
	 * modifiedComponent changed. Each component in the flat list that uses one of those conditions
	 * takes the new status, and the caller's map receives that status keyed by component id.
	 */
	public void updateDependencyStatus(ModelComponent modifiedComponent, Map<Long, DependencyStatus> status) {
		Map<String, DependencyStatus> changedConditions = new HashMap<>();
		xmlNode.updateDependencyStatus(modifiedComponent, changedConditions);
		if ( ! changedConditions.isEmpty()) {
			for (ModelComponent component : components) {
				String condition = component.getCondition();
				if (changedConditions.containsKey(condition)) {
					DependencyStatus newStatus = changedConditions.get(condition);
					component.setDependencyStatus(newStatus);
					status.put(component.getId(), newStatus);
				}
			}
		}
	}
	
	/**
	 * A component with no condition, or with a condition the solver returns null for, counts as
	 * verified. Results are cached by condition name, so three components sharing one condition
	 * cause one isVerified call. Each verified component adds one to visibleComponentCount.
	 */
	private void loadVerifiedComponents(McuEvaluator mcu) {
		Map<String, Boolean> evaluatedConditions = new HashMap<>();
		for (ModelComponent component : components) {
			String conditionName = component.getCondition();
			boolean componentIsVerified = true;
			if ( ! conditionName.isEmpty() ) {
				EvaluatedCondition condition = getSolver().getCondition(conditionName);
				if (condition != null) {
					if ( ! evaluatedConditions.containsKey(conditionName)) {
						evaluatedConditions.put(conditionName, getSolver().isVerified(conditionName, mcu));
					}
					if ( ! evaluatedConditions.get(conditionName)) {
						componentIsVerified = false;
					}
				}
			}

			component.setVerified(componentIsVerified);
			if(componentIsVerified) { visibleComponentCount ++; }
		}
	}
	
	/**
	 * Returns the number of visible components and sets the pack's verified flag. A family
	 * containing STM32H7 with more than one core, or STM32L5 with TrustZone on, makes the pack
	 * unverified and returns 0 without touching the components. STM32MP1, H7 and L5 families get
	 * the family-specific evaluator; every other family gets the common one. A pack with no
	 * components stays verified; otherwise at least one component must be visible. A null MCU
	 * gives verified and 0.
	 */
	public int checkIfVerified(Mcu mcu) {
		visibleComponentCount = 0;
		if(mcu != null) {
			String family = mcu.getFamily();
			List<String> cores = mcu.getCores();
			if(family.contains("STM32H7") && cores.size() > 1) {
				verified = false; //a pack cannot be verified for a dual core
			} else if(family.contains("STM32L5") && mcu.getTrustZoneEnable()) {
				verified = false; //a pack cannot be verified for an STM32L5 with TrustZone enable
			} else {
				McuEvaluator mcuEvaluator;
				if(family.contains("STM32MP1") || family.contains("STM32H7") || family.contains("STM32L5")) {
					mcuEvaluator = new McuFamilySpecificEvaluator(mcu);
				} else {
					mcuEvaluator = new McuCommonEvaluator(mcu);
				}
				loadVerifiedComponents(mcuEvaluator);
				verified = components.isEmpty() || visibleComponentCount > 0;
			}
		} else {
			verified = true;
		}
		return visibleComponentCount;
	}
}
