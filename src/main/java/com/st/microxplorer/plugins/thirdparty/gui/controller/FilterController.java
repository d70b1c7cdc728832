package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Controller managing queries and filtering from the view rather than all
 * components in the model data. The view should use this object for all display
 * action and avoid any direct communication to the model.
 */
public class FilterController extends DefaultController {

	private static final Logger LOGGER = LogManager.getLogger(FilterController.class);

	/**
	 * Store the current query and data filters. This filter is setup by the client
	 * and used during actions on data (like updating components).
	 */
	private final QueryFilter filter = new QueryFilter();

	/**
	 * Query results taken from the model.
	 */
	private final List<ComponentTree> results = new ArrayList<ComponentTree>();

	/**
	 * Constructor.
	 * 
	 * @param model
	 *            that will manage the underlying functionalities.
	 */
	public FilterController(AbstractModel model) {
		super(model);
	}

	/**
	 * Increase the number of {@link ModelComponent} found from the results having
	 * the given information.
	 * 
	 * @param component
	 *            the component whose information will be categorized under the
	 *            given criterion.
	 * @param map
	 *            that stores how many {@link ModelComponent} have the given
	 *            criteria in the results.
	 * @param criterion
	 *            selected.
	 */
	private void addInfoToMap(ModelComponent component, Map<String, Integer> map, FilterCriterion criterion) {
		Integer count;
		String info;

		// Only pack vendor, vendor, class, group, sub-group and variant take a value from the
		// component. Every other criterion, including BUNDLE, VERSION, PACK_STATUS and SELECTED,
		// gets "" and is never counted. getFilterList therefore returns an empty map for those.
		switch (criterion) {
		case PACK_VENDOR:
			info = component.getPackVendor();
			break;
		case VENDOR:
			info = component.getVendor();
			break;
		case CLASS:
			info = component.getPdscClass();
			break;
		case GROUP:
			info = component.getGroup();
			break;
		case SUBGROUP:
			info = component.getSubGroup();
			break;
		case VARIANT:
			info = component.getVariant();
			break;

		case PACK_NAME:
			// Fall through.
		case PACK_VERSION:
			// Fall through.
		case KEYWORD:
			// Fall through.
		case MCU_COMPATIBLE:
			// Fall through.
		case MX_COMPATIBLE:
			// Fall through.
		case FAVORITE:
			// Fall through.
		default:
			info = "";
			break;
		}

		// Components with an empty value are skipped so an empty entry never appears as a choice.
		if (!info.isEmpty()) {
			if (map.containsKey(info)) {
				count = map.get(info);
			} else {
				count = 0;
			}
			// Every non-empty value gets an entry, even when no component carrying it passes the
			// filters; its count then stays 0. Without filters every component counts.
			if (filter.isEmpty() || filter.componentMatchFilters(component)) {
				count++;
			}

			map.put(info, count);
		}
	}

	/**
	 * Add a filter with the given criterion and value.
	 * 
	 * @param criterion
	 *            to be added as a filter.
	 * @param value
	 *            of the filter.
	 */
	public void addFilter(FilterCriterion criterion, String value) {
		// Empty values are logged and ignored, so the filter never holds an empty value. A null
		// value throws here.
		if (!value.isEmpty()) {
			LOGGER.debug("Add filter " + criterion + " = " + value);
			filter.addFilter(criterion, value);
		} else {
			LOGGER.warn("Skip empty filter " + criterion);
		}
	}

	/**
	 * Add a non-value filter of the given criterion.
	 * 
	 * @param criterion
	 *            to be added as a filter.
	 * 
	 */
	public void addFilter(FilterCriterion criterion) {
		// A non-value criterion is stored with its enum name as value; FAVORITE is stored as
		// "FAVORITE".
		addFilter(criterion, criterion.toString());
	}

	/**
	 * Remove all filters from the given criterion.
	 * 
	 * @param criterion
	 *            to be removed.
	 */
	public void removeFilters(FilterCriterion criterion) {
		LOGGER.debug("Remove filters " + criterion);
		filter.removeFilters(criterion);
	}

	/**
	 * Remove a filter. Do not query the model, this call should be followed by a
	 * query.
	 * 
	 * @param criterion
	 *            of the filter.
	 * @param value
	 *            of the filter.
	 */
	public void removeFilter(FilterCriterion criterion, String value) {
		LOGGER.debug("Remove filter " + criterion + " = " + value);
		filter.removeFilter(criterion, value);
	}

	/**
	 * Reset all filters.
	 */
	public void removeAllFilters() {
		LOGGER.debug("Remove all filters");
		filter.removeAllFilters();
	}

	/**
	 * Query the model and store all its components as results.
	 */
	public void queryModel() {
		// Cleared first so repeated queries do not accumulate trees. The results stay a snapshot
		// until the next call.
		results.clear();

		results.addAll(model.getComponents());
	}

	/**
	 * Check whether the query results are empty.
	 * 
	 * @return true if there are no results.
	 */
	public boolean modelIsEmpty() {
		return results.isEmpty();
	}

	/**
	 * Get the filtered item tree.
	 * 
	 * @return item tree to be displayed by the view.
	 */
	@Override
	public ItemTree getItemTree() {
		// Filters run on the stored results, so model changes show only after queryModel.
		return filter.process(results, model.getAllApis());
	}

	/**
	 * Get the rich component with dependency analysis.
	 * 
	 * @param id
	 *            pack or component id (depending on the component state).
	 * @param withSolutions
	 *            whether solutions should be included in the returned tree.
	 * 
	 * @return the components tree.
	 */
	public ComponentDependencyTree getDependencyTree(Long id, boolean withSolutions) {
		return model.getDependencyTree(id, withSolutions);
	}

	/**
	 * Get a sorted list of a given filter criterion.
	 * 
	 * @param criterion
	 *            of the filter.
	 * 
	 * @return A {@link Map} object that has sorted filters.
	 */
	public Map<String, Boolean> getFilterList(FilterCriterion criterion) {
		// Counts are only used to collect the distinct values. The TreeMap sorts them in
		// case-sensitive string order, uppercase before lowercase. Each value maps to whether it
		// is currently set as a filter.
		Map<String, Integer> countMap = new HashMap<String, Integer>();

		for (ComponentTree tree : results) {
			for (ModelComponent comp : tree.getLeaves()) {
				addInfoToMap(comp, countMap, criterion);
			}
		}

		// Prepare the list that will be displayed to the user.
		Map<String, Boolean> statusMap = new TreeMap<String, Boolean>();

		for (Map.Entry<String, Integer> counter : countMap.entrySet()) {
			statusMap.put(counter.getKey(), filter.isSetAsFilter(criterion, counter.getKey()));
		}

		return statusMap;
	}

	/**
	 * Download the given pack.
	 * 
	 * @param packFullName
	 *            the full name of the pack to be downloaded.
	 */
	public void downloadPack(String packFullName) {
		model.downloadPack(packFullName);
	}

	/**
	 * Update the pack preference.
	 * 
	 * @param packFullName
	 *            the full name of the pack.
	 * @param inPreferences
	 *            the state value that needs to be set.
	 */
	public void updatePackPreference(String packFullName, boolean inPreferences) {
		model.updatePackPreference(packFullName, inPreferences);
	}

	/**
	 * Refresh the model.
	 */
	public void refresh() {
		model.refresh(AbstractModel.ModelRefreshType.UPDATE);
	}

	/**
	 * disable a given pack version.
	 * 
	 * @param packVersion
	 *            to be disabled from the model
	 */
	public void disablePackVersion(String packVersion) {
		model.disablePackVersion(packVersion);

	}

	public List<String> startMigration(String origin, String target) {
		return model.startMigration(origin, target);

	}
}
