/*
 * Builds an argument from a Doxygen-style XML member element, handling names, types and references
 * like ArgumentHal, but without reading descriptions or ranges while walking. Structs whose refid
 * starts with "structLL" are expanded, and their variable members are built as ArgumentHal objects
 * whose chain is only that struct file. Descriptions and allowed values come from a separate call
 * to processDOxygenParameterNode, which turns each ref into a PossibleValueLl. Group references
 * add defines as PossibleValueHal entries, as ArgumentHal does.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import com.st.ipmodeconfigmanager.util.XmlFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValueHal;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValueLl;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArgumentLl extends com.st.ipmodeconfigmanager.xmlManager.ipconfig.Argument {

  static final Logger LOGGER = Logger.getLogger(ArgumentLl.class.getName());

  public ArgumentLl() {
    super();
  }

  public ArgumentLl(String genericType, String sTypeName, String sName) {
    super(genericType,
          sTypeName,
          sName);
  }

  /**
   * Follows the ArgumentHal node constructor: an element node is required, the IP name is also
   * kept without a trailing Ex, and an empty name after the walk clears bCompliant. No struct
   * chain is passed in, since struct expansion here starts a fresh one.
   */
  public ArgumentLl(Node node,
                    String sIpName,
                    String sDOxyLibPath) {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      m_sIpName = sIpName;
      if (m_sIpName.endsWith("Ex")) {
        sIpNameNoEx = m_sIpName.substring(0, m_sIpName.lastIndexOf("Ex"));
      }
      else {
        sIpNameNoEx = sIpName;
      }
      doxyLibPath = sDOxyLibPath;
      processDOxygenNode(node);
      if (true == sName.isEmpty()) {
        bCompliant = false;
      }
    }
    else {
      bCompliant = false;
    }
  }

  public ArgumentLl(Node node) {
    super(node);
  }

  @Override
  public Node addNode(Document doc) {
    return super.addNode(doc);
  }

  /**
   * Fills the description and possible values from a parameter node by visiting every descendant
   * in pre-order through updateParameter. The constructor walk never sets these fields.
   */
  public void processDOxygenParameterNode(Node node) {
    updateParameter(node);
    NodeList lNodeList = node.getChildNodes();
    final int nodeListLength = lNodeList.getLength();
    for (int i = 0; i < nodeListLength; i++) {
      Node lXmlNode = lNodeList.item(i);
      processDOxygenParameterNode(lXmlNode);
    }
  }

  /**
   * Pre-order walk: a parent is handled before its children, so the last matching element in
   * document order sets each field.
   */
  private void processDOxygenNode(Node node) {
    setNameAndParameter(node);
    NodeList lNodeList = node.getChildNodes();
    final int nodeListLength = lNodeList.getLength();
    for (int i = 0; i < nodeListLength; i++) {
      Node lXmlNode = lNodeList.item(i);
      processDOxygenNode(lXmlNode);
    }
  }

  /**
   * Handles name, type and ref elements only; para elements are ignored here.
   */
  private void setNameAndParameter(Node node) {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      String sNodeName = node.getNodeName();
      boolean bReturn = false;
      Element element = (Element) node;
      String nodeTextContent = element.getTextContent();
      if (sNodeName.equals("name") ||
          sNodeName.equals("declname")) {
        sName = nodeTextContent;
      }
      if (sNodeName.equals("type")) {
        sType = nodeTextContent;
        // Same type rules as ArgumentHal: "_TypeDef" pointers are base addresses, other pointers
        // are passed by address, and the IP's own handle makes the context global.
        if (sType.contains("*")) {
          if (sType.contains("_TypeDef")) {
            genericType = "baseaddress";
            sTypeName = sType.replace("*", " ").trim();
          }
          else {
            bAddressOf = true;
          }
          if (sType.contains(m_sIpName + "_HandleTypeDef") ||
              sType.contains(sIpNameNoEx + "_HandleTypeDef")) {
            sContext = "global";
          }
        }
      }
      if (sNodeName.equals("ref")) {
        NamedNodeMap clNamedNodeMap = element.getAttributes();
        if (clNamedNodeMap.getNamedItem("refid") != null && clNamedNodeMap.getNamedItem("kindref") != null) {
          String sKindRefText = clNamedNodeMap.getNamedItem("kindref").getTextContent();
          if (sKindRefText.equals("compound") ||
              sKindRefText.equals("member")) {
            String sRefFileName = nodeTextContent.replace("_", "__");
            String sRefIdFileName = clNamedNodeMap.getNamedItem("refid").getTextContent();
            // Refids starting with "structLL" are expanded without the IP-name and chain tests
            // ArgumentHal applies. Any other refid that is not a group is left untyped.
            if (sRefIdFileName.startsWith("structLL")) {
              genericType = "struct";
              sTypeName = nodeTextContent;
              processDOxygenStructFile(sRefIdFileName);
            }
            else {
              if (sRefIdFileName.startsWith("group__")) {
                // True means the group file opened, even if it had no defines, so the fallback
                // typing below runs only when the file could not be read.
                bReturn = processDOxygenListFile(sRefIdFileName);
                if (bReturn == false) {
                  if (sRefIdFileName.startsWith("group__" + m_sIpName + "_") ||
                      sRefIdFileName.startsWith("group__" + sIpNameNoEx + "_")) {
                    if (processDOxygenStructFile("struct____" + sRefFileName) == true) {
                      genericType = "struct";
                      sTypeName = nodeTextContent;
                    }
                    else {
                      genericType = "simple";
                    }
                  }
                  else {
                    sTypeName = nodeTextContent;
                    // Same rule as ArgumentHal: a foreign group is an enum, except
                    // "DMA__HandleTypeDef", which is simple unless the IP name occurs in it.
                    if (sRefFileName.equals("DMA__HandleTypeDef") && !(sRefFileName.contains(m_sIpName))) {
                      genericType = "simple";
                    }
                    else {
                      genericType = "enum";
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * A ref element adds a PossibleValueLl with no compliance check and sets the description to the
   * placeholder "no description ". A para sets the description only while it is empty. Since a
   * para is visited before a ref inside it, that ref's placeholder replaces the para text.
   */
  private void updateParameter(Node node) {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      String sNodeName = node.getNodeName();
      if (sNodeName.equals("ref")) {
        parameterDescription = "no description ";
        PossibleValueLl possibleValue = new PossibleValueLl(node, m_sIpName, doxyLibPath);
        m_PossibleValueList.add(possibleValue);
      }
      else {
        if (sNodeName.equals("para")) {
          Element element = (Element) node;
          String nodeTextContent = element.getTextContent();
          if (true == parameterDescription.isEmpty()) {
            parameterDescription = nodeTextContent;
          }
        }
      }
    }
  }

  private boolean getPossibleValue(NodeList nodeList) {
    boolean processOk = true;
    final int nodeListLength = nodeList.getLength();
    for (int i = 0; i < nodeListLength; i++) {
      Node node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        String sNodeName = node.getNodeName();
        if (sNodeName.equals("listitem")) {
          PossibleValueLl possibleValue = new PossibleValueLl(node, m_sIpName, doxyLibPath);
          if (possibleValue.isCompliant()) {
            m_PossibleValueList.add(possibleValue);
          }
        }
      }
    }
    return processOk;
  }

  /**
   * Opens doxyLibPath + structFileName + ".xml" and adds each compliant variable member as an
   * ArgumentHal whose chain is just this file. The result is false only when the file cannot be
   * opened.
   */
  private boolean processDOxygenStructFile(String structFileName) {
    boolean result = true;
    String filePathName = doxyLibPath + structFileName + ".xml";
    if (filePathName == null) {
    }
    else {
      XmlFileManage xmlFileManage = new XmlFileManage();
      if (xmlFileManage.openXml(filePathName) == true) {
        Document doc = xmlFileManage.getDocument();
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getElementsByTagName("memberdef");
        for (int count = 0; count < nodeList.getLength(); count++) {
          Node node = nodeList.item(count);
          String kindName = node.getAttributes().getNamedItem("kind").getNodeValue();
          if (kindName.equals("variable")) {
            Argument param = new ArgumentHal(node,
                                             m_sIpName,
                                             doxyLibPath,
                                             structFileName);
            if (param.isCompliant()) {
              argumentList.add(param);
            }
          }
        }
        xmlFileManage.closeXml();
      }
      else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Adds each compliant define from the group file as a PossibleValueHal. The result is true once
   * the file opened, even if it held no defines.
   */
  private boolean processDOxygenListFile(String structFileName) {
    boolean processOk = false;
    String filePathName = doxyLibPath + structFileName + ".xml";
    if (filePathName == null) {
    }
    else {
      XmlFileManage xmlFileManage = new XmlFileManage();
      if (xmlFileManage.openXml(filePathName) == true) {
        Document doc = xmlFileManage.getDocument();
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getElementsByTagName("memberdef");
        for (int count = 0; count < nodeList.getLength(); count++) {
          Node node = nodeList.item(count);
          String kindName = node.getAttributes().getNamedItem("kind").getNodeValue();
          if (kindName.equals("define")) {
            PossibleValue possibleValue = new PossibleValueHal(node, m_sIpName, doxyLibPath);
            if (possibleValue.isCompliant()) {
              m_PossibleValueList.add(possibleValue);
            }
          }
        }
        xmlFileManage.closeXml();
        processOk = true;
      }
    }
    return processOk;
  }

}
