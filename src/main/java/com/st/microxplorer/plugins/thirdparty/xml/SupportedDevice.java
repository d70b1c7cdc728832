package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.ipmodeconfigmanager.xml.FilterDevice;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Device filters read from and written back to a "SupportedDevices" element, split into accept,
 * require and deny lists.
 */
public final class SupportedDevice {

  private String id="";
  private List<FilterDevice> acceptList = new ArrayList<>();
  private List<FilterDevice> requireList = new ArrayList<>();
  private List<FilterDevice> denyList = new ArrayList<>();

  /** set to true if all the component of this model can be used by the associate board */
  private boolean compliant = true;

  /**
   * <p>Constructor</p>
   * @param id id of the SupportedDevice
   */
  public SupportedDevice (final String id) {
    this.id = id;
  }

  /**
   * <p>Constructor</p>
   * @param pNode node to scan
   */
  public SupportedDevice (final Node pNode) {
    // The plural tag name must match exactly; any other node leaves the id as "" and all lists
    // empty.
    if (pNode.getNodeName().equals("SupportedDevices")) {
      NamedNodeMap nodeMap = pNode.getAttributes();

      if (nodeMap.getNamedItem("id")!=null) { 
        id = nodeMap.getNamedItem("id").getNodeValue(); 
      }
      Node subNode = null;
      NodeList subNodeList = pNode.getChildNodes();

      for (int  count=0;count < subNodeList.getLength();count++){
        subNode = subNodeList.item(count);
        // Other children, including whitespace text nodes, fall into the default branch and are
        // ignored.
        switch (subNode.getNodeName()) {
          case "accept": 
            getAllAcceptDevice(subNode);
            break;

          case "require": 
            getAllRequireDevice(subNode);
            break;

          case "deny": 
            getAllDenyDevice(subNode);
            break;

          default: break;
        }
      }   
    }
  }

  /**
   * Function used to convert a SupportedDevice structure into node
   * @param pDocument  Document where nodes are part of
   * @return <b>Node</b>
   */
  public Node addNode (final Document pDocument) {
    Node subNode = null;
    Element nodeElement = pDocument.createElement("SupportedDevices");
    nodeElement.setAttribute("id",id);
    for (FilterDevice filterDevice : acceptList) {
      subNode = filterDevice.addNode(pDocument,"accept");
      nodeElement.appendChild(subNode);
    }
    for (FilterDevice filterDevice: requireList) {
      // Required devices are written as "accept" elements, so after a save and reload they end up
      // in acceptList and requireList is empty.
      subNode = filterDevice.addNode(pDocument,"accept");
      nodeElement.appendChild(subNode);
    }
    for (FilterDevice filterDevice: denyList) {
      subNode = filterDevice.addNode(pDocument,"deny");
      nodeElement.appendChild(subNode);
    }
    return nodeElement;
  }

  /**
   * 
   * @return true if all the component that this device need exist inside this ip mode config 
   */
  public boolean isCompliant() {
    return compliant;
  }


  /**
   * Check if the mcu is matched by one of the filters of the deny list
   *
   * @param pMcuVendor vendor of the board's mcu
   * @param pMcuCore core of the board's mcu
   * @param pMcuFamily family of the board's mcu
   * @param pMcuSubFamily SubFamily of the board's mcu
   * @param pMcuLineDname line'd name of the board's mcu
   * @return true if the device is denied
   */
  public boolean isDeny(String pMcuVendor, String pMcuCore, String pMcuFamily, String pMcuSubFamily, String pMcuLineDname) {
    // An empty deny list never denies; the first filter that denies ends the loop.
    boolean lBRet = false;
    for (FilterDevice filterDevice : denyList) {
      lBRet = filterDevice.isDeny(pMcuVendor, pMcuCore, pMcuFamily, pMcuSubFamily, pMcuLineDname);
      if (lBRet) {
        break;
      }
    }
    return lBRet;
  }


  /**
   * Check if the mcu is matched by one of the filters of the deny list
   *
   * @param pMcuVendor vendor of the board's mcu
   * @param pFilterVendor vendor of the filter taken from the filter device
   * @param pMcuCore core of the board's mcu
   * @param pFilterCore core taken from the filter device
   * @param pMcuFamily family of the board's mcu
   * @param pFilterFamily family taken from the filter device
   * @param pMcuSubFamily SubFamily of the board's mcu
   * @param pFilterSubFamily SubFamily taken from the filter device
   * @param pMcuLineDname line'd name of the board's mcu
   * @param pFilterDname line'd name taken from the filter device
   * @return true if the device is denied otherwise false
   */
  public boolean isDeny(String pMcuVendor, String pFilterVendor, String pMcuCore, String pFilterCore,
      String pMcuFamily, String pFilterFamily, String pMcuSubFamily, String pFilterSubFamily, String pMcuLineDname, String pFilterDname) {
    // Same rule as the five-argument form: the first denying filter wins and an empty list returns
    // false.
    boolean lBRet = false;
    for (FilterDevice filterDevice : denyList) {
      lBRet = filterDevice.isDeny(pMcuVendor, pFilterVendor, pMcuCore, pFilterCore,
          pMcuFamily, pFilterFamily, pMcuSubFamily, pFilterSubFamily, pMcuLineDname, pFilterDname);
      if (lBRet) {
        break;
      }
    }
    return lBRet;
  }

  /**
   * Check if the mcu declared in the filter requiredevice and the mcu on the board are the same through his members
   *
   * @param pMcuVendor vendor of the board mcu
   * @param pFilterVendor vendor of the filter taken from the filter device
   * @param pMcuCore core of the board mcu
   * @param pFilterCore core taken from the filter
   * @param pMcuFamily family of the board mcu
   * @param pFilterFamily family taken from the filter
   * @param pMcuSubFamily sub-family of the board mcu
   * @param pFilterSubFamily sub-family taken from the filter
   * @param pMcuLineDname dname of the board mcu
   * @param pFilterDname dname taken from the filter
   * @return true if every filter of the require list matches the mcu
   */
  public boolean isRequire(String pMcuVendor, String pFilterVendor, String pMcuCore, String pFilterCore,
      String pMcuFamily, String pFilterFamily, String pMcuSubFamily, String pFilterSubFamily, String pMcuLineDname, String pFilterDname) {
    // Every require filter must match, so an empty require list returns true (0 equals size 0).
    boolean lBRet = false;
    int lCount = 0;
    // No early exit: every filter is evaluated, even after one has failed.
    for (FilterDevice filterDevice : requireList) {
      lBRet = filterDevice.isRequire(pMcuVendor, pFilterVendor, pMcuCore, pFilterCore,
          pMcuFamily, pFilterFamily, pMcuSubFamily, pFilterSubFamily, pMcuLineDname, pFilterDname);
      if (lBRet) {
        ++lCount;
      }
    }
    lBRet = lCount == requireList.size();
    return lBRet;
  }

  /**
   * Check if the mcu is matched by one of the filters of the accept list
   *
   * @param pMcuVendor vendor of the board's mcu
   * @param pMcuCore core of the board's mcu
   * @param pMcuFamily family of the board's mcu
   * @param pMcuSubFamily sub-family of the board's mcu
   * @param pMcuLineDname dname of the board's mcu
   * @return true if the device is accepted by one of the filters of the accept list
   */
  public boolean isAccept(String pMcuVendor, String pMcuCore, String pMcuFamily, String pMcuSubFamily, String pMcuLineDname) {
    boolean lBret = false;
    // the required devices are saved as accepted ones (addNode): they accept the mcu before the save as after it
    List<FilterDevice> filterDevices = new ArrayList<>(acceptList);
    filterDevices.addAll(requireList);
    // Empty accept and require lists give false, so with no filters at all nothing is accepted.
    for (FilterDevice filterDevice : filterDevices) {
      lBret = filterDevice.isAccept(pMcuVendor, pMcuCore, pMcuFamily, pMcuSubFamily, pMcuLineDname);
      if (lBret) {
        break;
      }
    }
    return lBret;
  }

  /**
   * Check if the mcu is matched by one of the filters of the accept list
   *
   * @param pMcuVendor vendor of the board's mcu
   * @param pFilterVendor vendor of the filter taken from a filter device
   * @param pMcuCore core of the board's mcu
   * @param pFilterCore core taken from the filter
   * @param pMcuFamily family of  the board's mcu
   * @param pFilterFamily family taken from the filter
   * @param pMcuSubFamily sub-family of the board's mcu
   * @param pFilterSubFamily sub-family taken in the filter
   * @param pMcuLineDname dname of the mcu is the board
   * @param pFilterDname dname taken from the filter
   * @return true if the device is accepted by one of the filters of the accept list
   */
  public boolean isAccept(String pMcuVendor, String pFilterVendor, String pMcuCore, String pFilterCore, String pMcuFamily, String pFilterFamily, 
      String pMcuSubFamily, String pFilterSubFamily, String pMcuLineDname, String pFilterDname) {
    boolean lBret = false;
    // Unlike the five-argument form, only acceptList is checked here, not requireList.
    for (FilterDevice filterDevice : acceptList) {
      lBret = filterDevice.isAccept(pMcuVendor, pFilterVendor, pMcuCore, pFilterCore, pMcuFamily, pFilterFamily, pMcuSubFamily, pFilterSubFamily, pMcuLineDname, pFilterDname);
      if (lBret) {
        break;
      }
    }
    return lBret;
  }

  /**
   * Check if this supported device contains some constraints
   * @return true if container contains some constraints otherwise false
   */
  public boolean hasConstraints() {
    // False only when all three lists are empty.
    boolean lBret = false;
    if (acceptList.size() > 0 || requireList.size() > 0 || denyList.size() > 0)
      lBret = true;
    return lBret;
  }


  /**
   * 
   * @return id of this supportedDevice
   */
  public String getId() {
    return id;
  }

  /**
   * 
   * @param listFilter list of filter device
   */
  public void setAcceptList(final List<FilterDevice> listFilter) {
    // The caller's list is stored as is, not copied, so later changes on either side are shared;
    // it must be non-null because the loops and hasConstraints iterate it.
    acceptList = listFilter;
  }

  /**
   * 
   * @param listFilter list of filter device
   */
  public void setRequireList(final List<FilterDevice> listFilter) {
    // Same sharing rule as setAcceptList; a null list makes isRequire and isAccept throw.
    requireList = listFilter;
  }

  /**
   * 
   * @param listFilter list of filter device
   */
  public void setDenyList(final List<FilterDevice> listFilter) {
    // Same sharing rule as setAcceptList; a null list makes isDeny and addNode throw.
    denyList = listFilter;
  }

  /**
   * @return list of filterDevice that which describe what is authorize to use with the board
   */
  public List<FilterDevice> getAcceptList() {
    return acceptList;
  }

  /**
   * @return list of filterDevice that which describe what is needed to use
   */
  public List<FilterDevice> getRequireList() {
    return requireList;
  }

  /**
   * 
   * @return list of filterDevice that which describe what is deny with the board
   */
  public List<FilterDevice> getDenyList() {
    return denyList;
  }

  private void getAllAcceptDevice(Node pNode) {
    // When called from the constructor the switch has already matched this name, so the check
    // always passes there.
    if (pNode.getNodeName().equals("accept")) {
      FilterDevice filterDevice = new FilterDevice(pNode);
      acceptList.add(filterDevice);
    }
  }

  private void getAllRequireDevice(Node pNode) {
    if (pNode.getNodeName().equals("require")) {
      FilterDevice filterDevice = new FilterDevice(pNode);
      requireList.add(filterDevice);
    }
  }

  private void getAllDenyDevice(Node pNode) {
    if (pNode.getNodeName().equals("deny")) {
      FilterDevice filterDevice = new FilterDevice(pNode);
      denyList.add(filterDevice);
    }
  }
}
