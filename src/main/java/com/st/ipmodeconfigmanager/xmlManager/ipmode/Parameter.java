/*
 * Represents a named parameter with an Added flag, a list of IpModeCondition objects and a list of
 * RefParameter entries. It maps the name, the flag and the conditions to and from a Parameter XML
 * element. The Node constructor and addNode read and write Condition children through
 * IpModeCondition. The RefParameter list is kept only in memory and is managed through the add,
 * set, clear and lookup methods. As a Viewable it returns a new Parameter from getParamObject and
 * a "[PARAM] " prefixed label.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import com.st.ipmodeconfigmanager.engine.Viewable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parameter implements Viewable {

    private String paramName = "";
    /**
     * Written to XML only when true, and parsed with Boolean.parseBoolean, so any value other than
     * "true" in any letter case reads as false.
     */
    private boolean Added = false;
    private List<IpModeCondition> conditionList = new ArrayList<>();
    private List<RefParameter> refParameterList = new ArrayList<>();

    

    public Parameter(String name) {
        this.paramName = name;
    }

    public Parameter(String paramName, boolean isAdded) {
        this.paramName = paramName;
        this.Added = isAdded;
    }

    public Parameter() {

    }

    public Parameter(Parameter parameter) {
        IpModeCondition condition;

        this.paramName = parameter.paramName;
        this.Added = parameter.Added;
        // The new ArrayList holds the same RefParameter objects, while the conditions below are
        // copied one by one.
        this.refParameterList = new ArrayList<>(parameter.getRefParameterList());

        for (int index = 0; index < parameter.conditionList.size(); index++) {
            condition = parameter.conditionList.get(index);
            this.conditionList.add(new IpModeCondition(condition));
        }
    }

    public Parameter(Node node) {

        NamedNodeMap namedNodeMap;

        namedNodeMap = node.getAttributes();
        if (namedNodeMap.getNamedItem("Name") != null) {
            this.paramName = namedNodeMap.getNamedItem("Name").getNodeValue();
        }

        // The Added flag and Condition children are read only when a non-empty Name attribute
        // exists.
        if (!this.paramName.isEmpty()) {
            if (namedNodeMap.getNamedItem("Added") != null) {
                this.Added = Boolean.parseBoolean(namedNodeMap.getNamedItem("Added").getNodeValue());
            }

            NodeList subNodeList = node.getChildNodes();
            int subNodeListLength = subNodeList.getLength();
            for (int itemIndex = 0; itemIndex < subNodeListLength; itemIndex++) {
                Node subNode = subNodeList.item(itemIndex);

                switch (subNode.getNodeName()) {
                    
                    case "Condition":
                        IpModeCondition ipModeCondition = new IpModeCondition(subNode);
                        this.conditionList.add(ipModeCondition);
                        break;
                }
            }
        }
    }

    public List<RefParameter> getRefParameterList() {
        return refParameterList;
    }

    /**
     * Duplicates are decided by RefParameter.equals through contains, so an equal entry is not
     * added twice.
     */
    public void addRefParameter(RefParameter refParameter) {
        if (!refParameterList.contains(refParameter)) {
            refParameterList.add(refParameter);
        }
    }

    /**
     * Stores the given list itself, so later changes made through either holder are seen by both.
     */
    public void setRefParameterList(List<RefParameter> refParameterList) {
        this.refParameterList = refParameterList;
    }

    public void clearRefParameterList() {
        this.refParameterList.clear();
    }

    /**
     * Replaces the RefParameter whose comment matches the given text with a copy of the new RefParameter.
     */
    public void setRefParameter(String oldRefParameterShortDescription, RefParameter newRefParameter) {
        // Finds the first entry whose comment equals the text, removes it and inserts a copy of
        // the new one at the same index, so list order is kept.
        int index = getRefParameterList().indexOf(getRefParameter(oldRefParameterShortDescription));
        getRefParameterList().remove(index);
        getRefParameterList().add(index, new RefParameter(newRefParameter));
    }

    /**
     * Returns the first entry whose getComment equals the text, or null when none does.
     */
    public RefParameter getRefParameter(String comment) {
        for (RefParameter refp : getRefParameterList()) {
            if (refp.getComment().equals(comment)) {
                return refp;
            }
        }
        return null;
    }

    public void setName(String sName) {
        this.paramName = sName;
    }

    @Override
    public String getName() {
        return this.paramName;
    }

    public boolean isAdded() {
        return this.Added;
    }

    public void setAdded(boolean added) {
        this.Added = added;
    }

    /**
     * Copies the name and the Added flag. The RefParameter list is shared by reference when
     * non-empty, and conditions are not copied.
     */
    @Override
    public Parameter getParamObject() {
        Parameter myParam = new Parameter();
        if (getName() != null) {
            myParam.paramName = getName();
        }
        myParam.Added = isAdded();
        if (refParameterList.size() > 0) {
            myParam.setRefParameterList(getRefParameterList());
        }
        return myParam;
    }

    @Override
    public RefParameter getRefParamObject() {
        return null;
    }

    
    @Override
    public String getNameWithType() {
        return "[PARAM] " + getName();
    }

    @Override
    public String getNameWithoutBundle() {
        return "";
    }

    /**
     * Equality and hashCode use paramName only; the flag, conditions and references are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Parameter other = (Parameter) obj;
        if (!this.paramName.equals(other.paramName))
            return false;
        return true;
    }
    
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.paramName == null ? 0 : this.paramName.hashCode());        
        return result;
    }

    
    /**
     * Added is omitted when false, conditions are written in list order, and RefParameter entries
     * are not written.
     */
    public Node addNode(Document document) {
        Element elementNode;
        elementNode = document.createElement("Parameter");
        elementNode.setAttribute("Name", this.paramName);
        if (isAdded()) {
            elementNode.setAttribute("Added", Boolean.toString(isAdded()));
        }
        for (IpModeCondition condition : conditionList) {
            elementNode.appendChild(condition.addNode(document));
        }
        return elementNode;
    }

    public int sizeOfConditionList() {
        return conditionList.size();
    }

    /**
     * A null condition is ignored and yields false.
     */
    public boolean addCondition(IpModeCondition condition) {
        boolean status = false;
        
        if(condition != null)
        {
            status = conditionList.add(condition);
        }
        
        return status;
    }

    public void clearConditionList() {
        this.conditionList.clear();
    }

    /**
     * Throws for an index outside 0 to size minus one.
     */
    public IpModeCondition getCondition(int index) throws Exception {
        if ((index >= 0) && (index < conditionList.size())) {
            return conditionList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }
}
