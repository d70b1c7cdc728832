package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependency;
import com.st.microxplorer.plugins.thirdparty.model.DependencySolution;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelIntegratedComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyComponent;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Abstract (super)class of all dependency nodes.
 */
public abstract class AbstractDependencyNode extends DefaultMutableTreeNode {

  /**
   * Logger.
   */
  private static final Logger LOGGER = Logger
      .getLogger(AbstractDependencyNode.class.getName());

  /**
   * Peripheral status of the dependency, used when no solution was found.
   */
  private String peripheralStatus = "";

  /**
   * Component involved.
   */
  protected ModelThirdPartyComponent component;

  /**
   * Dependency node status.
   */
  protected DependencyNodeStatus status;

  /**
   * Node name.
   */
  protected String nodeName;

  /**
   * Constructor.
   * 
   * @param dependency
   *          dependency attached to node.
   * @param linePrefix
   *          prefix of line in tree (useful to distinguish REQUIRE and ACCEPT dependencies).
   */
  protected AbstractDependencyNode(final ComponentDependency dependency, final String linePrefix) {
    // The dependency becomes this node's user object and supplies the component, so a null
    // dependency fails here.
    super(dependency);
    component = dependency.getComponent();

    // dealing with node name
    final StringBuilder sb = new StringBuilder(100);
    // Parts are collected first and then joined with ", ", so missing parts leave no stray
    // separator. For example, no class, group "G" and no subgroup gives "Requires: <i>Group</i>
    // <b>G</b>".
    final List<String> criteria = new ArrayList<>();
    final String className = component.getPdscClass();
    sb.append("<html>" + linePrefix).append(": ");
    if (className != null) {
      criteria.add("<i>Class</i> <b>" + className + "</b>");
    }
    criteria.add("<i>Group</i> <b>" + component.getGroup() + "</b>");
    final String subgroup = component.getSubGroup();
    if (subgroup != null && !subgroup.isEmpty()) {
      criteria.add("<i>subgroup</i> <b>" + subgroup + "</b>");
    }
    sb.append(StringUtils.join(criteria, ", "));
    // add component Id in debug mode
    if (SharedServices.isAdvancedModeEnabled()) {
      sb.append(" (").append(component.getId()).append(")");
    }
    LOGGER.debug(sb);
    // node status
    status = DependencyNodeStatus.TO_BE_SOLVED;
    nodeName = sb.toString();
    // sub nodes
    final List<DependencySolution> foundSolutions = dependency.getSolutions();
    // With no solutions the node gets exactly one child. A NoSolutionNode is added when the
    // peripheral status is empty or "missing components"; otherwise an OtherSolutionNode shows the
    // status text.
    if (foundSolutions.isEmpty()) {
      peripheralStatus = dependency.getPeripheralStatus();
      if (peripheralStatus.isEmpty() || peripheralStatus.equals("missing components")) {
        // create "No solution node"
        this.add(new NoSolutionNode());
      } else {
        // create node for other type of solution
        this.add(new OtherSolutionNode(peripheralStatus));
      }
    } else {
      addSolutionNodes(foundSolutions);
    }
  }

  /**
   * Returns model component id.
   * 
   * @return model component id.
   */
  public Long getComponentId() {
    return component.getId();
  }

  /**
   * Returns node status.
   * 
   * @return node status.
   */
  public DependencyNodeStatus getStatus() {
    return status;
  }

  /**
   * Modifies node status.
   * 
   * @param status
   *          node status.
   */
  public void setStatus(final DependencyNodeStatus status) {
    this.status = status;
  }

  /**
   * Gets the name of the node.
   * 
   * @return the name of the node.
   */
  public String getNodeName() {
    return nodeName;
  }

  /**
   * Modifies node name.
   * 
   * @param nodeName
   *          node name.
   */
  public void setNodeName(final String nodeName) {
    this.nodeName = nodeName;
  }

  @Override
  public String toString() {
    return nodeName;
  }

  /**
   * Adds a list of solution nodes, and as needed, packs nodes.
   * 
   * @param foundSolutions
   *          solutions.
   */
  private void addSolutionNodes(final List<DependencySolution> foundSolutions) {
    // a solution = component + pack
    // first process component
    Collections.sort(foundSolutions);
    // The list is sorted in place first, and the LinkedHashMap keeps first-seen key order. Pack
    // nodes therefore follow their first sorted solution, and solutions inside a pack keep the
    // sorted order.
    final Map<String, List<DependencySolutionNode>> solutionNodes = new LinkedHashMap<>();
    for (final DependencySolution solution : foundSolutions) {
      final DependencySolutionNode node = new DependencySolutionNode(solution);

      final ModelComponent solutionComponent = solution.getComponent();
      // Integrated components are grouped by pack name and others by full pack name. Solutions
      // with the same key share one PackSolutionNode.
      final String packName = solutionComponent instanceof ModelIntegratedComponent
          ? solutionComponent.getPackName()
          : solutionComponent.getPackFullName();
      final List<DependencySolutionNode> nodes;
      if (solutionNodes.containsKey(packName)) {
        nodes = solutionNodes.get(packName);
      } else {
        nodes = new ArrayList<>();
        solutionNodes.put(packName, nodes);
      }
      nodes.add(node);
      // if selected, the dependency is already solved
      if (solution.getComponent().isSelected()) {
        status = DependencyNodeStatus.ALREADY_SOLVED;
      }
    }
    // then add one node per pack
    for (final Map.Entry<String, List<DependencySolutionNode>> entry : solutionNodes.entrySet()) {
      this.add(new PackSolutionNode(entry.getKey(), entry.getValue()));
    }
  }

  /**
   * Checks if the path corresponds to a "selectable" node.
   * 
   * @param path
   *          path to be checked.
   * @return true if path corresponds to a "selectable" node, false otherwise.
   */
  public static boolean isSelectablePath(final TreePath path) {
    // Only solution leaves and the root count as selectable. Pack grouping and no-solution nodes
    // do not.
    final Object item = path.getLastPathComponent();
    return (item instanceof DependencySolutionNode) || (item instanceof DependencyRootNode);
  }

}
