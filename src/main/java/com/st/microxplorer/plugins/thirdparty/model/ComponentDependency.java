package com.st.microxplorer.plugins.thirdparty.model;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.plugins.thirdparty.engine.DependencyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class representing each aspect of a CubeMX Condition
 * a condition can be found at each "require" header in a CubeMX Condition
 * <p>
 * Accepted and Required components are represented through a Map of ComponentDependency objects
 *
 * @see ComponentDependencyTree and ComponentTree
 */
public class ComponentDependency implements Comparable<ComponentDependency> {

  /**
   * Labels for the peripheral status shown to the user.
   */
  public static final String MISSING_COMPONENTS = "missing components";
  /**
   * setPeripheralStatus may append " : " plus the driver name to this label.
   */
  public static final String CAN_BE_SOLVED_USING_HAL_DRIVER = "this condition can be solved by using STM32 HAL driver for the peripheral";

  /**
   * Represent a components that can meet the condition
   */
  private ModelThirdPartyComponent component;
  
  /**
   * Id of the component
   */
  private long id;

  /**
   * Status of the solution to the dependency
   */
  private DependencySolutionType solutionType = DependencySolutionType.NONE;

  /**
   * Peripheral status label
   */
  private String peripheralStatus = "";

  /**
   * Ids of internal components that may solve the dependency
   */
  private Set<Long> internalMatchings = new HashSet<>();

  /**
   * Ids of external components that may solve the dependency
   */
  private Set<Long> externalMatchings = new HashSet<>();

  /**
   * Map of potential solutions of the dependency
   */
  private Map<Long, DependencySolution> solutions = new HashMap<>();

  /**
   * Construct a ComponentDependency object
   *
   * @param component FilterComponent of the acceptable or required component of the dependency which
   *                  is needed to meet the condition
   */
  public ComponentDependency(final FilterComponent component, final ModelThirdPartyPack pack) {
    this.component = new ModelThirdPartyComponent(component, pack);
    id = component.getId();
    // An id of 0 counts as absent, and the component's UI id is used instead.
    if(id == 0) {
      id = this.component.getUiId();
    }

    // This initial value is replaced by setPeripheralStatus for driver dependencies of required
    // conditions.
    peripheralStatus = this.component.getPeripheralStatus();

    fillMatchingIds(internalMatchings, component.getInternalMatchingCmp());
    fillMatchingIds(externalMatchings, component.getExternalMatchingCmp());
  }

  public ModelThirdPartyComponent getComponent() {
    return component;
  }

  public String getPeripheralStatus() {
    return peripheralStatus;
  }

  /**
   * Update peripherals condition status
   */
  public void setPeripheralStatus(final FilterComponent component) {
    // For example, driver "X" gives CAN_BE_SOLVED_USING_HAL_DRIVER + " : X". An empty driver name
    // leaves the label bare.
    if (DependencyParser.isDriverMatching(true, component)) {
      String driver = component.getDriverMatching();
      peripheralStatus = CAN_BE_SOLVED_USING_HAL_DRIVER;
      if(!driver.isEmpty()) {
        peripheralStatus += " : " + driver;
      }
    }
    else {
      peripheralStatus = MISSING_COMPONENTS;
    }
  }

  public long getId() {
    return id;
  }

  public DependencySolutionType getSolutionType() {
    return solutionType;
  }

  /**
   * Internal ids are resolved before external ones. An id in both sets ends up with the external
   * solution, because put replaces it.
   */
  public void findSolutions(final ThirdPartyModel model) {
    findSolutions(internalMatchings, true, model);
    findSolutions(externalMatchings, false, model);
  }

  /**
   * Internal solutions come first. An id present in both sets appears twice.
   */
  public List<DependencySolution> getSolutions() {
    List<DependencySolution> newSolutions = getSolutions(internalMatchings);
    newSolutions.addAll(getSolutions(externalMatchings));
    return newSolutions;
  }

  // ---Comparable implementation----------------------------------------------

  @Override
  public int compareTo(final ComponentDependency o) {
    return component.compareTo(o.getComponent());
  }

  // ---Internals--------------------------------------------------------------

  private List<DependencySolution> getSolutions(final Set<Long> matchingIds) {
    List<DependencySolution> solutionList = new ArrayList<>();

    for (Long matchingId : matchingIds) {
      if (solutions.containsKey(matchingId)) {
        solutionList.add(solutions.get(matchingId));
      }
    }

    return solutionList;
  }

  /**
   * Add to solutions the matching components of the model that are usable
   * @param internal whether the matching components are internal
   */
  private void findSolutions(final Set<Long> matchingIds, final boolean internal, final ThirdPartyModel model) {
    ModelPack pack = component.getPack();
    for (Long matchingId : matchingIds) {
      ModelComponent matchingComponent = model.getComponent(matchingId);
      if (matchingComponent == null) {
        continue;
      }

      DependencyStatus status = matchingComponent.getDependencyStatus();
      // A status already known is kept. Only UNKNOWN is computed, and it is stored on the
      // component so later lookups reuse it.
      if (status == DependencyStatus.UNKNOWN) { // Don't override dependency status!
        status = model.getDependencyStatus(matchingComponent);
        matchingComponent.setDependencyStatus(status);
      }

      // Excludes components from another version of this dependency's pack and MCU- or
      // peripheral-incompatible ones. Other statuses such as KO are still accepted as solutions.
      if ((!matchingComponent.getPack().isAnOtherVersionOf(pack)) && (status != DependencyStatus.MCU_INCOMPATIBLE)
          && (status != DependencyStatus.PERIPHERAL_INCOMPATIBLE)) {
        solutions.put(matchingId, new DependencySolution(matchingComponent, internal));
      }
    }
  }

  /**
   * Null or empty input leaves the set unchanged. "1,2," parses because split drops trailing
   * empties. "1,,2" or "1, 2" throws NumberFormatException.
   */
  private static void fillMatchingIds(final Set<Long> list, final String idList) {
    if ((idList == null) || idList.isEmpty()) {
      return;
    }

    for (String matchingId : idList.split(",")) {
      list.add(Long.parseLong(matchingId));
    }
  }

}
