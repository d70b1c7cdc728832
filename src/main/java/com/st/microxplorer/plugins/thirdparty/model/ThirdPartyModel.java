/*
 * Holds the in-memory model of software packs and their components for the third-party pack
 * plugin. XML pack descriptions passed to setSwPacks or addSwPack become model packs, registered
 * by full name, and their leaf components are indexed by id in componentMap. getDependencyStatus
 * asks the shared DependencySolver's parsers for each component's status and fills two reverse
 * indexes, requesterMap and solutionMap. addSolution and removeSolution later read those indexes,
 * so statuses must be computed (through refresh or selectCmp) before selection changes can reach
 * the components that depend on them. changeComponentState routes each user selection through
 * these steps, records it so cancelSelection can replay it, and notifies the observers. Pack
 * version migration runs through the Migration class, with this model registered as its result
 * listener.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.VersionDescriptor;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.engine.DependencyParser;
import com.st.microxplorer.plugins.thirdparty.engine.DependencySolver;
import com.st.microxplorer.plugins.thirdparty.engine.DownloadThirdPartyThread;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.gui.view.Observer;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.util.ApiManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Observers come from the inherited observerList and receive reset, update and per-component
 * status notifications; the class also takes migration callbacks as a Migration result listener.
 */
public class ThirdPartyModel extends AbstractModel implements Migration.MigrationResultListener {

	@SuppressWarnings("serial")
	public class PackNotFoundException extends Exception {
		public PackNotFoundException(String packName) {
			super(packName);
		}
	}
	
	private final static Logger LOGGER = Logger.getLogger(ThirdPartyModel.class);

	/**
	 * Model packs keyed by getFullName(). removeSwPack matches entries by getId() instead, because
	 * several entries can share one id.
	 */
	private final Map<String, ModelPack> allPacks = new HashMap<>();
	
	/**
	 * XML pack descriptions keyed by full name. Denied packs are stored here too, although they
	 * never reach the solver or allPacks.
	 */
	private final Map<String, XmlPack> currentSwPacks = new HashMap<>();
	/**
	 * Every leaf component of every registered pack, keyed by id; the numeric strings in matching
	 * lists and solutionMap keys are resolved against this map, and unregistered ids are skipped.
	 */
	private final Map<Long, ModelComponent> componentMap = new HashMap<>();
	
	private final Map<Long, ModelComponent> dependencyMap = new HashMap<>();
	private final DependencySolver solver;
	private final List<ModelComponent> dependencies = new ArrayList<>();
	private final Map<Long, ModelComponent> solutions = new HashMap<>();
	private final Map<String, ModelComponent> linkedMap = new HashMap<>();
	/**
	 * Packs whose selection changed since the last resetModificationList; being a set, repeated
	 * changes to one pack collapse into a single entry.
	 */
	private final Set<ModelPack> modifiedPacks = new HashSet<>();

	/**
	 * True after commitSelection, false after cancelSelection; starts true.
	 */
	private boolean bOnOk = true;

	/**
	 * Every component passed through changeComponentState since the last commit or cancel, in call
	 * order and with repeats; cancelSelection replays toggles from it.
	 */
	private final List<ModelComponent> modifiedComponents = new ArrayList<>();

	/**
	 * Components classified as application components at registration;
	 * buildApplicationDenyRelationShips makes those from different packs deny each other.
	 */
	private final List<ModelComponent> applications = new ArrayList<>();


	/**
	 * Requester component id to (condition id to candidate solution ids as strings); only the
	 * first non-empty matching computed for a requester is kept.
	 */
	private final Map<Long, Map<Long, List<String>>> requesterMap = new HashMap<>();
	/**
	 * Solution component id (as a string) to (condition id to requester ids). For example, if
	 * component 7 needs condition 3 and components 12 or 15 satisfy it, "12" maps to {3:[7]} and
	 * "15" maps to {3:[7]}.
	 */
	private final Map<String, Map<Long, List<Long>>> solutionMap = new HashMap<>();
	/**
	 * Download threads started by downloadPack.
	 */
	private final List<DownloadThirdPartyThread> dwlThreadList = new ArrayList<>();
	private final PackPreferences preferences;
	/**
	 * Updater plugin found at construction, or null when it could not be reached.
	 */
	private PluginView updater;
	/**
	 * Latest migration versions per pack full name, kept so that packs registered later still
	 * receive their list in registerPack.
	 */
	private final Map<String, List<MigrationVersion>> migrationInfo = new HashMap<>();
	/**
	 * Integrated model packs, kept so reset can detach their listeners.
	 */
	private final Set<ModelIntegratedPack> integratedPacks = new HashSet<>();

	private final Engine engine;

	/**
	 * The user's verdict on the current migration; cancelSelection reverts the migration only when
	 * this is true.
	 */
	private boolean migrationAccepted = false;

	private ApiManager apiManager = null;

	/**
	 * Gets the solver through getInstance and clears it before use, so parser and component state
	 * left there from earlier work is dropped.
	 */
	public ThirdPartyModel(PackPreferences preferences, Engine engine) {
		this.engine = engine;
		this.solver = DependencySolver.getInstance();
		this.solver.clear();
		this.preferences = preferences;
		 // When the main frame or its panel is not available, the lookup chain throws
		 // NullPointerException; it is caught so the model works without an updater, a case
		 // getPackRepository handles.
		 try { 
			 this.updater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
			 }
		 catch (NullPointerException e) {
			 updater = null;
			 LOGGER.debug("No updater available");
		 }
		
		apiManager = ApiManager.getInstance();
		
	}

	public DependencySolver getSolver() {
		return solver;
	}

	public Map<Long, ModelComponent> getComponentMap() {
		return componentMap;
	}

	@Override
	public void reset() {

		LOGGER.debug("Model reset");

		allPacks.clear();
		modifiedPacks.clear();
		modifiedComponents.clear();
		componentMap.clear();
		dependencyMap.clear();
		dependencies.clear();
		requesterMap.clear();
		solutionMap.clear();
		solutions.clear();
		currentSwPacks.clear();
		solver.clear();
		this.apiManager.clear();
		applications.clear();

		for (Observer obs : observerList) {
			obs.modelReset();
		}
		// Each integrated pack's listener is removed before the set is cleared; once it is cleared
		// the model holds no reference through which to remove them.
		for (ModelIntegratedPack pack : integratedPacks) {
			pack.removeListener();
		}

		integratedPacks.clear();

	}

	/**
	 * Without an updater, returns the fixed string "xxx" instead of asking the updater plugin.
	 */
	public String getPackRepository(String packName) {
		if (updater != null) {
			// task 24 of the updater plugin returns the repository of the given pack
			return  (String) updater.getSpecificTask(24, packName);
		}
		else return "xxx";
	}

	@Override
	public void refresh(ModelRefreshType type) {
		if (type.requireDenyRelationshipUpdate) {
			buildDenyRelationships();
		}
		if (type.requireDependencyUpdate || type.requireMcuCompatibilityCheck) {
			// An MCU compatibility check can run without a full rebuild, and a rebuild without an
			// MCU check.
			computeDependencies(type.requireDependencyRebuild, type.requireMcuCompatibilityCheck);
		}

		for (Observer obs : observerList) {
			obs.modelUpdated();
		}
	}
	
	@Override
	public void resetModificationList() {
		modifiedPacks.clear();
		
	}

	@Override
	public void setSwPackLabel(String swPackName, String labelVersion) {

		String[] s = StringUtils.split(swPackName, ".", 3);

		if (s.length > 0) {
			String vendor = s[0];
			String name = s[1];
			String version = s[2];
			String packId = XmlPack.createFullName(vendor, name, version);

			if (currentSwPacks.containsKey(packId)) {
				XmlPack pack = currentSwPacks.get(packId);
				if (pack instanceof XmlThirdPartyPack) {
					XmlThirdPartyPack tp = (XmlThirdPartyPack) pack;
					tp.setLabel("true");
					tp.setLabelVersion(labelVersion);
				}
			}
			if (allPacks.containsKey(packId)) {
				ModelPack pack = allPacks.get(packId);
				if (pack instanceof ModelThirdPartyPack) {
					ModelThirdPartyPack tp = (ModelThirdPartyPack) pack;
					tp.setLabel(true);
					tp.setLabelVersion(labelVersion);
				}
			}
		}

	}
	
	@Override
	public void removeSwPackLabel(String swPackName) {
		String[] s = StringUtils.split(swPackName, ".", 3);
		if (s.length > 0) {
			String vendor = s[0];
			String name = s[1];
			String version = s[2];
			String packId = XmlPack.createFullName(vendor, name, version);
			if (currentSwPacks.containsKey(packId)) {
				XmlPack pack = currentSwPacks.get(packId);
				if (pack instanceof XmlThirdPartyPack) {
					XmlThirdPartyPack tp = (XmlThirdPartyPack) pack;
					tp.setLabel("false");
				}
			}
			if (allPacks.containsKey(packId)) {
				ModelPack pack = allPacks.get(packId);
				if (pack instanceof ModelThirdPartyPack) {
					ModelThirdPartyPack tp = (ModelThirdPartyPack) pack;
					tp.setLabel(false);
				}
			}
		}
	}

	@Override
	public void setSwPacks(Map<String, XmlPack> swPacks, Mcu mcu) {

		currentSwPacks.putAll(swPacks);

		Collection<XmlPack> packList = swPacks.values();

		for (XmlPack swPack : packList) {

			if (!"deny".contentEquals(swPack.getLabel())) {
				solver.addComponents(swPack);
			}

		}

		for (XmlPack swPack : packList) {

			if (!"deny".contentEquals(swPack.getLabel())) {

				boolean verified = swPack.isVerified(mcu);
				// Verification is computed once per XML pack and applied to every model pack
				// created from it; an integrated pack can yield several.
				for (ModelPack newPack : createPack(swPack)) {
					newPack.setVerified(verified);
					registerPack(newPack);
				}
			}
		}

		// Runs over all registered packs, not only the new ones, so earlier packs also see the
		// components added in this batch.
		buildExternalMatchings();

	}

	private void buildExternalMatchings() {
		// Each pack receives the live values view of componentMap, not a copy.
		Collection<ModelComponent> allComponents = componentMap.values();

		for (ModelPack pack : allPacks.values()) {
			pack.buildExternalMatchings(allComponents);
		}
	}

	@Override
	public void addSwPack(XmlPack swPack, Mcu mcu) {

		if (swPack.getLabel().contentEquals("deny")) {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("skip add " + swPack.getFullName());
			}
			return;
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("add " + swPack.getFullName());
		}

		String packId = swPack.getFullName();
		if (!currentSwPacks.containsKey(packId)) {
			currentSwPacks.put(packId, swPack);

			solver.addComponents(swPack);

			boolean verified = swPack.isVerified(mcu);
			for (ModelPack modelPack : createPack(swPack)) {
				registerPack(modelPack);
				modelPack.setVerified(verified);
			}



		}

	}

	@Override
	public void removeSwPack(String swPackName) {

		String[] s = StringUtils.split(swPackName, ".", 3);

		if (s.length > 0) {
			String vendor = s[0];
			String name = s[1];
			String version = s[2];
			String packId = XmlPack.createFullName(vendor, name, version);
			if (currentSwPacks.containsKey(packId)) {
				currentSwPacks.remove(packId);
			}
			// an integrated pack is registered under the instance name of each of its middlewares
			for (ModelPack packToRemove : new ArrayList<>(allPacks.values())) {
				if (!packToRemove.getId().equals(packId)) {
					continue;
				}
				if (!packToRemove.getApis().isEmpty()) {
					this.removeApis(packToRemove);
				}
				if (packToRemove instanceof ModelIntegratedPack) {
					((ModelIntegratedPack) packToRemove).removeListener();
				}
				// Removes by full name, which for integrated packs differs from the id matched
				// above.
				allPacks.remove(packToRemove.getFullName());
			}
		}

	}

	@Override
	public void updateSwPack(XmlPack swPack) {
		if (!"deny".contentEquals(swPack.getLabel())) {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("update " + swPack.getFullName());
			}
			String packId = swPack.getFullName();
			if (allPacks.containsKey(packId)) {
				ModelPack modelPack = allPacks.get(packId);
				modelPack.setDownloaded(PackStatus.convert(swPack.getPopulate()));
			}
		}
		else {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("skip update " + swPack.getFullName());
			}
		}

	}

	@Override
	public void clearModel() {
		allPacks.clear();
		solver.clear();
		currentSwPacks.clear();
		this.apiManager.clear();
	}

	@Override
	public ModelPack getPacks(String id) throws PackNotFoundException {

		if (allPacks.containsKey(id)) {
			return allPacks.get(id);
		} else {
			throw new PackNotFoundException(id);
		}

	}

	@Override
	public void selectCmp(List<ModelComponent> cmps) {


		for (ModelComponent cmp : cmps ) {
			cmp.select(true);
		}

		for (ModelComponent cmp : cmps ) {
			DependencyStatus  status = getDependencyStatus(cmp);
			cmp.setDependencyStatus(status);
		}

		for (ModelComponent cmp : cmps ) {
			addSolution(cmp);
			// The state map is discarded here, and this path sends no observer notification.
			getState(cmp);	
		}

	}

	@Override
	public List<ModelPack> getModifiedPacks() {

		// Returns a copy so callers cannot change the tracked set.
		return new ArrayList<>(modifiedPacks);

	}

	@Override
	public List<ModelPack> getSelectedPacks() {

		List<ModelPack> selectedPacks = new ArrayList<>();

		for (ModelPack pack : allPacks.values()) {
			if (pack.isSelected()) {
				selectedPacks.add(pack);
			}
		}

		return selectedPacks;
	}

	@Override
	public List<ModelPack> getAllPacks() {

		List<ModelPack> packs = new ArrayList<>();

		for (ModelPack pack : allPacks.values()) {
			packs.add(pack);
		}

		return packs;

	}


	public ModelComponent getComponent(Long id) {
		return componentMap.get(id);
	}

	@Override
	public boolean isOnOk() {
		return bOnOk;
	}

	/**
	 * Uses a new parser instead of the cached one from getParser, so the cached parser's solution
	 * state is not touched by this check.
	 */
	public DependencyStatus checkMcuCompatible(ModelComponent component) {
		DependencyParser test = new DependencyParser(component.getDependencies());
		test.parse();
		test.checkMcuCompatible(solver, component);
		DependencyStatus mcuStatus = test.getMcuStatus();

		if (mcuStatus == DependencyStatus.MCU_INCOMPATIBLE) {
			LOGGER.info("Component with status : MCU_INCOMPATIBLE for condition : "+component.getCondition()+" id : "+component.getId());
		}

		return mcuStatus;

	}

	/**
	 * Components with no condition or no dependencies are OK, and so are components whose cached
	 * parser is already resolved. Otherwise the status is computed from the parser, and its
	 * matchings are indexed into requesterMap and solutionMap.
	 */
	public DependencyStatus getDependencyStatus(ModelComponent component) {
		Set<String> peripherals = new TreeSet<>();
		Set<Long> keys = null;
		List<String> solution = null;
		boolean bExternalMatching = false;
		Map<Long, List<String>> internalMatching = new HashMap<>();
		DependencyStatus result = DependencyStatus.UNKNOWN;

		if (component.getCondition().isEmpty() || component.getDependencies().isEmpty()) {
			result = DependencyStatus.OK;
		} else {

			DependencyParser parser = getParser(component);

			if (parser.isResolved()) {
				result = DependencyStatus.OK;
			} else {
				// Only UNKNOWN triggers recomputation; any other stored status is returned
				// unchanged. This is why computeDependencies resets statuses to UNKNOWN when a
				// rebuild is requested.
				if (component.getDependencyStatus() == DependencyStatus.UNKNOWN) {
					result = parser.getDependencyStatus(solver, peripherals);

					// Peripherals are stored only when the parser reported some, so an empty
					// result does not overwrite the component's existing set.
					if (!peripherals.isEmpty()) {
						component.setPeripheral(peripherals);
					}

					switch (result) {
					case OK_WITH_INTERNAL:
						internalMatching = parser.getInternalMatching();
						keys = internalMatching.keySet();
						break;


					// External candidates count only if at least one of their ids is registered in
					// componentMap. For example, {5:["40","41"]} with only 41 registered keeps the
					// status. When none is registered, the matching is cleared and the status
					// becomes KO.
					case OK_WITH_EXTERNAL:
						Map<Long, List<String>> externalMatching = parser.getExternalMatching();
						keys = externalMatching.keySet();
						for (Long l: keys) {
							solution = externalMatching.get(l);
							for ( String s : solution) {
								Long id = Long.parseLong(s);
								if (componentMap.containsKey(id)) {
									bExternalMatching = true;
									break;
								}
							}
						}
						if (!bExternalMatching) {
							externalMatching.clear();
							result = DependencyStatus.KO;
						}
						// falls through: the internal matchings are merged as well
					case OK_WITH_INTERNAL_OR_EXTERNAL:
						// Merges external candidates into the internal map per condition, without
						// duplicates. For example, internal {3:["12"]} with external
						// {3:["12","20"], 4:["30"]} gives {3:["12","20"], 4:["30"]}.
						internalMatching = parser.getInternalMatching();

						externalMatching = parser.getExternalMatching();
						keys = externalMatching.keySet();
						for (Long l: keys) {
							solution = externalMatching.get(l);
							for ( String s : solution) {
								Long id = Long.parseLong(s);
								if (componentMap.containsKey(id)) {
									bExternalMatching = true;
									break;
								}
							}
						}
						// With no registered external candidate the result is KO, yet the internal
						// candidates are still merged and indexed below.
						if (!bExternalMatching) {
							externalMatching.clear();
							result = DependencyStatus.KO;
						}

						keys = externalMatching.keySet();

						for (Long l : keys) {
							if (!internalMatching.containsKey(l)) {
								internalMatching.put(l, externalMatching.get(l));
							} else {
								List<String> internal = internalMatching.get(l);
								List<String> external = externalMatching.get(l);
								for (String s : external) {
									if (!internal.contains(s)) {
										internal.add(s);
									}
								}
							}
						}

						keys = internalMatching.keySet();
						break;
					case KO:
						break;
					case OK:
						break;
					default:
						break;

					}

					// Only the first non-empty matching is recorded for a requester; later
					// recomputations do not replace it.
					if (!requesterMap.containsKey(component.getId())) {
						if (!internalMatching.isEmpty()) {
							requesterMap.put(component.getId(), internalMatching);
						}

					}


					// keys is null for OK, KO and other statuses, so nothing is indexed for them.
					// Example: requester 7 with condition 3 and candidate "12" creates {3:[7]}
					// under "12". Requester 9 with the same pair gives {3:[7,9]}, and 9 with
					// condition 4 adds 4:[9].
					if (keys != null) {
						for (Long l : keys) {
							solution = internalMatching.get(l);
							for (String s : solution) {
								if (!solutionMap.containsKey(s)) {
									HashMap<Long, List<Long>> dependency = new HashMap<>();
									List<Long> requester = new ArrayList<>();
									requester.add(component.getId());
									dependency.put(l, requester);
									solutionMap.put(s, dependency);
								} else {
									Map<Long, List<Long>> dependency = solutionMap.get(s);
									if (dependency.containsKey(l)) {
										List<Long> requester = dependency.get(l);
										if (!requester.contains(component.getId())) {
											requester.add(component.getId());
										}
									} else {
										List<Long> requester = new ArrayList<>();
										requester.add(component.getId());
										dependency.put(l, requester);
									}
								}
							}
						}
					}
				} else {
					result = component.getDependencyStatus();
				}

			}
		}
		return result;
	}


	/**
	 * With rebuild false, getDependencyStatus recomputes only components whose status is still
	 * UNKNOWN; every other component keeps its stored value.
	 */
	private void computeDependencies(boolean rebuild, boolean checkMcu) {

		DependencyStatus result;


		if (checkMcu) {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("start MCU compatibility update during refresh");
			}
			// The returned MCU statuses are discarded here.
			for (ModelComponent componentToUpdate : componentMap.values()) {
				this.checkMcuCompatible(componentToUpdate);
			}
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("end MCU compatibility update during refresh");
			}
		}

		for (Map.Entry<Long, ModelComponent> entry : componentMap.entrySet()) {
			ModelComponent componentToUpdate = entry.getValue();

			if (rebuild) {
				componentToUpdate.setDependencyStatus(DependencyStatus.UNKNOWN);
			}
			result = getDependencyStatus(componentToUpdate);
			componentToUpdate.setDependencyStatus(result);


		}

	}

	/**
	 * When a selected component is indexed as a solution, each condition id it satisfies is passed
	 * to every requester's parser. Requesters whose parser becomes resolved are set to OK.
	 * Example: with "12" mapped to {3:[7]}, selecting 12 adds "3" to 7's parser; if that closes
	 * 7's last condition, the result is {12: its status, 7: OK}.
	 */
	private Map<Long, DependencyStatus> addSolution(ModelComponent component) {

		List<Long> requesterIds = null;

		String componentId = Long.toString(component.getId());

		Map<Long, DependencyStatus> newStatus = new HashMap<>();

		newStatus.put(component.getId(), component.getDependencyStatus());


		linkedMap.clear();

		if (component.isSelected() &&  solutionMap.containsKey(componentId)) {
			for (Map.Entry<Long, List<Long>> entry : solutionMap.get(componentId).entrySet()) {
				requesterIds = entry.getValue();
				for (Long requesterId : requesterIds) {
					ModelComponent requester = componentMap.get(requesterId);
					if (requester != null) {
						DependencyParser dependencyParser = solver.getParser(requesterId);
						// Creates and caches a parser when the solver has none, so requesters
						// never evaluated through getParser are still handled.
						if (dependencyParser == null) {
							dependencyParser = new DependencyParser(requester.getDependencies());
							solver.setParser(dependencyParser, requester.getId());
						}
						if (dependencyParser != null) {
							if (! dependencyParser.isParsed()) {
								dependencyParser.parse(); 
							}
							dependencyParser.addSolution(Long.toString(entry.getKey()));
							if (dependencyParser.isResolved()) {
								requester = componentMap.get(requesterId);
								requester.setDependencyStatus(DependencyStatus.OK);
								newStatus.put(requester.getId(), DependencyStatus.OK);
							}
						}

					}
				}
			}
		}

		if (LOGGER.isDebugEnabled()) { 
			LOGGER.debug(String.format("added solution %s: %s", component.toDebugString(), newStatus.toString()));
		}
		return newStatus;

	}

	/**
	 * For a deselected component indexed as a solution, each requester of each condition it
	 * satisfied loses that condition, unless another selected candidate still satisfies it. The
	 * status of a requester left unresolved is recomputed. Only changed statuses are returned, and
	 * the component itself is not included.
	 */
	private Map<Long, DependencyStatus> removeSolution(ModelComponent component) {

		Map<Long, DependencyStatus> data = new HashMap<>();

		boolean solutionExist = false;
		Set<String> peripherals = new TreeSet<>();

		String id = Long.toString(component.getId());
		List<Long> requesters = null;

		Long dependency = null;
		DependencyParser parser = null;
		ModelComponent cmp = null;
		linkedMap.clear();
		if (!component.isSelected() &&  solutionMap.containsKey(id)) {
			for (Map.Entry<Long, List<Long>> entry : solutionMap.get(id).entrySet()) {
				solutionExist = false;
				requesters = entry.getValue();
				dependency = entry.getKey();
				for (Long requester : requesters) {
					// Example: condition 3 of requester 7 has candidates "12" and "20".
					// Deselecting 12 while 20 is selected leaves 7's parser untouched.
					solutionExist = anotherSolutionExists(requester, dependency);
					if (!solutionExist) {
						try {
							// The parser is read from the solver without a null check;
							// anotherSolutionExists has already used the same parser. An
							// EngineException leaves that requester unchanged and the loop moves
							// on.
							parser = solver.getParser(requester);
							parser.removeSolution(Long.toString(dependency));
							if (!parser.isResolved()) {
								cmp = componentMap.get(requester);
								DependencyStatus result = parser.getDependencyStatus(solver, peripherals);
								// Applies the same registered-external-candidate rule as
								// getDependencyStatus, turning OK_WITH_EXTERNAL into KO when no
								// candidate id is registered.
								if (result == DependencyStatus.OK_WITH_EXTERNAL) {
									Map<Long, List<String>> externalMatching = parser.getExternalMatching();
									boolean bExternalMatching = false;
									Set<Long> externalMatchingKeys = externalMatching.keySet();
									for (Long l: externalMatchingKeys) {
										for ( String s : externalMatching.get(l)) {
											Long externalId = Long.parseLong(s);
											if (componentMap.containsKey(externalId)) {
												bExternalMatching = true;
												break;
											}
										}
									}
									if (!bExternalMatching) {
										externalMatching.clear();
										result = DependencyStatus.KO;
									}
								}


								// Records only real changes, so observers get just the requesters
								// whose status moved.
								if (result != cmp.getDependencyStatus()) {
									cmp.setDependencyStatus(result);
									data.put(cmp.getId(), result);
								}
							}
						} catch (EngineException e) {
						}
					}
				}
			}
		}
		if (LOGGER.isDebugEnabled()) { 
			LOGGER.debug(String.format("removed solution %s: %s", component.toDebugString(), data.toString()));
		}

		return data;

	}

	/**
	 * Checks external candidates, then internal ones, for any selected registered component. The
	 * caller has already deselected the removed component, so it does not count as its own
	 * replacement.
	 */
	private boolean anotherSolutionExists(Long requester, Long dependency) {

		boolean found = false;
		DependencyParser parser = solver.getParser(requester);

		found = findSelectedMatchingComponent(parser.getExternalMatching(), dependency);

		if (!found) {
			found = findSelectedMatchingComponent(parser.getInternalMatching(), dependency);
		}

		return found;
	}

	/**
	 * Candidate ids are stored as strings and parsed here; ids missing from componentMap are
	 * skipped.
	 */
	private boolean findSelectedMatchingComponent(Map<Long, List<String>> matchingCmp, Long dependency) {
		boolean found = false;

		if (matchingCmp.containsKey(dependency)) {
			List<String> externalComponents = matchingCmp.get(dependency);
			for (String externalId : externalComponents) {
				Long id = Long.parseLong(externalId);
				if (componentMap.containsKey(id)) {
					ModelComponent component = componentMap.get(id);
					if (component.isSelected()) {
						found = true;
						break;
					}
				}
			}
		}

		return found;
	}

	/**
	 * Reports the enabled flag of the component and of each component in its deniers set.
	 */
	private Map<Long, Boolean> getState(ModelComponent component) {

		Map<Long, Boolean> newStates = new HashMap<>();

		newStates.put(component.getId(), component.isEnabled());

		linkedMap.clear(); //TODO: linkedMap is a kind of visitor flag => in component ??

		processDeniedComponents(component, newStates);

		return newStates;

	}

	private void processDeniedComponents(ModelComponent component, Map<Long, Boolean> newStates) {

		Set<ModelComponent> deniers = component.getDeniers();
		for (ModelComponent denier : deniers) {
			newStates.put(denier.getId(), denier.isEnabled());
		}


	}





	/**
	 * Clears every denier set first, so repeated refreshes do not keep old links. The sets are
	 * then rebuilt from deny conditions and application pairs.
	 */
	private void buildDenyRelationships() {
		Collection<ModelComponent> allComponents = componentMap.values();

		for (ModelComponent component : allComponents) {
			component.getDeniers().clear();
		}

		for (ModelComponent component : allComponents) {
			buildDenyRelationships(component);
		}

		buildApplicationDenyRelationShips();
	}

	/**
	 * Visits each unordered pair once, since k starts after i, and links both directions. Example:
	 * applications A and B from pack P and C from pack Q give A↔C and B↔C, while A and B stay
	 * unlinked.
	 */
	private void buildApplicationDenyRelationShips() {
		ModelComponent[] appComponents = applications.toArray(new ModelComponent[0]);
		for (int i = 0; i < appComponents.length - 1; i++) {
			ModelComponent current = appComponents[i];
			for (int k = i+1; k < appComponents.length; k++) {
				ModelComponent other = appComponents[k];
				if (!current.getPackGlobalName().equals(other.getPackGlobalName())) {
					current.addDenier(other);
					other.addDenier(current);
				}
			}
		}
	}

	/**
	 * Deny condition ids come from the component's parser and are looked up in the solver; ids the
	 * solver does not know are skipped.
	 */
	private void buildDenyRelationships(ModelComponent component) {

		if (!component.getCondition().isEmpty()) {

			DependencyParser parser = getParser(component);

			List<String> deniedConditionIds = parser.getDenyComponent();
			if (!deniedConditionIds.isEmpty()) {
				for (String denyConditionId : deniedConditionIds) {

					FilterComponent denyCondition = solver.getDependency(Long.valueOf(denyConditionId));
					if (denyCondition != null) {
						processDeniedComponent(component, denyCondition);
					}
				}
			}
		}
	}

	/**
	 * Joins the internal and external matching ids of the deny condition and links each match with
	 * the denier in both directions.
	 */
	private void processDeniedComponent(ModelComponent denier, FilterComponent condition) {

		Set<ModelComponent> deniedComponents = new HashSet<>();
		String internals = condition.getInternalMatchingCmp();
		if (!internals.isEmpty()) { 
			deniedComponents.addAll(parseMatchingCmp(internals));
		}
		String externals = condition.getExternalMatchingCmp();
		if (!externals.isEmpty()) { 
			deniedComponents.addAll(parseMatchingCmp(externals));
		}

		if (!deniedComponents.isEmpty()) {
			// Removing the denier keeps a component that matches its own deny condition from
			// denying itself.
			deniedComponents.remove(denier);    // handle autolink
			for (ModelComponent deniedComponent : deniedComponents) {
				deniedComponent.addDenier(denier);
				componentMap.get(denier.getId()).addDenier(deniedComponent);
			}
		}
	}

	/**
	 * Splits a comma-separated id list and keeps only registered components. StringUtils.split
	 * skips empty tokens, so "12,,99" with only 12 registered gives [component 12]. A non-numeric
	 * token throws NumberFormatException.
	 */
	private List<ModelComponent> parseMatchingCmp(String matching) {

		String[] v;
		List<ModelComponent> matchingCmp = new ArrayList<ModelComponent>();

		if (matching.isEmpty()) {
			return matchingCmp;
		} else {
			v = StringUtils.split(matching, ",");
			for (int i = 0; i < v.length; i++) {
				String id = v[i];
				Long l = Long.parseLong(id);
				if (componentMap.get(l) != null) {
					matchingCmp.add(componentMap.get(l));
				}                          
			}
		}           

		return matchingCmp;
	}

	/**
	 * Creates the parser on first use, caches it in the solver under the component id, and parses
	 * it only once.
	 */
	DependencyParser getParser(ModelComponent cmp) {
		//TODO: put parser directly in cmp !!
		DependencyParser parser = solver.getParser(cmp.getId());
		if (parser == null) {
			parser = new DependencyParser(cmp.getDependencies());
			solver.setParser(parser, cmp.getId());
		}
		if (!parser.isParsed()) { 
			parser.parse(); 
		}
		return parser;
	}



	@Override
	public List<ComponentTree> getComponents() {

		List<ComponentTree> newList = new ArrayList<>();

		for (ModelPack pack : allPacks.values()) {
			ComponentTree tree = pack.getTree();
			tree.updateDependencies(this);
			newList.add(tree);
		}

		return newList;


	}

	@Override
	public void changeComponentState(Long id, boolean selected) {

		ModelComponent component = componentMap.get(id);

		if (component != null) {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(component.toDebugString()+"="+selected);
			}
			// Recorded on every call, repeats included, so cancelSelection can replay the exact
			// sequence.
			modifiedComponents.add(component);

			// Selection must change before addSolution or removeSolution, because those act only
			// on selected or deselected components respectively.
			component.select(selected);

			Map<Long, DependencyStatus> dependencyStatusMap;

			ModelPack pack = component.getPack();

			if (pack instanceof ModelThirdPartyPack) {

				modifiedPacks.add(pack);

				if (selected) {
					
					String apiVersion = component.getApiVersion();
					// An API is selected only if the component declares an API version and the API
					// manager knows that class, group and version.
					if( ! apiVersion.isEmpty() && this.apiExists(component)) {
						this.selectApi(component);
					}
									
					dependencyStatusMap = addSolution(component);
					pack.setSelected(true);
				} else {

					dependencyStatusMap = removeSolution(component);

					// When no component of the pack remains selected, the pack is dropped from the
					// saved preferences.
					pack.updateSelected();
					if (!pack.isSelected()) {
						preferences.updatePack(pack.getFullName(), false);
						pack.setInPreferences(false);
					}
					
					String apiVersion = component.getApiVersion();		
					if( !  apiVersion.isEmpty() &&  this.apiExists(component)) {
						this.unselectApi(component);
					}

				}
			}

			else if (pack instanceof ModelIntegratedPack) {

				if (selected) {
					dependencyStatusMap = addSolution(component);
				} else {
					dependencyStatusMap = removeSolution(component);                                
				}

			} else {

				dependencyStatusMap = new HashMap<>();
				dependencyStatusMap.put(component.getId(), component.getDependencyStatus());

			}

			Map<Long, Boolean> selectionStatusMap = getState(component);
			notify(selectionStatusMap, dependencyStatusMap);

		}

	}

	/**
	 * Delegates by id, so a component absent from componentMap is ignored.
	 */
	public void changeComponentState(ModelComponent component, boolean selected) {

		changeComponentState(component.getId(), selected);

	}

	@Override
	public void commitSelection() {
		bOnOk = true;
		modifiedComponents.clear();

	}

	@Override
	public void cancelSelection() {

		bOnOk = false;

		List<ModelComponent> modifiedComponentsLatch = new ArrayList<>(modifiedComponents);

		for (ModelComponent component : modifiedComponentsLatch) {

			boolean wasSelected = component.isSelected();
			changeComponentState(component, !wasSelected);

			if (component.isSelected()) {

				ModelPack pack = component.getPack();
				if (pack instanceof ModelThirdPartyPack) {

					removeSolution(component);

					// Third-party packs left with no selected component are marked unselected and
					// removed from preferences.
					if (pack.getSelectedComponents().isEmpty()) {
						pack.setSelected(false);
						preferences.updatePack(pack.getFullName(), false);
					}

				}
			} else {
				addSolution(component);
			}
		}

		modifiedComponents.clear();
		
		// Without an accepted migration, the event asks for the backup file that startMigration
		// requests before a migration to be deleted.
		if (migrationAccepted) {			
			revertMigration();
			migrationAccepted = false;
		} else  {

			MxSystem.getMxSystem().firePropertyChange("EventMxSystemDeleteIocBackupFile", null, null);  //ioc file
	
		}

	}

	@Override
	public ComponentDependencyTree getDependencyTree(Long id, boolean withSolutions) {

		ComponentDependencyTree tree = null;

		ModelComponent component = componentMap.get(id);

		if (component != null) {
			tree = ComponentDependencyTree.create(component, this);

			if (withSolutions) {
				tree.findSolutions();
			}

		} else {
			LOGGER.warn("ID not found in model: " + id);
		}
		return tree;
	}


	@Override
	public boolean downloadPack(String packFullName) {
		boolean result = false;

		if (allPacks.containsKey(packFullName)) {
			List<String> listOfPack = new ArrayList<>();
			listOfPack.add(packFullName);

			DownloadThirdPartyThread dwlThread = new DownloadThirdPartyThread(listOfPack, engine, new Runnable() {

				@Override
				public void run() {

					for (Observer obs : observerList) {
						obs.modelUpdated();
					}

				}

			});
			dwlThreadList.add(dwlThread);
			dwlThread.start();
			result = true;

		} else {
			LOGGER.warn("Cannot download unknown pack: " + packFullName);
		}

		return result;
	}

	@Override
	public void updatePackPreference(String packFullName, boolean inPreferences) {

		if (allPacks.containsKey(packFullName)) {
			preferences.updatePack(packFullName, inPreferences);
			allPacks.get(packFullName).setInPreferences(inPreferences);
			refresh(ModelRefreshType.UPDATE);
		}


	}
	
	@Override
	public void disablePackVersion(String packVersion) {
		if (allPacks.containsKey(packVersion)) {
			ModelPack pack = allPacks.get(packVersion);
			if (pack.isSelected()) {
				pack.setSelected(false);
				modifiedPacks.add(pack);
				for (ModelComponent component : pack.getSelectedComponents()) {
					LOGGER.debug("disable "+component.toDebugString());
					component.select(false);
				}
				
			}
			
		}
	}

	@Override
	public List<String> startMigration(String originPackFullName, String targetPackFullName) {
		boolean result = false;
		List<String> errorList = new ArrayList<>();
		try {
			if (!Migration.ongoing()) {
				MxSystem.getMxSystem().firePropertyChange("EventMxSystemCreateIocBackupFile", null, null);    //Ioc File
			}
			Migration.create(originPackFullName, targetPackFullName);
			Migration.setResultListener(this);

			ModelPack targetPack = allPacks.get(targetPackFullName);
			if (targetPack instanceof ModelThirdPartyPack) {
				ModelThirdPartyPack tpPack = (ModelThirdPartyPack) targetPack;
				migrationAccepted = false;
				ModelPack originPack = allPacks.get(originPackFullName);
				boolean majorVersionChange= false;
				if (originPack instanceof ModelThirdPartyPack) {

					// Example: 1.4.0 to 2.0.0 raises the major number, so the target's
					// compatibility file is used if it has one; 1.4.0 to 1.5.0 starts without a
					// file.
					majorVersionChange = targetPack.getPackVersionDescriptor().major > originPack.getPackVersionDescriptor().major;
				}
				if (majorVersionChange && tpPack.hasCompatibilityFile()) {
					result = Migration.start(tpPack.getCompatibilityFile());
				} else {
					result = Migration.start();
				}
			if (!result) {
				errorList.addAll(Migration.getStatus());
			}
			}
		} catch (Migration.MigrationNotPossible | Migration.NoMigrationOngoing e) {
			errorList.add(e.getMessage());
		}
		return errorList;
	}

	@Override
	public void ipAddedByMigration(String name, ThirdPartySw ip) {
		selectPackComponents(name, ip);
	}

	@Override
	public void ipRemovedByMigration(String name, ThirdPartySw ip) {
		disablePackVersion(name);
	}

	@Override
	public void userVerdict(boolean accepted) {
		migrationAccepted = accepted;
	}

	@Override
	public void setMigrationInfo(Map<String, List<MigrationVersion>> info) {
		migrationInfo.clear();
		migrationInfo.putAll(info);
		for (Map.Entry<String, ModelPack> entry : allPacks.entrySet()) {
			ModelPack pack = entry.getValue();
			if (pack instanceof ModelThirdPartyPack) {
				((ModelThirdPartyPack) pack).setMigrationList(info.get(entry.getKey()));
			}
		}

	}


	@Override
	public List<MigrationVersion> getNextPackVersions(ModelThirdPartyPack originPack) {

		List<MigrationVersion> versions = new ArrayList<>();
		Set<String> processedVersion = new HashSet<>();

		String vendor = originPack.getVendor();
		String name = originPack.getName();
		VersionDescriptor originPackVersion = originPack.getPackVersionDescriptor();

		for (ModelPack targetPack : getAllPacks()) {
			if (targetPack.isVerified()) {
				if (targetPack instanceof ModelThirdPartyPack) {	
					if (targetPack.getVendor().contentEquals(vendor)
							&& targetPack.getName().contentEquals(name)) {
						String targetPackVersion = targetPack.getVersion();
						if (!processedVersion.contains(targetPackVersion)) {
							if (originPackVersion.isLowerThan(targetPack.getPackVersionDescriptor())) {
								versions.add(new MigrationVersion((ModelThirdPartyPack) targetPack,originPackVersion));
							}
							processedVersion.add(targetPackVersion);
						}
					}
				}
			}
		}
		return versions;
	}
	
	@Override
	public boolean apiExists(ModelComponent component) {
		
		return apiManager.apiExists(component.getPdscClass(), component.getGroup(), component.getApiVersion());
	
	}

	@Override
	public void selectApi(ModelComponent component) {
		
		apiManager.selectApi(component.getPackFullName(), component.getPdscClass(),
				component.getGroup(), component.getApiVersion());
		}

	@Override
	public void unselectApi(ModelComponent component) {
	
		apiManager.unselectApi(component.getPackFullName(), component.getPdscClass(),
				component.getGroup(), component.getApiVersion());
	

	}
	
	/**
	 * Undoes a pending migration on the current MCU's third-party IPs. Added IPs are deselected
	 * and removed; removed IPs get their components selected again from their parameters. Every
	 * IP's migration state returns to NONE.
	 */
	private void revertMigration() {
		Mcu mcu = MxSystem.getMxMcu();
		List<String> ips = mcu.getAllThirdPartyIp();
		for ( String s : ips ) {

			ThirdPartySw sw = (ThirdPartySw) mcu.getIP(s);

			Middleware.MigrationState state = sw.getMigrationState();
			if (state == Middleware.MigrationState.TO_BE_ADDED) {				
				disablePackVersion(s);
				mcu.removeThirdParty(s);
			} else if (state == Middleware.MigrationState.TO_BE_REMOVED) {
				selectPackComponents(s, sw);
			}
			sw.setMigrationState(Middleware.MigrationState.NONE);
		}

	}

	/**
	 * Maps the IP's reference parameters to components. Names containing "CONDITION" and null
	 * values are skipped. "true" selects by name; "false", "disable" and "DISABLE" select nothing;
	 * any other value selects by name and value. Duplicates are dropped and the rest are selected
	 * together through selectCmp.
	 */
	private void selectPackComponents(String packName, ThirdPartySw sw) {
		List<ModelComponent> componentList = new ArrayList<>();
		try {

			ModelPack pack = getPacks(packName);
			if (pack instanceof ModelThirdPartyPack) {
				modifiedPacks.add(pack);
				ModelComponent component = null;
				// The pack is marked selected and modified even when the IP has no reference
				// parameters.
				pack.setSelected(true);
				List<RefParameter> listOfRefParam = sw.getAllRefParameters(); 
				if (listOfRefParam != null && !listOfRefParam.isEmpty()) {
					for (RefParameter refParam : listOfRefParam ) {

						component = null;
						String paramName = refParam.getName();
						if (paramName.contains("CONDITION")){
							continue;
						}

						String value = sw.getParameterValue(paramName, null);
						if (value == null) {
							continue;
						}
						switch (value) {

						case "true" :
							component = pack.getComponent(paramName);
							break;
						case "false" :
						case "disable" :
						case "DISABLE" :
							break;

						default:
							component = pack.getComponent(paramName, value);

						}
						if (component != null) {
							if (!componentList.contains(component)) {
								componentList.add(component);
							}
						}

					}
					selectCmp(componentList);
				}
			}
		} catch (PackNotFoundException e) {
			// Failures are logged and not rethrown; the full stack trace is written only at debug
			// level.
			LOGGER.error("Pack not found: "+e.getMessage());
		} catch (Exception e2) {
			LOGGER.error(e2.getMessage());
	        StringWriter writer = new StringWriter();
	        e2.printStackTrace(new PrintWriter(writer));
		    LOGGER.debug(writer);
		}


	}


	/**
	 * Each observer receives the same two maps.
	 */
	private void notify(Map<Long, Boolean> selectionStatusMap, Map<Long, DependencyStatus> dependencyStatusMap) {
		for (Observer observer : observerList) {
			observer.statusChanged(selectionStatusMap, dependencyStatusMap);
		}
	}

	/**
	 * Components are added to componentMap by id, so a leaf whose id is already present replaces
	 * the earlier component. The pack's preference flag, migration list and APIs are then set.
	 */
	private void registerPack(ModelPack pack) {
		String packFullName = pack.getFullName();
		allPacks.put(packFullName, pack);
		Map<Long, ModelComponent> packLeaves = pack.getLeaves();
		componentMap.putAll(packLeaves);
		loadPackApplications(packLeaves);
		pack.setInPreferences(preferences.hasPack(pack.getFullName()));
		if (pack instanceof ModelThirdPartyPack) {
			if (migrationInfo.containsKey(packFullName)) {
				((ModelThirdPartyPack) pack).setMigrationList(migrationInfo.get(packFullName));
			}
		}

		this.registerApis(pack);
		
	}

	/**
	 * Application components are detected from bundle, class and group.
	 */
	private void loadPackApplications(Map<Long, ModelComponent> packLeaves) {
		for (ModelComponent component : packLeaves.values()) {
			if (ThirdPartySw.isAnApplicationComponent(component.getBundle(), component.getPdscClass(), 
					component.getGroup())) {
				applications.add(component);
			}
		}

	}

	/**
	 * An integrated pack yields one model pack per matching middleware, possibly none, each
	 * tracked for listener cleanup; any other XML pack yields one third-party model pack.
	 */
	private List<ModelPack> createPack(XmlPack pack) {
		
		List<ModelPack> createdPacks = new ArrayList<>();
		
		if (pack instanceof XmlIntegratedPack ) {
			XmlIntegratedPack intPack = (XmlIntegratedPack) pack;
			for ( Middleware ip : intPack.getMatchingIps()) {
				ModelIntegratedPack modelPack = new ModelIntegratedPack((XmlIntegratedPack) pack, this, ip);
				this.integratedPacks.add(modelPack);
				createdPacks.add(modelPack);
			}
		} else {
			createdPacks.add( new ModelThirdPartyPack((XmlThirdPartyPack) pack, this));
		}
		return createdPacks;
	}
	
	/**
	 * Each API is registered under the pack's full name; removeApis uses the same key to remove
	 * it.
	 */
	private void registerApis(ModelPack pack) {
		
		for (Api api : pack.getApis()) {
			this.apiManager.registerApi(api, pack.getFullName());

		}
		

	}
	
	private void removeApis(ModelPack pack) {
		for (Api api : pack.getApis()) {
			this.apiManager.removeApi(api, pack.getFullName());

		}
	}
	
	@Override
	public Map<String, List<ApiManager.ApiElement>> getAllApis() {
		return this.apiManager.getKnownApis();
	}

	@Override
	public void updateRequiredPacks(Collection<RequiredPack> requiredPacks) {
		Collection<ModelPack> modelPacks = allPacks.values();
		for (RequiredPack requiredPack : requiredPacks) {
			requiredPack.updateMatchStatus(modelPacks);
		}

	}

	@Override
	public Map<String, Set<Long>> getSelectedComponentsByPack() {

		Map<String, Set<Long>> map = new HashMap<>();

		for(ModelPack selectedPack : getSelectedPacks()) {

			List<ModelComponent> selectedComponents = selectedPack.getSelectedComponents();

			Set<Long> selectedComponentIds = new HashSet<>(selectedComponents.size());
			for (ModelComponent component: selectedComponents) {

				selectedComponentIds.add(component.getId());

			}
			map.put(selectedPack.getFullName(), selectedComponentIds);
		}

		return map;

	}



}
