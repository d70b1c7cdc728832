package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class PossibleValueHal.
 */
public class PossibleValueHal extends PossibleValue {

    /**
     * Instantiates a new possible value hal.
     *
     * @param sValue
     *            the value
     */
    public PossibleValueHal(final String sValue) {
        super(sValue);
    }

    /**
     * Instantiates a new possible value hal.
     *
     * @param sValue
     *            the value
     * @param sComment
     *            the comment
     */
    public PossibleValueHal(final String sValue, final String sComment) {
        super(sValue, sComment);
    }

    /**
     * Instantiates a new possible value hal.
     *
     * @param possibleValue
     *            the possible value
     */
    public PossibleValueHal(final PossibleValueHal possibleValue) {
        super(possibleValue);
    }

    /**
     * Instantiates a new possible value hal.
     *
     * @param node
     *            the node
     * @param sIpName
     *            the s ip name
     * @param sDOxyLibPath
     *            the s D ox y lib path
     */
    public PossibleValueHal(final Node node, final String sIpName,
            final String sDOxyLibPath) {
        // This constructor does not delegate, so the no-argument super constructor runs first and
        // fields start at empty strings with compliant true. The processDOxygenNode called here is
        // this class's own private method.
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
     * Instantiates a new possible value hal.
     *
     * @param node
     *            the node
     */
    public PossibleValueHal(final Node node) {
        super(node);
    }

    /**
     * Process D oxygen node.
     *
     * @param node
     *            the node
     */
    private void processDOxygenNode(final Node node) {
        // This is a pre-order walk over the whole subtree. A later matching element overwrites
        // sValue, so the last accepted name or declname in document order wins.
        setNameAndParameter(node);

        NodeList nodeList = node.getChildNodes();
        for (int count = 0; count < nodeList.getLength(); count++) {
            Node subNode = nodeList.item(count);
            processDOxygenNode(subNode);
        }
    }

    /**
     * Sets the name and parameter.
     *
     * @param node
     *            the new name and parameter
     */
    private void setNameAndParameter(final Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            String nodeName = node.getNodeName();
            Element element = (Element) node;
            // getTextContent joins the text of all descendants, not only direct text.
            String nodeTextContent = element.getTextContent();

            if (nodeName.equals("name") || nodeName.equals("declname")) {
                // Names starting with IS are skipped. The comment is derived only while it is
                // still empty, so the first derived comment is kept.
                if (!nodeTextContent.startsWith("IS")) {
                    sValue = nodeTextContent;
                    if (sComment.isEmpty()) {
                        sComment = RefParameter.makeComment(sValue);
                    }
                }
            }
            // Any non-empty para replaces the comment, even a derived one. The last non-empty para
            // in document order wins.
            if (nodeName.equals("para")) {
                if (!nodeTextContent.isEmpty()) {
                    sComment = nodeTextContent;
                }
            }
        }
    }
}
