package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class PossibleValueLl.
 */
public class PossibleValueLl extends PossibleValue {

    /**
     * Instantiates a new possible value ll.
     *
     * @param sValue
     *            the value
     */
    public PossibleValueLl(final String sValue) {
        super(sValue);
    }

    /**
     * Instantiates a new possible value ll.
     *
     * @param sValue
     *            the value
     * @param sComment
     *            the comment
     */
    public PossibleValueLl(final String sValue, final String sComment) {
        super(sValue, sComment);
    }

    /**
     * Instantiates a new possible value ll.
     *
     * @param possibleValue
     *            the possible value
     */
    public PossibleValueLl(final PossibleValueLl possibleValue) {
        super(possibleValue);
    }

    /**
     * Instantiates a new possible value ll.
     *
     * @param node
     *            the node
     * @param sIpName
     *            the s ip name
     * @param sDOxyLibPath
     *            the s D ox y lib path
     */
    public PossibleValueLl(final Node node, final String sIpName,
            final String sDOxyLibPath) {
        // This constructor does not delegate, so the no-argument super constructor sets the
        // defaults first. The element is compliant only if the walk finds an accepted ref.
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
     * Instantiates a new possible value ll.
     *
     * @param node
     *            the node
     */
    public PossibleValueLl(final Node node) {
        super(node);
    }

    /**
     * Process D oxygen node.
     *
     * @param node
     *            the node
     */
    private void processDOxygenNode(final Node node) {
        // This is a pre-order walk over the whole subtree. A later ref overwrites sValue, so the
        // last accepted ref in document order wins.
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
            String nodeTextContent = element.getTextContent();

            // Only ref elements are read, and there is no para handling. Once sComment is
            // non-empty it is never replaced, so it follows the first accepted ref rather than the
            // final value.
            if (nodeName.equals("ref")) {
                if (!nodeTextContent.startsWith("IS")) {
                    sValue = nodeTextContent;

                    if (sComment.isEmpty()) {
                        sComment = RefParameter.makeComment(sValue);
                    }
                }
            }
        }
    }
}
