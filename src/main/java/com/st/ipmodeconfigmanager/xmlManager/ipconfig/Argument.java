package com.st.ipmodeconfigmanager.xmlManager.ipconfig;

import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * HAL function argument.
 * 
 *
 */
public class Argument
{
  final static Logger log = Logger.getLogger(Argument.class.getName());

  /**
   *  Argument name.
   */
  protected String sName = "";
  /**
   * Comment attached to argument.
   */
  protected String comment = "";
  /**
   * Generic type of argument. Support simple, array and struct types.
   */
  protected String genericType = "simple";
  /**
   * Type of argument.
   */
  protected String sTypeName = "";
  /**
   * Definition of size for the array type.
   */
  protected String arraySize = "0";
  /**
   * Context of argument.
   */
  protected String sContext = "";
  /**
   * Minimum value of argument.
   */
  protected String sMinValue = "";
  /**
   * Maximum value of argument.
   */
  protected String sMaxValue = "";
  /**
   * Condition for the optimization.
   */
  protected String optimizationCondition = "equal";
  /**
   * Parameter name in the HAL function.
   */
  protected String parameterName = "";
  /**
   * Doxygen definition of parameter.
   */
  protected String parameterDescription = "";
  /**
   * List of argument. Use for the structure definition.
   */
  protected List<Argument> argumentList = new ArrayList<Argument>();
  /**
   * List of possible values of argument.
   */
  protected List<PossibleValue> m_PossibleValueList = new ArrayList<PossibleValue>();
  /**
   * Boolean that says if the argument is a pointer or not.
   */
  protected boolean bAddressOf = false;
 
  /**
   * Boolean that says if the argument is compliant or not.
   */
  protected boolean bCompliant = true;
  /**
   * Boolean that says if the argument is added or not.
   */
  protected boolean m_bAdded = false;
  /**
   * Type of the argument.
   */
  protected String sType = "uint32_t";

  /**
   * Name of IP which will be configured.
   */
  protected String m_sIpName = "";
  /**
   * Name of IP without the "Ex" suffix.
   */
  protected String sIpNameNoEx = "";
  /**
   * Doxygen path.
   */
  protected String doxyLibPath = "";
  /**
   * Doxygen file names of the structure of the argument and of the structures containing it, separated by spaces
   */
  protected String doxyStructFileName = "";

  /**
   * Default constructor.
   */
  public Argument()
  { }
  
  /**
   * Constructor with generic type, type name and name.
   * 
   * @param genericType generic type of argument.
   * @param typeName type of the argument.
   * @param name name of the argument.
   */
  public Argument(String genericType, String typeName, String name)
  {
    // The same type name fills both sType and sTypeName.
    this.genericType = genericType;
    this.sType = typeName;
    this.sName = name;
    this.sTypeName = typeName;
  }
  
  /**
   * Constructor from XML node.
   * 
   * @param node Node element which include argument information from XML file.
   */
  public Argument(Node node)
  {
    
    Node subNode;
    String subNodeName;
	// The node must be an element node. For any other node type, getAttributes returns null.
	NamedNodeMap nodeMap = node.getAttributes();
	
    if (nodeMap.getNamedItem("Name") != null)
      sName = nodeMap.getNamedItem("Name").getNodeValue();
    // Without a non-empty Name attribute, no other attribute or child is read and the argument is
    // marked non-compliant.
    if (!sName.isEmpty())
    {
      if (nodeMap.getNamedItem("Comment") != null)
        comment = nodeMap.getNamedItem("Comment").getNodeValue();
      if (nodeMap.getNamedItem("GenericType") != null)
        genericType = nodeMap.getNamedItem("GenericType").getNodeValue();
      if (nodeMap.getNamedItem("TypeName") != null)
        sTypeName = nodeMap.getNamedItem("TypeName").getNodeValue();
      if (nodeMap.getNamedItem("ArraySize") != null)
        arraySize = nodeMap.getNamedItem("ArraySize").getNodeValue();
      // Only the exact text "true" sets the pointer flag. "Added" below goes through
      // Boolean.parseBoolean instead, which ignores case.
      if (nodeMap.getNamedItem("AddressOf") != null &&
          nodeMap.getNamedItem("AddressOf").getNodeValue().equals("true"))
        bAddressOf = true;
      if (nodeMap.getNamedItem("OptimizationCondition") != null)
        optimizationCondition = nodeMap.getNamedItem("OptimizationCondition").getNodeValue();
      if (nodeMap.getNamedItem("Context") != null)
        sContext = nodeMap.getNamedItem("Context").getNodeValue();
      if (nodeMap.getNamedItem("ParameterName") != null)
        parameterName = nodeMap.getNamedItem("ParameterName").getNodeValue();
      if (nodeMap.getNamedItem("Added") != null)
        m_bAdded = Boolean.parseBoolean(nodeMap.getNamedItem("Added").getNodeValue()); 
      
      
      // Get all sub-nodes
      NodeList subNodeList = node.getChildNodes();
      int subNodeListLength = subNodeList.getLength();
      for (int count = 0; count < subNodeListLength; count++)
      {
        subNode = subNodeList.item(count);
        subNodeName = subNode.getNodeName();
      
        // Only child elements named "Argument" are read. Text and whitespace nodes are skipped,
        // and children that are not compliant are dropped.
        if(subNodeName.equals("Argument"))
        {
          ArgumentHal argument = new ArgumentHal(subNode);
          if(argument.isCompliant())
            argumentList.add(argument);
        }
      }
    }
    else   
      bCompliant = false;
    
  }
  
  /**
   * Constructor with node and details of IP which the argument belongs to.
   * 
   * @param node Node element which include argument information from Doxygen.
   * @param sIpName Name of IP.
   * @param sDOxyLibPath Doxygen path of IP.
   */
  public Argument(Node node, String sIpName, String sDOxyLibPath)
  {
    // Nodes that are not elements are rejected without reading anything.
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      m_sIpName = sIpName;
      // For example, "UARTEx" gives "UART". Names without the suffix are used unchanged.
      if(m_sIpName.endsWith("Ex"))
        sIpNameNoEx = m_sIpName.substring(0, m_sIpName.lastIndexOf("Ex"));
      else
        sIpNameNoEx = sIpName;
      doxyLibPath = sDOxyLibPath;
      processDOxygenNode(node);
      
      // An argument that ends up with no name is marked non-compliant.
      if(sName.isEmpty())
        bCompliant = false;
    }
    else
      bCompliant = false;      
  }
  
  /**
   * Add a node to the Document object
   * 
   * @param document The Document object
   * @return Node add to Document object.
   */
  public Node addNode(Document document)
  {
    // The attributes written here are the ones the XML constructor reads back. Min/max values,
    // sType and possible values are not written.
    Element argElement = document.createElement("Argument");
    argElement.setAttribute("Name", sName);
    argElement.setAttribute("GenericType", genericType);
    if (!comment.isEmpty())
      argElement.setAttribute("Comment", comment);
    if (!parameterName.isEmpty())
      argElement.setAttribute("ParameterName", parameterName);
    if (!sTypeName.isEmpty())
      argElement.setAttribute("TypeName", sTypeName);
    if(isAdded())
      argElement.setAttribute("Added", "true");
    
    // If the type is an array, we add its size.
    if(genericType.equals("array"))
      argElement.setAttribute("ArraySize", arraySize); 
    
    // AddressOf is always written, so a reload reproduces the pointer flag explicitly.
    if (bAddressOf)
      argElement.setAttribute("AddressOf", "true");
    else
      argElement.setAttribute("AddressOf", "false");
    
    if(genericType.equals("simple"))
      argElement.setAttribute("OptimizationCondition", optimizationCondition);
    if (!sContext.isEmpty())
      argElement.setAttribute("Context", sContext);
  
    // Add arguments
    int argumentListSize = argumentList.size();
    // Sub-arguments are serialized only for structs. Entries in argumentList of any other generic
    // type are not saved.
    if ("struct".equals(genericType) && argumentListSize > 0)
    {
      for (int index = 0; index < argumentListSize; index++)
      {
        // Each sub-argument writes its own subtree recursively, so nested structs keep their
        // depth.
        Node subNode = argumentList.get(index).addNode(document);
        argElement.appendChild(subNode);
      }
    }
    return argElement;
  }
  
  public boolean isCompliant()
  {
    return bCompliant;
  }

  /**
   * Set name of argument.
   * 
   * @param name name of argument.
   */
  public void setName(String name)
  {
    sName = name;
  }
  
  @Override
  public boolean equals(Object obj)
  {

    boolean bEqual = false;
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;

    // parameterDescription, m_bAdded and doxyStructFileName are not compared here. Two arguments
    // differing only in those fields are therefore equal.
    Argument other = (Argument) obj;
    if (!sName.equals(other.sName))
      return false;
    if (!comment.equals(other.comment))
      return false;
    if (!genericType.equals(other.genericType))
      return false;
    if (!sTypeName.equals(other.sTypeName))
      return false;
    if (!arraySize.equals(other.arraySize))
      return false;
    if (!sContext.equals(other.sContext))
      return false;
    if (!sMinValue.equals(other.sMinValue))
      return false;
    if (!sMaxValue.equals(other.sMaxValue))
      return false;
    if (!optimizationCondition.equals(other.optimizationCondition))
      return false;
    if (!sType.equals(other.sType))
      return false;
    if (!m_sIpName.equals(other.m_sIpName))
      return false;
    if (!sIpNameNoEx.equals(other.sIpNameNoEx))
      return false;
    if (!doxyLibPath.equals(other.doxyLibPath))
      return false;
    if (bAddressOf != other.bAddressOf)
      return false;
    if (bCompliant != other.bCompliant)
      return false;
    if (!parameterName.equals(other.parameterName))
      return false;
    // Comparing sizes first lets the element matching below scan only this list's size. It also
    // rejects lists of different lengths cheaply.
    if (argumentList.size() != other.argumentList.size())
      return false;
    if (m_PossibleValueList.size() != other.m_PossibleValueList.size())
      return false;

    // Each sub-argument must have a matching one in the other argument
    int size = argumentList.size();
    for (int i = 0; i < size; i++)
    {
      Argument argument = argumentList.get(i);
      for (int j = 0; j < size; j++)
      {
        // Order does not matter: each sub-argument here must equal some sub-argument of the other,
        // in any position. A match is found by a linear scan, so the cost grows with the square of
        // the list size.
        bEqual = argument.equals(other.argumentList.get(j));
        if (bEqual)
          break;
      }
      if (!bEqual)
        return false;
    }

    size = m_PossibleValueList.size();
    for (int i = 0; i < size; i++)
    {
      PossibleValue value = m_PossibleValueList.get(i);
      for (int j = 0; j < size; j++)
      {
        // Possible values are matched in the same order-free way as sub-arguments.
        bEqual = value.equals(other.m_PossibleValueList.get(j));
        if (bEqual)
          break;
      }
      if (!bEqual)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int iPrime = 31;
    int iResult = 1;
    // The lists are hashed through a HashSet so that order does not change the hash. This keeps
    // the hash consistent with equals, which matches elements regardless of position.
    iResult = iPrime * iResult + ((argumentList == null) ? 0 : new HashSet<>(argumentList).hashCode());
    iResult = iPrime * iResult + ((m_PossibleValueList == null) ? 0 : new HashSet<>(m_PossibleValueList).hashCode());
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    iResult = iPrime * iResult + (bAddressOf ? 1231 : 1237);
    iResult = iPrime * iResult + (bCompliant ? 1231 : 1237);
    iResult = iPrime * iResult + ((arraySize == null) ? 0 : arraySize.hashCode());
    iResult = iPrime * iResult + ((comment == null) ? 0 : comment.hashCode());
    iResult = iPrime * iResult + ((sContext == null) ? 0 : sContext.hashCode());
    iResult = iPrime * iResult + ((doxyLibPath == null) ? 0 : doxyLibPath.hashCode());
    iResult = iPrime * iResult + ((genericType == null) ? 0 : genericType.hashCode());
    iResult = iPrime * iResult + ((m_sIpName == null) ? 0 : m_sIpName.hashCode());
    iResult = iPrime * iResult + ((sIpNameNoEx == null) ? 0 : sIpNameNoEx.hashCode());
    iResult = iPrime * iResult + ((sMaxValue == null) ? 0 : sMaxValue.hashCode());
    iResult = iPrime * iResult + ((sMinValue == null) ? 0 : sMinValue.hashCode());
    iResult = iPrime * iResult + ((sName == null) ? 0 : sName.hashCode());
    iResult = iPrime * iResult + ((optimizationCondition == null) ? 0 : optimizationCondition.hashCode());
    iResult = iPrime * iResult + ((parameterName == null) ? 0 : parameterName.hashCode());
    iResult = iPrime * iResult + ((sType == null) ? 0 : sType.hashCode());
    iResult = iPrime * iResult + ((sTypeName == null) ? 0 : sTypeName.hashCode());
    return iResult;

  }
  
  /**
   * Get name of argument.
   * @return the sName.
   */
  public String getName()
  {
    return sName;
  }
  
  /**
   * Set parameter name.
   * 
   * @param parameterName parameter name.
   */
  public void setParameterName(String parameterName)
  {
    this.parameterName = parameterName;
  }
  
  /**
   * Get parameter name.
   * 
   * @return the parameterName.
   */
  public String getParameterName()
  {
    return parameterName;
  }
  
  /**
   * Set parameter description.
   * 
   * @param parameterDescription description of parameter.
   */
  public void setParameterDescription(String parameterDescription)
  {
    this.parameterDescription = parameterDescription;
  }
  
  /**
   * Get parameter description.
   * 
   * @return parameter description.
   */
  public String getParameterDescription()
  {
    return parameterDescription;
  }

  /**
   * Set comment of argument.
   * 
   * @param comment the comment to set.
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * Get comment of argument.
   * 
   * @return the comment.
   */
  public String getComment()
  {
    return comment;
  }
  
  /**
   * Set generic type.
   * 
   * @param genericType generic type of argument to set.
   */
  public void setGenericType(String genericType)
  {
    this.genericType = genericType;
  }

  /**
   * Get generic type of argument.
   * 
   * @return the genericType.
   */
  public String getGenericType()
  {
    return genericType;
  }

  /**
   * Set type name.
   * 
   * @param typeName of type to set.
   */
  public void setTypeName(String typeName)
  {
    this.sTypeName = typeName;
  }

  /**
   * Get type name.
   * 
   * @return the typeName.
   */
  public String getTypeName()
  {
    return sTypeName;
  }
  
  /**
   * Set array size of argument.
   * 
   * @param arraySize size of array.
   */
  public void setArraySize(String arraySize)
  {
    this.arraySize = arraySize;
  }
  
  /**
   * Get array size of argument.
   * 
   * @return array size.
   */
  public String getArraySize()
  {
    return this.arraySize;
  }

  /**
   * Set pointer status.
   * @param pointer status.
   */
  public void setPointer(boolean pointer)
  {
    bAddressOf = pointer;
  }

  /**
   * Get if argument is a pointer or not.
   * @return if argument is a pointer or not.
   */
  public boolean isPointer()
  {
    return bAddressOf;
  }

  /**
   * Set optimization condition.
   * 
   * @param optimizationCondition .
   */
  public void setOptimizationCondition(String optimizationCondition)
  {
    this.optimizationCondition = optimizationCondition;
  }

  /**
   * Get optimization condition.
   * 
   * @return optimizationCondition.
   */
  public String getOptimizationCondition()
  {
    return optimizationCondition;
  }

  /**
   * Set context of argument.
   * 
   * @param context context name.
   */
  public void setContext(String context)
  {
    sContext = context;
  }

  /**
   * Get context name of argument.
   * 
   * @return context name.
   */
  public String getContext()
  {
    return sContext;
  }

  /**
   * Get size of possible value list.
   * 
   * @return size of possible value list.
   */
  public int sizeOfPossibleValueList()
  {
    return m_PossibleValueList.size();
  }

  /**
   * Get possible value in specific index.
   * 
   * @param index of possible value
   * @return possible value
   */
  public PossibleValue getPossibleValue(int index)
  {
    return m_PossibleValueList.get(index);
  }

  /**
   * Set minimal value.
   * 
   * @param minValue minimum value.
   */
  public void setMinValue(String minValue)
  {
    sMinValue = minValue;
  }

  /**
   * Get minimal value.
   * 
   * @return the minimum value.
   */
  public String getMinValue()
  {
    return sMinValue;
  }

  /**
   * Set maximal value.
   * 
   * @param maxValue maximum value.
   */
  public void setMaxValue(String maxValue)
  {
    sMaxValue = maxValue;
  }

  /**
   * Get maximal value.
   * 
   * @return the maximum value.
   */
  public String getMaxValue()
  {
    return sMaxValue;
  }

  /**
   * Get if argument was added or not.
   * 
   * @return true if argument was added, false otherwise.
   */
  public boolean isAdded()
  {
    return m_bAdded;
  }

  /**
   * Set if argument is added or not.
   * 
   * @param added argument status.
   */
  public void setAdded(boolean added)
  {
    m_bAdded = added;
  }

  /**
   * Add an argument into the argument list.
   * 
   * @param argument argument to add.
   * @return the status of adding the argument into the list.
   */
  public boolean addArgument(Argument argument)
  {
    return argumentList.add(argument);
  }

  /**
   * Get size of argument list.
   * 
   * @return size of argument list.
   */
  public int sizeOfArgumentList()
  {
    return argumentList.size();
  }

  /**
   * Get argument at specific index.
   * 
   * @param index of argument to get.
   * @return argument at index.
   * @throws Exception when the index is wrong.
   */
  public Argument getArgument(int index) throws Exception
  {
    // Out-of-range indexes raise a checked Exception rather than IndexOutOfBoundsException.
    if (index < 0 || index >= argumentList.size())
      throw new Exception("Invalid index : " + index);
    return argumentList.get(index);

  }

  /**
   * Get index of argument by argument name.
   * 
   * @param name argument name.
   * @return index of argument.
   */
  public int indexOfArgument(String name)
  {
    int index = -1;
    // The loop stops at the first match, so with duplicate names the lowest index is returned. It
    // returns -1 when nothing matches. name must not be null.
    for (int count = 0; index == -1 && count < argumentList.size(); count++)
    {
      if (name.equals(argumentList.get(count).getName()))
        index = count;
    }
    return index;
  }

  /**
   * Add possible values into the list of possible values.
   * 
   * @param possibleValueList list of possible values.
   */
  public void addPossibleValue(List<PossibleValue> possibleValueList)
  {
      // The current list is emptied, then replaced by the caller's list itself. Later changes to
      // that list by the caller show up in this argument.
      m_PossibleValueList.clear();
    m_PossibleValueList = possibleValueList;
  }

  /**
   * Add possible values from list of string.
   * 
   * @param possibleValueStringList List of string.
   */
  public void addPossibleValueString(List<String> possibleValueStringList)
  {
      // This replaces any previous possible values rather than appending to them.
      m_PossibleValueList.clear();
    for(int count = 0; count < possibleValueStringList.size(); count++)
      m_PossibleValueList.add(new PossibleValue(possibleValueStringList.get(count)));
    
  }

  /**
   * Set type of argument.
   * 
   * @param type type of argument.
   */
  public void setType(String type)
  {
    sType = type;
  }

  /**
   * Get type of argument.
   * 
   * @return type of argument.
   */
  public String getType()
  {
    return sType;
  }

  /**
   * Get string result of argument.
   */
  @Override
  public String toString()
  {
    // i numbers the possible values from 0 in the output.
    int i = 0;
    String s = "********** Argument ************* " +
        "m_sName : " + sName + 
        " m_sGenericType : " + genericType + 
        " m_sParameterDescription : " + parameterDescription +
        " m_sMinValue : " + sMinValue; 
    for(PossibleValue p : m_PossibleValueList)
    {
      s += "********** PossibleValue i : " + i + " ****************";
      i++;
      s += p.toString();
    }
    
    return s;
  }

  /**
   * Dump argument information.
   */
  public void dump()
  {
    int i = 0;
    log.info("********** Argument *************");
    // toString repeats some of the fields logged separately below.
    log.info(toString());
    log.info("m_sName : " + sName);
    log.info("m_sGenericType : " + genericType);
    log.info("m_sParameterDescription : " + parameterDescription);
    log.info("m_sParameterName : " + parameterName);
    log.info("m_sMinValue : " + sMinValue);
    
    for(PossibleValue p : m_PossibleValueList)
    {
      log.info("********** PossibleValue i : " + i + " ****************");
      i++;
      p.dump();
    }
  }

  private void processDOxygenNode(Node node)
  {
  }
}
