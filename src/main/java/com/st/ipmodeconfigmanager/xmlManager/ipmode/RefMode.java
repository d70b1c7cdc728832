/*
 * Models one mode element of an IP mode XML file: a name, a comment, an Abstract flag kept as
 * text, and three child lists of ConfigForMode names, Parameters and BspDependencies. The Node
 * constructor reads the attributes, then addChildElements sends each child element to the matching
 * list, and addNode writes the same structure back to a DOM Document. An empty Name attribute
 * marks the object as not compliant. The name may carry a bundle part after the separator "Jj",
 * which getBundleName and getNameWithoutBundle split off and unnormalize through MxPackages for
 * display through the Viewable interface.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import com.st.ipmodeconfigmanager.engine.Viewable;
import com.st.ipmodeconfigmanager.xml.MxPackages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RefMode implements Viewable {

    private String name = "";
    private String comment = "";
    /**
     * Kept as text so that any Abstract attribute value read from XML is written back unchanged;
     * isAbstract treats only a case-insensitive "true" as abstract.
     */
    private String abstractAttribute = "true";
    /**
     * Only the Node constructor clears this flag, when the Name attribute is missing or empty; the
     * String constructors leave it true even for an empty name.
     */
    private boolean compliant = true;
    private List<ConfigForMode> configForModeList = new ArrayList<ConfigForMode>();
    private List<Parameter> parameterList = new ArrayList<Parameter>();
    /**
     * Held only in memory: the copy constructor does not copy it, addNode does not write it, and
     * equals and hashCode ignore it.
     */
    private String description;
    /**
     * Written by addNode, but not compared by equals or hashCode.
     */
    private List<BspDependency> bspDependencyList = new ArrayList<BspDependency>();

    /********************************************************************
     * class ConfigForMode
     *
     ********************************************************************/
    public class ConfigForMode {

        private String configForModeName = "";
        /**
         * Once setName receives an empty name this stays false, because setName never sets it back
         * to true.
         */
        private boolean compliant = true;

        private ConfigForMode(String configForModeName) {
            setName(configForModeName);
        }

        private ConfigForMode(ConfigForMode configForMode) {
            setName(configForMode.getName());

        }

        /**
         * Takes the element's whole text content, including the text of any descendants, without
         * trimming.
         */
        private ConfigForMode(Node node) {
            setName(node.getTextContent());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ConfigForMode other = (ConfigForMode) obj;

            // Equality depends only on the name; the compliant flag is not compared.
            return this.getName().equals(other.getName());
        }

        @Override
        public int hashCode() {
            final int iPrime = 31;
            int iResult = 1;
            iResult = iPrime * iResult
                    + ((configForModeName == null) ? 0 : configForModeName.hashCode());
            return iResult;
        }

        public void setName(String configForModeName) {
            this.configForModeName = configForModeName;
            if (configForModeName.isEmpty()) {
                compliant = false;
            }
        }

        public String getName() {
            return configForModeName;
        }

        public Node addNode(Document document) {
            Element elementNode;
            elementNode = document.createElement("ConfigForMode");
            elementNode.setTextContent(configForModeName);
            return elementNode;
        }

        public boolean isCompliant() {
            return compliant;
        }
    }

    /********************************************************************
     * Constructors
     *
     ********************************************************************/
    public RefMode(String name) {
        this.name = name;
    }

    public RefMode(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    /**
     * Deep copy: Parameters and BspDependencies are copied through their own copy constructors,
     * while ConfigForMode entries that are not compliant are dropped rather than copied.
     */
    public RefMode(RefMode refMode) {
        name = refMode.name;
        comment = refMode.comment;
        compliant = refMode.compliant;
        abstractAttribute = refMode.abstractAttribute;

        configForModeList.clear();

        for (ConfigForMode configForMode : refMode.configForModeList) {
            if (configForMode.isCompliant()) {
                configForModeList.add(new ConfigForMode(configForMode));
            }
        }

        parameterList.clear();

        for (Parameter clParameter : refMode.parameterList) {
            parameterList.add(new Parameter(clParameter));
        }

        bspDependencyList.clear();

        for (BspDependency bspDependency : refMode.bspDependencyList) {
            bspDependencyList.add(new BspDependency(bspDependency));
        }
    }

    /**
     * The node must be an element, since DOM getAttributes returns null for other node types.
     * Children are parsed only when a name is present.
     */
    public RefMode(Node node) {
        NamedNodeMap nodeMap = node.getAttributes();

        if (nodeMap.getNamedItem("Name") != null) {
            name = nodeMap.getNamedItem("Name").getNodeValue();
        }

        if (!name.isEmpty()) {
            if (nodeMap.getNamedItem("Comment") != null) {
                comment = nodeMap.getNamedItem("Comment").getNodeValue();
            }

            if (nodeMap.getNamedItem("Abstract") != null) {
                abstractAttribute = nodeMap.getNamedItem("Abstract").getNodeValue();
            }

            addChildElements(node);

            compliant = true;
        } else {
            compliant = false;
        }

    }

    /**
     * Children with other names, such as whitespace text or comment nodes, reach the default
     * branch and are ignored.
     */
    private void addChildElements(Node node) {

        NodeList subNodeList = node.getChildNodes();
        for (int count = 0; count < subNodeList.getLength(); count++) {
            Node subNode = subNodeList.item(count);
            String subNodeName = subNode.getNodeName();
            switch (subNodeName) {
                case "ConfigForMode":
                    addConfigForModeChild(subNode);
                    break;
                case "Parameter":
                    addParameterChild(subNode);
                    break;
                case "BspDependency":
                    addBspDependencyChild(subNode);
                    break;
                default:
                    break;
            }
        }
    }

    private void addConfigForModeChild(Node configForModeNode) {
        ConfigForMode configForMode = new ConfigForMode(configForModeNode);
        if (configForMode.isCompliant()) {
            configForModeList.add(configForMode);
        }
    }

    /**
     * Unlike ConfigForMode children, a Parameter is added without a compliance check.
     */
    private void addParameterChild(Node parameterNode) {
        Parameter parameter = new Parameter(parameterNode);
        parameterList.add(parameter);
    }

    private void addBspDependencyChild(Node bspDependencyNode) {
        BspDependency bspDependency = new BspDependency(bspDependencyNode);
        bspDependencyList.add(bspDependency);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean addParameter(String sName) {
        return parameterList.add(new Parameter(sName));
    }

    /**
     * Stops at the first parameter whose name matches exactly.
     */
    public boolean isRefParameterExist(String name){
    	boolean result = false;

    	for (Parameter param: parameterList){
    		if (param.getName().contentEquals(name)){
    			result = true;
    			break;
    		}
    	}
    	return result;
    }

    /**
     * List.remove relies on Parameter.equals and removes only the first equal element.
     */
    public void removeParameter(Parameter parameter) {
        parameterList.remove(parameter);
    }

    public boolean addParameter(Parameter parameter) {
        return parameterList.add(parameter);
    }

    /**
     * Finds the entry by BspDependency.isMatching rather than equals, and removes only the first
     * match.
     */
    public void removeBspDependency(BspDependency bspDependency) {
        int bspDependencyIndex = getBspDependencyIndex(bspDependency);
        if (bspDependencyIndex != -1) {
            bspDependencyList.remove(bspDependencyIndex);
        }
    }

    /**
     * Rejects null, non-compliant entries and entries that already match one in the list, so each
     * matching dependency appears at most once through this overload.
     */
    public boolean addBspDependency(final BspDependency bspDependency) {
        if (bspDependency == null) {
            return false;
        } else if (!bspDependency.isCompliant() || containsBspDependency(bspDependency)) {
            return false;
        } else {
            return bspDependencyList.add(bspDependency);
        }
    }

    private boolean containsBspDependency(final BspDependency bspDependency) {
        return getBspDependencyIndex(bspDependency) != -1;
    }

    /**
     * Linear scan that returns the index of the first entry for which isMatching holds, or -1 if
     * none does.
     */
    private int getBspDependencyIndex(final BspDependency bspDependency) {
        int bspDependencyIndex = -1;
        int bspDependencyListSize = bspDependencyList.size();

        for (int index = 0; index < bspDependencyListSize; index++) {
            BspDependency bspDep = bspDependencyList.get(index);
            if (bspDep.isMatching(bspDependency)) {
                bspDependencyIndex = index;
                break;
            }
        }
        return bspDependencyIndex;
    }

    /**
     * This overload checks compliance only, so it can add an entry that matches one already in the
     * list.
     */
    public boolean addBspDependency(final String name, final String comment,
            final String bspIpName, final String bspModeName) {
        boolean added = false;

        BspDependency bspDependency = new BspDependency(name, comment,
                bspIpName, bspModeName);
        if (bspDependency.isCompliant()) {
            added = bspDependencyList.add(bspDependency);
        }

        return added;
    }

    public List<BspDependency> getBspDependencyList() {
        return bspDependencyList;
    }

    /**
     * Returns the first matching entry, or null if none matches.
     */
    public BspDependency getBspDependency(String name, String comment,
            String bspIpName, String bspModeName) {
        BspDependency bspDependency = null;
        for (BspDependency bd : bspDependencyList) {
            if (bd.isMatching(name, comment, bspIpName, bspModeName)) {
                bspDependency = bd;
                break;
            }
        }
        return bspDependency;
    }

    public boolean addConfigForMode(String configForModeName) {
        ConfigForMode cfm = new ConfigForMode(configForModeName);
        if (cfm.isCompliant()) {
            return configForModeList.add(cfm);
        }
        return false;
    }

    public boolean addConfigForMode(ConfigForMode configForMode) {
        if (configForMode.isCompliant()) {
            return configForModeList.add(configForMode);
        }
        return false;
    }

    /**
     * Name, comment and the Abstract text must match exactly. Both lists are compared without
     * regard to order: sizes must match, and each own element must equal some element of the other
     * list. With lists [A, A] and [A, B], the sizes match and each A is found, so the result is
     * true.
     */
    @Override
    public boolean equals(Object obj) {
        boolean bEqual = false;

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RefMode other = (RefMode) obj;

        if (!name.equals(other.name)) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!abstractAttribute.equals(other.abstractAttribute)) {
            return false;
        }
        if (configForModeList.size() != other.configForModeList.size()) {
            return false;
        }
        if (parameterList.size() != other.parameterList.size()) {
            return false;
        }

        // With an empty list the loops do not run, and the stale bEqual value is never read.
        int size = configForModeList.size();

        for (int i = 0; i < size; i++) {
            final ConfigForMode ownConfigForMode = configForModeList.get(i);

            for (int j = 0; j < size; j++) {
                bEqual = ownConfigForMode.equals(other.configForModeList.get(j));
                if (bEqual) {
                    break;
                }
            }

            if (!bEqual) {
                return false;
            }
        }

        size = parameterList.size();

        for (int i = 0; i < size; i++) {
            final Parameter ownParameter = parameterList.get(i);

            for (int j = 0; j < size; j++) {
                bEqual = ownParameter.equals(other.parameterList.get(j));
                if (bEqual) {
                    break;
                }
            }

            if (!bEqual) {
                return false;
            }
        }

        return true;
    }

    /**
     * Lists are wrapped in HashSet so that element order does not change the hash, which follows
     * the order-free comparison in equals.
     */
    @Override
    public int hashCode() {
        final int iPrime = 31;
        int iResult = 1;
        iResult = iPrime
                * iResult
                + ((configForModeList == null) ? 0 : new HashSet<>(configForModeList).hashCode());
        iResult = iPrime * iResult
                + ((parameterList == null) ? 0 : new HashSet<>(parameterList).hashCode());
        iResult = iPrime * iResult + ((name == null) ? 0 : name.hashCode());
        iResult = iPrime * iResult + ((comment == null) ? 0 : comment.hashCode());
        iResult = iPrime * iResult
                + ((abstractAttribute == null) ? 0 : abstractAttribute.hashCode());
        return iResult;
    }

    public boolean isCompliant() {
        return compliant;
    }

    /**
     * Stores lowercase "true" or "false", which addNode writes as the Abstract attribute.
     */
    public void setAbstract(boolean bAbstract) {
        if (bAbstract) {
            this.abstractAttribute = "true";
        } else {
            this.abstractAttribute = "false";
        }
    }

    public boolean isAbstract() {
        return abstractAttribute.equalsIgnoreCase("true");
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Replaces the parameter in place with a copy of newParameter, so list order is kept. If no
     * parameter has the old name, getParameter returns null, indexOf gives -1, and remove throws
     * IndexOutOfBoundsException.
     */
    public void setParameter(String oldParameterName, Parameter newParameter) {
        int index = this.getParameters().indexOf(this.getParameter(oldParameterName));
        this.getParameters().remove(index);
        this.getParameters().add(index, new Parameter(newParameter));
    }

    /**
     * Returns the first parameter with exactly this name, or null.
     */
    public Parameter getParameter(String name) {

        for (Parameter parameter : this.getParameters()) {
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * Name is always written, while Comment and Abstract are written only when non-empty. Children
     * follow in a fixed order: ConfigForMode, then Parameter, then BspDependency.
     */
    public Node addNode(Document document) {
        Element elementNode;
        elementNode = document.createElement("RefMode");
        elementNode.setAttribute("Name", name);
        if (!comment.isEmpty()) {
            elementNode.setAttribute("Comment", comment);
        }

        if (!abstractAttribute.isEmpty()) {
            elementNode.setAttribute("Abstract", abstractAttribute);
        }

        Node subNode;

        for (ConfigForMode clConfigForMode : configForModeList) {
            subNode = clConfigForMode.addNode(document);
            elementNode.appendChild(subNode);
        }

        for (Parameter clParameter : parameterList) {
            subNode = clParameter.addNode(document);
            elementNode.appendChild(subNode);
        }

        for (BspDependency bspDependency : bspDependencyList) {
            subNode = bspDependency.addNode(document);
            elementNode.appendChild(subNode);
        }

        return elementNode;
    }

    public Parameter getParameter(final int index)
            throws Exception {
        if (index >= 0 && index < parameterList.size()) {
            return parameterList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }

    /**
     * Returns the live list, so callers' changes affect this object directly; setParameter depends
     * on this.
     */
    public List<Parameter> getParameters() {
        return parameterList;
    }

    public ConfigForMode getConfigForMode(final int index)
            throws Exception {
        if (index >= 0 && index < configForModeList.size()) {
            return configForModeList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }

    /**
     * For the name "UsartJjPack", split gives ["Usart", "Pack"], and the bundle is the
     * unnormalized "Pack". Without "Jj", only one part exists, so the result is empty.
     */
    public String getBundleName() {
        String[] separated = this.getName().split("Jj");

        String bundleName;

        if (separated != null && separated.length > 1) {
            bundleName = MxPackages.unnormalizePdscString(separated[1]);
        } else {
            bundleName = "";
        }

        return bundleName;
    }

    @Override
    public String getNameWithType() {
        return "[COMPONENT] " + getNameWithoutBundle();
    }

    @Override
    public String getNameWithoutBundle() {
        // For the name "Jj", split drops the trailing empty strings and returns an empty array,
        // which leads to the else branch below.
        String[] separated = this.getName().split("Jj");

        String nameWithoutBundle;

        if (separated != null && separated.length > 0) {
            nameWithoutBundle = MxPackages.unnormalizePdscString(separated[0]);
        } else {
            nameWithoutBundle = "";
        }

        return nameWithoutBundle;
    }

    @Override
    public String toString() {
        return getNameWithoutBundle();
    }

    /**
     * A mode exposes no Parameter or RefParameter object through Viewable, so both methods return
     * null.
     */
    @Override
    public Parameter getParamObject() {
        return null;
    }

    @Override
    public RefParameter getRefParamObject() {
        return null;
    }

    /**
     * Live list: adding to it directly skips the compliance check done by addConfigForMode.
     */
    public List<ConfigForMode> getConfigForModeList() {
        return configForModeList;
    }

}
