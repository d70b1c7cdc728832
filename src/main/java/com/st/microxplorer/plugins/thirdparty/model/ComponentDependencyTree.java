package com.st.microxplorer.plugins.thirdparty.model;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.plugins.thirdparty.engine.DependencyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Dependencies of one component. Accepted entries come from "OR" conditions and required entries
 * from "AND" conditions. Both are keyed by condition id.
 */
public class ComponentDependencyTree {

  private static final Logger LOGGER = LogManager.getLogger(ComponentDependencyTree.class);

  private final ModelComponent component;
  private final ThirdPartyModel model;
  private Map<Long, ComponentDependency> acceptedComponentsMap = new HashMap<>();
  private Map<Long, ComponentDependency> requiredComponentsMap = new HashMap<>();

  private ComponentDependencyTree(final ModelComponent component, final ThirdPartyModel model) {
    this.component = component;
    this.model = model;
  }

  public ModelComponent getComponent() {
    return component;
  }

  /**
   * Returns copies in HashMap order, which is unspecified.
   */
  public List<ComponentDependency> getAcceptList() {
    return new ArrayList<>(acceptedComponentsMap.values());
  }

  public List<ComponentDependency> getRequireList() {
    return new ArrayList<>(requiredComponentsMap.values());
  }

  /**
   * An id present in both maps is counted twice.
   */
  public int size() {
    return acceptedComponentsMap.size() + requiredComponentsMap.size();
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Each call re-puts solutions into every dependency, so repeating it is idempotent for unchanged
   * model state.
   */
  public void findSolutions() {
    for (ComponentDependency dep : getRequireList()) {
      dep.findSolutions(model);
    }

    for (ComponentDependency dep : getAcceptList()) {
      dep.findSolutions(model);
    }
  }

  /**
   * Builds the ComponentDependencyTree object from a specified ModelComponent and ThirdPartyModel
   *
   * @param component model component
   * @param model     third-party model
   * @return The ComponentDependencyTree object for a specified ModelComponent
   */
  public static ComponentDependencyTree create(final ModelComponent component, final ThirdPartyModel model) {
    // A null component yields a null tree, and callers must check for it.
    ComponentDependencyTree tree = null;

    if (component != null) {
      tree = new ComponentDependencyTree(component, model);
      DependencyParser parser = model.getParser(component);
      Map<Long, FilterComponent> dependencyMap = model.getSolver().getDependency();

      for (String id : parser.getSelectableConditionIds("OR")) {
        fillDependencyMap(tree.acceptedComponentsMap, id, dependencyMap, component, false);
      }

      // Only required ("AND") dependencies get their driver peripheral status updated.
      for (String id : parser.getSelectableConditionIds("AND")) {
        fillDependencyMap(tree.requiredComponentsMap, id, dependencyMap, component, true);
      }
    }

    return tree;
  }

  /**
   * Adds the dependency with the specified id to the given map of ComponentDependency
   *
   * @param map              of ComponentDependency to get filled
   * @param id               of component
   * @param dependencyMap    all of a ModelComponent's dependencies
   * @param parent           ModelComponent of a ComponentDependencyTree object
   * @param manageDriverInfo whether the peripheral status of driver dependencies is updated
   */
  private static void fillDependencyMap(final Map<Long, ComponentDependency> map, final String id,
                                        final Map<Long, FilterComponent> dependencyMap, final ModelComponent parent,
                                        final boolean manageDriverInfo) {
    // The id must parse as a long, otherwise NumberFormatException is thrown.
    Long lId = Long.parseLong(id);
    ComponentDependency dep;

    // The first entry for an id wins, and later duplicates are ignored.
    if (!map.containsKey(lId)) {
      FilterComponent dependency = dependencyMap.get(lId);

      // Unknown ids and device or IDE components are logged and skipped rather than thrown.
      if (dependency == null) {
        LOGGER.error("Cannot find dependency: " + id);
      }
      else if (dependency.isDevice() || dependency.isIDE()) {
        // This should not stop the code !!!
        LOGGER.warn("Do not consider in dependencies device or IDE component: " + id);
      }
      else {
        // Assumes the parent's pack is a ModelThirdPartyPack, otherwise ClassCastException.
        dep = new ComponentDependency(dependency, (ModelThirdPartyPack) parent.getPack());

        if (manageDriverInfo && dependency.isDriver()) {
          dep.setPeripheralStatus(dependency);
        }

        map.put(lId, dep);
      }
    }
  }

}
