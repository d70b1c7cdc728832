package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.ipmodeconfigmanager.xml.FilterComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the components a pack offers and the ones it depends on, read from and written back to a
 * "Components" XML element.
 */
public final class Components {
  /**
   * class logger
   */
  private final static Logger LOGGER = LogManager.getLogger(Components.class);

  private String id="";
  /**
   *  declare by a pack
   */
  private List<FilterComponent> offeredComponents = new ArrayList<>();
  /**
   * depend of a pack
   */
  private List<FilterComponent> dependencyComponents = new ArrayList<>();

  /** true if all the components that this board need exist inside this ip mode config*/
  private boolean compliant = true;

  /**
   * <p>Constructor</p>
   * @param id id of the Components
   */
  public Components(final String id) { 
    this.id = id;
  }
  /**
   * <p>Constructor</p>
   * @param pNode node to scan
   */
  public Components(final Node pNode) {

    // Any other node name leaves the id as "" and both lists empty, with no error raised.
    if (pNode.getNodeName().equals("Components")) {
      NamedNodeMap nodeMap = pNode.getAttributes();
      if (nodeMap.getNamedItem("id") != null) {
        // Without an "id" attribute the id stays "", and addNode then writes an empty id
        // attribute.
        id = nodeMap.getNamedItem("id").getNodeValue();
      }

      Node subNode = null;
      NodeList subNodeList = pNode.getChildNodes();

      for (int count = 0; count < subNodeList.getLength(); count++) {
        subNode = subNodeList.item(count);
        // Text and comment children also appear in the child list; the default branch drops them
        // along with any unknown tag.
        switch (subNode.getNodeName()) {
          case "Offer":
            offeredComponents.add(new FilterComponent(subNode));
            break;

          case "Dependency":
            dependencyComponents.add(new FilterComponent(subNode));
            break;
          case "deny":
            // "deny" children are logged and dropped, so they are not written back by addNode.
            LOGGER.warn("no more used node DenyComponent");
            break;
          default: break;
        }
      }
    }
  }

  /**
   * Function used to convert a Components structure into node
   * @param pDocument  Document where nodes are part of
   * @return Node
   */
  public Node addNode(final Document pDocument) {

    Node subNode = null;
    Element nodeElement = pDocument.createElement("Components");
    nodeElement.setAttribute("id", id);

    for (FilterComponent filter : offeredComponents) {
      subNode = filter.addNode(pDocument, "Offer");
      nodeElement.appendChild(subNode);
    }

    // Only compliant dependencies are written, so a non-compliant one is lost after a save and
    // reload.
    for (FilterComponent filter : dependencyComponents) {
      if (filter.isCompliant()) {
        subNode = filter.addNode(pDocument, "Dependency");
        nodeElement.appendChild(subNode);
      }
    }

    return nodeElement;
  }

  /**
   * @return true if all the component that this model need exist inside this ip mode config 
   */
  public boolean isCompliant() {
    return compliant;
  }

  /**
   * 
   * @return id of this ComponentS
   */
  public String getId() {
    return id;
  }

  /**
   * 
   *
   * @param filterList list of filterComponent
   */
  public void setOfferComponents(final List<FilterComponent> filterList) {
    // The contents are copied, so the caller's list is not kept; null just leaves the list empty.
    offeredComponents.clear();
    if (filterList!=null) {
      offeredComponents.addAll( filterList);
    }
  }

  /**
   * 
   *
   * @param listFilter list of filter component
   */
  public void setDependencyComponents(final List<FilterComponent> listFilter) {
    dependencyComponents.clear();
    if (listFilter != null) {
      dependencyComponents.addAll(listFilter);
    }
  }

  /**
   *
   * @return list of filter components
   */
  public List<FilterComponent> getOfferComponents() {
    // Returns the live list: changes made through it change what addNode writes.
    return offeredComponents;
  }
  /**
   *
   * @return list of filter components
   */
  public List<FilterComponent> getDependencyComponents() {
    return dependencyComponents;
  }
}
