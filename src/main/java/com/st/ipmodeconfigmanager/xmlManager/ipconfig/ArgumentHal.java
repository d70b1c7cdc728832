/*
 * Builds an argument description from a Doxygen-style XML member element. The constructor walks
 * every descendant of the node, and each element, by its tag, sets the name, type category,
 * context, description, value range or allowed values. References to structs or groups open the
 * matching XML file under doxyLibPath: struct members become nested ArgumentHal objects in
 * argumentList, and group defines become PossibleValueHal entries. A space-separated chain of
 * struct file names is passed down, so a struct already on the chain is not opened again. Fields
 * are inherited, and later elements overwrite values set by earlier ones.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import com.st.ipmodeconfigmanager.util.XmlFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValueHal;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArgumentHal extends com.st.ipmodeconfigmanager.xmlManager.ipconfig.Argument {

  static final Logger LOGGER = Logger.getLogger(ArgumentHal.class.getName());

  public ArgumentHal() {
    super();
  }

  public ArgumentHal(String genericType, String sTypeName, String sName) {
    super(genericType,
          sTypeName,
          sName);
  }

  /**
   * Requires an element node; any other node kind leaves the argument non-compliant.
   * sStructFileName is the chain of struct files already being expanded above this one. The IP
   * name is kept both as given and with a trailing "Ex" removed, so "UARTEx" also yields "UART",
   * and both forms are matched later against type and refid text.
   */
  public ArgumentHal(Node node,
                     String sIpName,
                     String sDOxyLibPath,
                     String sStructFileName) {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      m_sIpName = sIpName;
      doxyStructFileName = sStructFileName;
      if (m_sIpName.endsWith("Ex")) {
        sIpNameNoEx = m_sIpName.substring(0, m_sIpName.lastIndexOf("Ex"));
      }
      else {
        sIpNameNoEx = sIpName;
      }
      doxyLibPath = sDOxyLibPath;
      // The whole subtree is walked before the check below, so the name must come from some name
      // or declname element inside it; an empty name clears bCompliant.
      processDOxygenNode(node);
      if (true == sName.isEmpty()) {
        bCompliant = false;
      }
    }
    else {
      bCompliant = false;
    }
  }

  public ArgumentHal(Node node) {
    super(node);
  }

  @Override
  public Node addNode(Document doc) {
    return super.addNode(doc);
  }

  /**
   * Depth-first, pre-order walk: a node is handled before its children, so when several elements
   * share a tag, the last one in document order sets the field.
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
   * Dispatches on the element tag and ignores text and other node kinds. processOk holds whether a
   * group file could be read, which decides whether the fallback struct or enum typing below
   * applies.
   */
  private void setNameAndParameter(Node node) {
    boolean processOk = false;
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      String sNodeName = node.getNodeName();
      Element element = (Element) node;
      String nodeTextContent = element.getTextContent();
      if (sNodeName.equals("name") ||
          sNodeName.equals("declname")) {
        LOGGER.trace("Processing node Name: " + sNodeName);
        sName = nodeTextContent;
      }
      if (sNodeName.equals("type")) {
        sType = nodeTextContent;
        LOGGER.trace("Processing node Name: " + sNodeName);
        LOGGER.trace("Node type: " + sType);
        // A pointer type containing "_TypeDef", such as "ABC_TypeDef *", is a base address and
        // keeps the name without the star, "ABC_TypeDef". A handle pointer such as
        // "ABC_HandleTypeDef *" has "e" before "TypeDef", not "_", so it is marked as passed by
        // address instead.
        if (sType.contains("*")) {
          if (sType.contains("_TypeDef")) {
            genericType = "baseaddress";
            sTypeName = sType.replace("*", " ").trim();
          }
          else {
            bAddressOf = true;
          }
          // A pointer to the IP's own handle type, with or without the Ex suffix, gives the
          // argument a global context.
          if (sType.contains(m_sIpName + "_HandleTypeDef") ||
              sType.contains(sIpNameNoEx + "_HandleTypeDef")) {
            sContext = "global";
          }
        }
      }
      if (sNodeName.equals("ref")) {
        NamedNodeMap clNamedNodeMap = element.getAttributes();
        // Only references carrying both refid and kindref, with kind compound or member, are
        // resolved; any other ref is left alone.
        if (clNamedNodeMap.getNamedItem("refid") != null && clNamedNodeMap.getNamedItem("kindref") != null) {
          LOGGER.trace("Processing node Name: " + sNodeName);
          String kindRefText = clNamedNodeMap.getNamedItem("kindref").getTextContent();
          LOGGER.trace("Node kindref: " + kindRefText);
          if (kindRefText.equals("compound") || kindRefText.equals("member")) {
            // Doubles each underscore in the displayed name to form a file-name fragment:
            // "ABC_InitTypeDef" becomes "ABC__InitTypeDef", used below as
            // "struct____ABC__InitTypeDef".
            String refFileName = nodeTextContent.replace("_", "__");
            String refIdFileName = clNamedNodeMap.getNamedItem("refid").getTextContent();
            if (refIdFileName.startsWith("struct")) {
              genericType = "struct";
              sTypeName = nodeTextContent;
              // Only structs whose refid contains the IP name are expanded. A struct from
              // elsewhere keeps its name in sTypeName but is typed "simple".
              if (refIdFileName.contains(m_sIpName) || (refIdFileName.contains(sIpNameNoEx))) {
                // Padding both sides with spaces matches whole chain entries, so "structA" is not
                // found inside "structAB".
                if ((" " + doxyStructFileName + " ").contains(" " + refIdFileName + " ")) {
                  // Else recursivity to infinity
                  LOGGER.trace("Structure already processed " + refIdFileName + " VS " + doxyStructFileName);
                }
                else {
                  processDOxygenStructFile(refIdFileName);
                }
              }
              else {
                genericType = "simple";
              }
            }
            else if (refIdFileName.startsWith("group__")) {
              // processDOxygenListFile returns true whenever the group file opened, even with no
              // defines. So the fallback below runs only when that file could not be read.
              processOk = processDOxygenListFile(refIdFileName);
              if (processOk == false) {
                if (refIdFileName.startsWith("group__" + m_sIpName + "_") ||
                    refIdFileName.startsWith("group__" + sIpNameNoEx + "_")) {
                  // For a group of this IP, the struct file derived from the display name is
                  // tried: if it opens, the argument is a struct, otherwise simple.
                  if (processDOxygenStructFile("struct____" + refFileName) == true) {
                    genericType = "struct";
                    sTypeName = nodeTextContent;
                  }
                  else {
                    genericType = "simple";
                  }
                }
                else {
                  sTypeName = nodeTextContent;
                  // A group of another IP is an enum, except a reference named
                  // "DMA__HandleTypeDef". That one is simple unless the IP name occurs in that
                  // text, for example IP "DMA".
                  if (refFileName.equals("DMA__HandleTypeDef") && !(refFileName.contains(m_sIpName))) {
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
      if (sNodeName.equals("para")) {
        int endIndex = nodeTextContent.length();
        // The description is cut after the first period unless that period is the first character.
        // "Sets the mode. More" gives "Sets the mode.", while text with no period, or a period
        // only at index 0, is kept whole.
        if (nodeTextContent.indexOf(".") >= 1) {
          endIndex = nodeTextContent.indexOf(".") + 1;
        }
        LOGGER.trace("Processing node Name: " + sNodeName);
        parameterDescription = nodeTextContent.substring(0, endIndex);
        // Range forms are tried in order. Only when neither matches does the ENABLE/DISABLE
        // sentence add its two values, DISABLE first.
        if ((nodeTextContent.contains("Min_Data")) && (nodeTextContent.contains("Max_Data"))) {
          searchMinMaxData(nodeTextContent);
        }
        else {
          if (nodeTextContent.contains("This parameter must be a number between ")) {
            searchMinMaxSentence(nodeTextContent);
          }
          else {
            if (nodeTextContent.contains("This parameter can be set to ENABLE or DISABLE")) {
              m_PossibleValueList.add(new PossibleValueHal("DISABLE"));
              m_PossibleValueList.add(new PossibleValueHal("ENABLE"));
            }
          }
        }
      }
    }
  }

  private boolean processDOxygenStructFile(String structFileName) {
    LOGGER.trace("Processing Struct file: " + structFileName);
    boolean processOk = true;
    // doxyLibPath is joined to the name with no separator added, then ".xml" is appended.
    String filePathName = doxyLibPath + structFileName + ".xml";
    if (filePathName == null) {
    }
    else {
      XmlFileManage xmlFileManage = new XmlFileManage();
      if (xmlFileManage.openXml(filePathName) == true) {
        Document doc = xmlFileManage.getDocument();
        Element rootElement = doc.getDocumentElement();
        // Each memberdef of kind variable becomes a nested ArgumentHal with this file appended to
        // the chain, so deeper references to it are not followed again; non-compliant members are
        // dropped. The result is false only when the file cannot be opened.
        NodeList nodeList = rootElement.getElementsByTagName("memberdef");
        final int nodeListLength = nodeList.getLength();
        for (int i = 0; i < nodeListLength; i++) {
          Node node = nodeList.item(i);
          String kindName = node.getAttributes().getNamedItem("kind").getNodeValue();
          if (kindName.equals("variable")) {
            Argument argument = new ArgumentHal(node,
                                                m_sIpName,
                                                doxyLibPath,
                                                doxyStructFileName + " " + structFileName);
            if (argument.isCompliant()) {
              argumentList.add(argument);
            }
          }
        }
        xmlFileManage.closeXml();
      }
      else {
        processOk = false;
      }
    }
    return processOk;
  }

  /**
   * Adds each compliant define in the group file as a PossibleValueHal. The result is true when
   * the file opened, whether or not any define was found.
   */
  private boolean processDOxygenListFile(String structFileName) {
    boolean processOk = false;
    String filePathName = doxyLibPath + structFileName + ".xml";
    LOGGER.info(structFileName);

    if (filePathName == null) {
    }
    else {
      XmlFileManage xmlFileManage = new XmlFileManage();
      if (xmlFileManage.openXml(filePathName) == true) {
        Document doc = xmlFileManage.getDocument();
        Element rootElement = doc.getDocumentElement();
        NodeList nodeList = rootElement.getElementsByTagName("memberdef");
        final int nodeListLength = nodeList.getLength();
        for (int i = 0; i < nodeListLength; i++) {
          Node node = nodeList.item(i);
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

  /**
   * Called only when the text has both Min_Data and Max_Data. For "between Min_Data = 0 and
   * Max_Data = 255.", the " = " after Min_Data lies before Max_Data, the start moves three past
   * it, and the next space ends the minimum "0". Then the " = " after Max_Data plus three reaches
   * "255.", and the period ends the maximum at "255". The maximum is read only after a minimum was
   * found.
   */
  private boolean searchMinMaxData(String nodeTextContent) {
    boolean bResult = false;
    int pointerStop;
    int pointerMinStart = nodeTextContent.indexOf("Min_Data") + "Min_Data".length();
    int pointerMaxStart = nodeTextContent.indexOf("Max_Data");
    int pointerStart;
    int increment;
    if (pointerMinStart > 0) {
      pointerStart = nodeTextContent.indexOf(" = ", pointerMinStart);
      increment = " = ".length();
      if (pointerStart == -1) {
        // Fallback for a bare equals sign: in "Min_Data=0 " the start lands on "=" and moves on by
        // one, so the value read is "0".
        pointerStart = nodeTextContent.indexOf(" = ".trim(), pointerMinStart);
        increment = " = ".trim().length();
      }
      // Strict < or pointerStart is the position of Max in a case like Max = Min
      if (pointerStart != -1 && pointerStart < pointerMaxStart) {
        pointerStart += (increment);
        pointerStop = nodeTextContent.indexOf(" ", pointerStart);
        // Skips extra spaces after the equals sign so the value is not empty, e.g. "=  5 " still
        // yields "5".
        while (pointerStop == pointerStart) {
          pointerStart++;
          pointerStop = nodeTextContent.indexOf(" ", pointerStart);
        }

        sMinValue = nodeTextContent.substring(pointerStart, pointerStop).trim();
        bResult = true;
      }
    }
    if (bResult) {
      bResult = false;
      pointerStart = nodeTextContent.indexOf(" = ", pointerMaxStart);
      increment = " = ".length();
      if (pointerStart == -1) {
        pointerStart = nodeTextContent.indexOf(" = ".trim(), pointerMaxStart);
        increment = " = ".trim().length();
      }
      if (pointerStart != -1 && pointerStart < nodeTextContent.length()) {
        pointerStart += (increment);
        // The maximum ends at the first period, else the first comma, else the first space, else
        // the end of the text.
        pointerStop = nodeTextContent.indexOf(".", pointerStart);
        if (pointerStop == -1) {
          pointerStop = nodeTextContent.indexOf(",", pointerStart);
        }
        if (pointerStop == -1) {
          pointerStop = nodeTextContent.indexOf(" ", pointerStart);
          if (pointerStop == -1) {
            pointerStop = nodeTextContent.length();
          }
          else {
            while (pointerStop == pointerStart) {
              pointerStart++;
              pointerStop = nodeTextContent.indexOf(" ", pointerStart);
            }
          }
        }
        sMaxValue = nodeTextContent.substring(pointerStart, pointerStop).trim();
        bResult = true;
      }
    }
    return bResult;
  }

  /**
   * For "This parameter must be a number between 1 = 16.", the text from after the phrase up to "
   * = " is the minimum "1". The text after " = ", up to a period, comma or space, is the maximum
   * "16".
   */
  private boolean searchMinMaxSentence(String nodeTextContent) {
    boolean result = false;
    int pointerStart = nodeTextContent.indexOf("This parameter must be a number between ") + "This parameter must be a number between ".length();
    int pointerStop;
    if (pointerStart != -1) {
      pointerStop = nodeTextContent.indexOf(" = ", pointerStart);
      if (pointerStop != -1) {
        sMinValue = nodeTextContent.substring(pointerStart, pointerStop).trim();
        pointerStart = pointerStop + " = ".length();
        pointerStop = nodeTextContent.indexOf(".", pointerStart);
        if (pointerStop == -1) {
          pointerStop = nodeTextContent.indexOf(",", pointerStart);
        }
        if (pointerStop == -1) {
          pointerStop = nodeTextContent.indexOf(" ", pointerStart);
        }
        // An empty or missing end takes the rest of the text as the maximum.
        if (pointerStop == pointerStart || pointerStop == -1) {
          pointerStop = nodeTextContent.length();
        }
        sMaxValue = nodeTextContent.substring(pointerStart, pointerStop).trim();
        result = true;
      }
    }
    return result;
  }
}
