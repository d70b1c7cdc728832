package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import com.st.ipmodeconfigmanager.xmlManager.ipconfig.Dependency;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class PossibleValue.
 */
public class PossibleValue {

    /** The Constant log. */
    static final Logger log = Logger.getLogger(PossibleValue.class.getName());

    /** The Value. */
    protected String sValue = "";

    /** The Comment. */
    protected String sComment = "";

    /** The Semaphore. */
    protected String sSemaphore = "";

    /** The compliant. */
    protected boolean bCompliant = true;

    /** The flag. */
    protected Integer iFlag = 0;

    /** The dependency list. */
    protected List<Dependency> dependencyList = new ArrayList<>();

    /**
     * Instantiates a new possible value.
     */
    public PossibleValue() {
        // Nothing to do.
    }

    /**
     * Instantiates a new possible value.
     *
     * @param value
     *            the value
     */
    public PossibleValue(final String value) {
        // With no comment given, the comment is derived from the value through
        // RefParameter.makeComment.
        sValue = value;
        sComment = RefParameter.makeComment(value);
    }

    /**
     * Instantiates a new possible value.
     *
     * @param value
     *            the value
     * @param comment
     *            the comment
     */
    public PossibleValue(final String value, final String comment) {
        sValue = value;
        // An empty comment falls back to the derived comment. A null comment throws
        // NullPointerException here.
        if (!comment.isEmpty()) {
            sComment = comment;
        } else {
            sComment = RefParameter.makeComment(value);
        }
    }

    /**
     * Instantiates a new possible value.
     *
     * @param possibleValue
     *            the possible value
     */
    public PossibleValue(final PossibleValue possibleValue) {
        sValue = possibleValue.sValue;
        sComment = possibleValue.sComment;
        sSemaphore = possibleValue.sSemaphore;
        iFlag = possibleValue.iFlag;
        bCompliant = possibleValue.bCompliant;

        dependencyList.clear();

        // Each entry goes through the Dependency copy constructor, so the two lists hold different
        // Dependency objects.
        for (int index = 0; index < possibleValue.dependencyList.size(); index++) {
            dependencyList.add(new Dependency(possibleValue.dependencyList.get(index)));
        }
    }

    /**
     * Instantiates a new possible value.
     *
     * @param node
     *            the node
     * @param sIpName
     *            the s ip name
     * @param sDOxyLibPath
     *            the s D ox y lib path
     */
    public PossibleValue(final Node node, final String sIpName, final String sDOxyLibPath) {
        // The value is compliant only if the node is an element and processing leaves sValue
        // non-empty. Any other node type is non-compliant.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            processDOxygenNode(node);
            if (sValue.isEmpty()) {
                bCompliant = false;
            }
        } else {
            bCompliant = false;
        }
    }

    /**
     * Instantiates a new possible value.
     *
     * @param node
     *            the node
     */
    public PossibleValue(final Node node) {

        // The node must be an element, because DOM getAttributes returns null for other node
        // types.
        NamedNodeMap nodeMap = node.getAttributes();

        if (nodeMap.getNamedItem("Value") != null) {
            sValue = nodeMap.getNamedItem("Value").getNodeValue();
        }

        // Without a non-empty Value, the Comment, the Semaphore and the child dependencies are all
        // ignored, and the value is marked non-compliant.
        if (!sValue.isEmpty()) {
            if (nodeMap.getNamedItem("Comment") != null) {
                sComment = nodeMap.getNamedItem("Comment").getNodeValue();
            }

            if (nodeMap.getNamedItem("Semaphore") != null) {
                sSemaphore = nodeMap.getNamedItem("Semaphore").getNodeValue();
            }

            NodeList subNodeList = node.getChildNodes();
            for (int count = 0; count < subNodeList.getLength(); count++) {
                Node subNode = subNodeList.item(count);
                String subNodeName = subNode.getNodeName();
                // Only direct children named Dependency are read. Dependencies that are not
                // compliant are dropped without notice.
                if (subNodeName.equals("Dependency")) {
                    final Dependency dependency = new Dependency(subNode);
                    if (dependency.isCompliant()) {
                        dependencyList.add(dependency);
                    }
                }
            }
        } else {
            bCompliant = false;
        }
    }

    /**
     * Checks if is compliant.
     *
     * @return true, if is compliant
     */
    public boolean isCompliant() {
        return bCompliant;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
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
        final PossibleValue other = (PossibleValue) obj;

        if (!sValue.equals(other.sValue)) {
            return false;
        }
        if (!sComment.equals(other.sComment)) {
            return false;
        }
        if (!sSemaphore.equals(other.sSemaphore)) {
            return false;
        }
        if (bCompliant != other.bCompliant) {
            return false;
        }
        if (!Objects.equals(iFlag, other.iFlag)) {
            return false;
        }

        // Dependencies are compared without regard to order: each own entry must equal some entry
        // of the other list. Duplicates are not counted, so [a, a, b] equals [a, b, b].
        if (dependencyList.size() != other.dependencyList.size()) {
            return false;
        } else {
            // Check if object is in the list

            int size = dependencyList.size();

            for (int i = 0; i < size; i++) {
                final Dependency ownDependency = dependencyList.get(i);

                // Both lists have the same size here, so j stays within the other list.
                for (int j = 0; j < size; j++) {
                    bEqual = ownDependency.equals(other.dependencyList.get(j));
                    if (bEqual) {
                        break;
                    }
                }

                if (!bEqual) {
                    return false;
                }
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int iPrime = 31;
        int iResult = 1;
        // The HashSet makes the hash independent of order and duplicates, matching equals. 1231
        // and 1237 are the values Boolean.hashCode uses for true and false.
        iResult = iPrime * iResult
                + ((dependencyList == null) ? 0 : new HashSet<>(dependencyList).hashCode());
        iResult = iPrime * iResult + (bCompliant ? 1231 : 1237);
        iResult = iPrime * iResult + ((iFlag == null) ? 0 : iFlag.hashCode());
        iResult = iPrime * iResult + ((sComment == null) ? 0 : sComment.hashCode());
        iResult = iPrime * iResult + ((sSemaphore == null) ? 0 : sSemaphore.hashCode());
        iResult = iPrime * iResult + ((sValue == null) ? 0 : sValue.hashCode());
        return iResult;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return sValue;
    }

    /**
     * Sets the semaphore.
     *
     * @param sSemaphore
     *            the new semaphore
     */
    public void setSemaphore(final String sSemaphore) {
        this.sSemaphore = sSemaphore;
    }

    /**
     * Gets the semaphore.
     *
     * @return the semaphore
     */
    public String getSemaphore() {
        return sSemaphore;
    }

    /**
     * Sets the comment.
     *
     * @param sComment
     *            the new comment
     */
    public void setComment(final String sComment) {
        this.sComment = sComment;
    }

    /**
     * Gets the comment.
     *
     * @return the comment
     */
    public String getComment() {
        return sComment;
    }

    /**
     * Size of dependency list.
     *
     * @return the int
     */
    public int sizeOfDependencyList() {
        return dependencyList.size();
    }

    /**
     * Adds the dependency.
     *
     * @param dependency
     *            the dependency
     * @return true, if successful
     */
    public boolean addDependency(final Dependency dependency) {
        // A new Dependency built from the argument is stored. The indexed overload below stores
        // the argument itself.
        return dependencyList.add(new Dependency(dependency));
    }

    /**
     * Adds the dependency.
     *
     * @param index
     *            the index
     * @param dependency
     *            the dependency
     * @return true, if successful
     */
    public boolean addDependency(final int index, final Dependency dependency) {
        boolean result = false;
        // index may equal size, which appends. An out-of-range index returns false instead of
        // throwing.
        if (index >= 0 && index <= dependencyList.size()) {
            dependencyList.add(index, dependency);
            result = true;
        }

        return result;
    }

    /**
     * Gets the dependency.
     *
     * @param index
     *            the index
     * @return the dependency
     * @throws Exception
     *             the exception
     */
    public Dependency getDependency(final int index)
            throws Exception {
        // An out-of-range index raises a checked Exception rather than IndexOutOfBoundsException.
        if (index >= 0 && index < dependencyList.size()) {
            return dependencyList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }

    /**
     * Removes the dependency.
     *
     * @param index
     *            the index
     * @return true, if successful
     */
    public boolean removeDependency(final int index) {
        boolean result = false;
        if (index >= 0 && index < dependencyList.size()) {
            dependencyList.remove(index);
            result = true;
        }
        return result;
    }

    /**
     * Sets the flag.
     *
     * @param iFlag
     *            the new flag
     */
    public void setFlag(final Integer iFlag) {
        this.iFlag = iFlag;
    }

    /**
     * Gets the flag.
     *
     * @return the flag
     */
    public Integer getFlag() {
        return iFlag;
    }

    /**
     * Adds the node.
     *
     * @param document
     *            the document
     * @return the node
     */
    public Node addNode(Document document) {
        Element elementNode = document.createElement("PossibleValue");

        // Value and Comment are always written, even when empty. Semaphore is written only when
        // non-empty, and the Node constructor then defaults it to empty.
        elementNode.setAttribute("Value", sValue);
        elementNode.setAttribute("Comment", sComment);
        if (!sSemaphore.isEmpty()) {
            elementNode.setAttribute("Semaphore", sSemaphore);
        }

        // Dependencies are written in list order.
        if (!dependencyList.isEmpty()) {
            for (int index = 0; index < dependencyList.size(); index++) {
                Node subNode;
                subNode = dependencyList.get(index).addNode(document);
                elementNode.appendChild(subNode);
            }
        }

        return elementNode;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String s = "";

        s += " m_sValue : " + sValue;
        s += " m_sComment : " + sComment;

        return s;
    }

    /**
     * Dump.
     */
    public void dump() {
        log.info(toString());

        log.info("m_sValue : " + sValue);
        log.info("m_sComment : " + sComment);
    }

    /**
     * Process D oxygen node.
     *
     * @param node
     *            the node
     */
    private void processDOxygenNode(Node node) {
        // Nothing to do.
    }
}
