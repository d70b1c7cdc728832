package com.st.ipmodeconfigmanager.xml;

import com.st.components.pdscmanager.xml.common.LibraryFile;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.ipmodeconfigmanager.util.MvcConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One entry of the Components element of the third party database: either a component offered by a pack
 * (Offer element) or one accept / require / deny test of a pdsc condition (Dependency element).
 */
public class FilterComponent
{
    /** Kinds of dependency term: on the device, on the toolchain, on a driver of the device, on the board */
    private static final String KIND_DEVICE = "device";
    private static final String KIND_IDE = "ide";
    private static final String KIND_DRIVER = "driver";
    private static final String KIND_BSP = "bsp";

    /** Cclass values of the terms on drivers of the device and on the board */
    private static final List<String> DRIVER_CLASSES = List.of("Device", "CMSIS Driver");
    private static final List<String> BSP_CLASSES = List.of("Board", "Board Support", "Board Extension",
            "Extension Board", "Board Component", "Board Part");

    private static final String ELEMENT_COMPONENT_DOC = "ComponentDoc";
    private static final String ELEMENT_RTE_COMPONENT = "RteComponent";

    /** Last id given, the ids are unique and increasing */
    private static final AtomicLong LAST_ID = new AtomicLong();

    /**
     * 0 means no id. isCompliant relies on it and no generated id is 0.
     */
    private long id = 0;
    /** Full name of the pack that holds this entry (not saved) */
    private String name = "";
    private String cClass = "";
    private String cGroup = "";
    private String cSub = "";
    private String cVariant = "";
    private String cVendor = "";
    private String cVersion = "";
    private String cBundle = "";
    private String cApiVersion = "";
    private String api = "";
    private boolean defaultVariant = false;
    private String dCore = "";
    private String dName = "";
    private String dFamily = "";
    private String dVendor = "";
    private String dFpu = "";
    private String dEndian = "";
    /** Kind of a dependency term, "" for a component term or an offer */
    private String kind = "";
    private String driverMatching = "";
    private String condition = "";
    private String description = "";
    private String doc = "";
    private List<String> componentsDoc = new ArrayList<>();
    private List<String> rteComponents = new ArrayList<>();
    private int maxInstances = 1;
    private String cmpDependencies = "";
    private String matchingCmp = "";
    private String internalMatchingCmp = "";
    private String externalMatchingCmp = "";

    /**
     * Empty entry, id 0
     */
    public FilterComponent()
    {
    }

    /**
     * Offer of a pdsc component, with a new id
     * @param component the pdsc component
     */
    public FilterComponent(final Component component)
    {
        // Ids only come from uniqueCurrentTimeMS, so within one JVM no two entries made here share
        // an id.
        id = uniqueCurrentTimeMS();
        cClass = component.getCClass();
        cGroup = component.getCGroup();
        cSub = component.getCSub();
        cVariant = component.getCVariant();
        cVendor = component.getCVendor();
        cVersion = component.getCVersion();
        cBundle = component.getCBundle();
        cApiVersion = component.getCApiVersion();
        // api is set only for a component with an API version, e.g. Cclass "CMSIS" and Cgroup
        // "RTOS" give "CMSIS:RTOS".
        if (!cApiVersion.isEmpty())
        {
            api = cClass + ":" + cGroup;
        }
        defaultVariant = component.isDefaultVariant();
        condition = component.getCondition();
        description = component.getDescription();
        doc = component.getDoc();
        for (LibraryFile file : component.getFilesList())
        {
            // Only files of category "doc" are kept, by their name as written in the pdsc.
            if (file.getCategory().equals("doc"))
            {
                componentsDoc.add(file.getName());
            }
        }
        rteComponents.addAll(component.getRteComponentsH());
        maxInstances = component.getMaxInstances();
    }

    /**
     * Dependency term made of one test of a pdsc condition, with a new id
     * @param conditionId id of the condition holding the test
     * @param test the accept, require or deny test
     */
    public FilterComponent(final String conditionId, final Test test)
    {
        id = uniqueCurrentTimeMS();
        condition = conditionId;
        cClass = value(test, "Cclass");
        cGroup = value(test, "Cgroup");
        cSub = value(test, "Csub");
        cVariant = value(test, "Cvariant");
        cVendor = value(test, "Cvendor");
        cVersion = value(test, "Cversion");
        cBundle = value(test, "Cbundle");
        cApiVersion = value(test, "Capiversion");
        dCore = value(test, "Dcore");
        dName = value(test, "Dname");
        dFamily = value(test, "Dfamily");
        dVendor = value(test, "Dvendor");
        dFpu = value(test, "Dfpu");
        dEndian = value(test, "Dendian");

        boolean onDevice = false;
        boolean onToolchain = false;
        for (String attribute : test.getAttributeList())
        {
            // P attributes count as device attributes, so a test with only Pname is a device term.
            onDevice |= attribute.startsWith("D") || attribute.startsWith("P");
            onToolchain |= attribute.startsWith("T");
        }
        // Order matters: a test with a T attribute is ide even when it also has D attributes, and
        // a device test is never bsp or driver whatever its Cclass.
        if (onToolchain)
        {
            kind = KIND_IDE;
        }
        else if (onDevice)
        {
            kind = KIND_DEVICE;
        }
        else if (BSP_CLASSES.contains(cClass) || (cClass.equals("CMSIS") && cGroup.equals("CORE")))
        {
            // provided with the board or the device project
            kind = KIND_BSP;
        }
        else if (DRIVER_CLASSES.contains(cClass))
        {
            kind = KIND_DRIVER;
            // e.g. Cgroup "USART", Csub "" gives "USART", and Cgroup "GPIO", Csub "Ex" gives "GPIO
            // Ex".
            driverMatching = cSub.isEmpty() ? cGroup : cGroup + " " + cSub;
        }
    }

    /**
     * Read an Offer or Dependency element
     * @param node the element
     */
    public FilterComponent(final Node node)
    {
        NamedNodeMap attributes = node.getAttributes();
        String sId = attribute(attributes, "id");
        if (!sId.isEmpty())
        {
            // A non-numeric id throws NumberFormatException, and a missing one leaves id 0.
            id = Long.parseLong(sId);
        }
        cClass = attribute(attributes, "Cclass");
        cGroup = attribute(attributes, "Cgroup");
        cSub = attribute(attributes, "Csub");
        cVariant = attribute(attributes, "Cvariant");
        cVendor = attribute(attributes, "Cvendor");
        cVersion = attribute(attributes, "Cversion");
        cBundle = attribute(attributes, "Cbundle");
        cApiVersion = attribute(attributes, "Capiversion");
        api = attribute(attributes, "api");
        // Missing, or any value other than "true" ignoring case, reads as false.
        defaultVariant = Boolean.parseBoolean(attribute(attributes, "isDefaultVariant"));
        dCore = attribute(attributes, "Dcore");
        dName = attribute(attributes, "Dname");
        dFamily = attribute(attributes, "Dfamily");
        dVendor = attribute(attributes, "Dvendor");
        dFpu = attribute(attributes, "Dfpu");
        dEndian = attribute(attributes, "Dendian");
        kind = attribute(attributes, "kind");
        driverMatching = attribute(attributes, "DriverMatching");
        condition = attribute(attributes, "condition");
        description = attribute(attributes, "description");
        doc = attribute(attributes, "doc");
        String sMaxInstances = attribute(attributes, "maxInstances");
        if (!sMaxInstances.isEmpty())
        {
            // A missing maxInstances keeps 1, matching addNode, which writes it only when not 1.
            maxInstances = Integer.parseInt(sMaxInstances);
        }
        cmpDependencies = attribute(attributes, "CmpDependencies");
        matchingCmp = attribute(attributes, "MatchingCmp");
        internalMatchingCmp = attribute(attributes, "InternalMatchingCmp");
        externalMatchingCmp = attribute(attributes, "ExternalMatchingCmp");

        // Only direct children are read. Text and other nodes fail both name checks.
        NodeList subNodes = node.getChildNodes();
        for (int index = 0; index < subNodes.getLength(); index++)
        {
            Node subNode = subNodes.item(index);
            if (subNode.getNodeName().equals(ELEMENT_COMPONENT_DOC))
            {
                componentsDoc.add(subNode.getTextContent());
            }
            else if (subNode.getNodeName().equals(ELEMENT_RTE_COMPONENT))
            {
                rteComponents.add(subNode.getTextContent());
            }
        }
    }

    /**
     * Write this entry
     * @param document the document
     * @param tagName "Offer" or "Dependency"
     * @return the element
     */
    public Node addNode(final Document document, final String tagName)
    {
        Element element = document.createElement(tagName);
        // id is always written, even 0. The other attributes are written only when not empty, and
        // the Node constructor reads a missing one back as "".
        element.setAttribute("id", Long.toString(id));
        setAttribute(element, "Cclass", cClass);
        setAttribute(element, "Cgroup", cGroup);
        setAttribute(element, "Csub", cSub);
        setAttribute(element, "Cvariant", cVariant);
        setAttribute(element, "Cvendor", cVendor);
        setAttribute(element, "Cversion", cVersion);
        setAttribute(element, "Cbundle", cBundle);
        setAttribute(element, "Capiversion", cApiVersion);
        setAttribute(element, "api", api);
        if (defaultVariant)
        {
            element.setAttribute("isDefaultVariant", "true");
        }
        setAttribute(element, "Dcore", dCore);
        setAttribute(element, "Dname", dName);
        setAttribute(element, "Dfamily", dFamily);
        setAttribute(element, "Dvendor", dVendor);
        setAttribute(element, "Dfpu", dFpu);
        setAttribute(element, "Dendian", dEndian);
        setAttribute(element, "kind", kind);
        setAttribute(element, "DriverMatching", driverMatching);
        setAttribute(element, "condition", condition);
        setAttribute(element, "description", description);
        setAttribute(element, "doc", doc);
        if (maxInstances != 1)
        {
            element.setAttribute("maxInstances", Integer.toString(maxInstances));
        }
        setAttribute(element, "CmpDependencies", cmpDependencies);
        setAttribute(element, "MatchingCmp", matchingCmp);
        setAttribute(element, "InternalMatchingCmp", internalMatchingCmp);
        setAttribute(element, "ExternalMatchingCmp", externalMatchingCmp);
        for (String componentDoc : componentsDoc)
        {
            Element subElement = document.createElement(ELEMENT_COMPONENT_DOC);
            subElement.setTextContent(componentDoc);
            element.appendChild(subElement);
        }
        for (String rteComponent : rteComponents)
        {
            Element subElement = document.createElement(ELEMENT_RTE_COMPONENT);
            subElement.setTextContent(rteComponent);
            element.appendChild(subElement);
        }
        return element;
    }

    /**
     * @return a new id: the current time in ms, or the last id given plus one if that is not after it
     */
    public static long uniqueCurrentTimeMS()
    {
        long now = System.currentTimeMillis();
        while (true)
        {
            long last = LAST_ID.get();
            // The compare-and-set loop makes ids strictly increasing across threads. Two calls in
            // the same millisecond 1000 give 1000 then 1001, and a third at 1001 gives 1002. Ids
            // run ahead of the clock when calls come faster than one per millisecond.
            long next = (now > last) ? now : last + 1;
            if (LAST_ID.compareAndSet(last, next))
            {
                return next;
            }
        }
    }

    /**
     * Tell whether this dependency term is met by an offered component:
     * the C attributes of the term that are not empty are those of the offer (Cversion and Capiversion
     * as minimum versions or min:max ranges). Terms on the device or the toolchain are met by no offer.
     * @param offer the offered component
     * @param conditionType 0 accept, 1 require, 2 deny
     * @return true if the offer meets the term
     */
    public boolean isMatching(final FilterComponent offer, final int conditionType)
    {
        // conditionType only has its range checked. Accept, require and deny terms match the same
        // way, and any negation is left to the caller.
        if (conditionType < 0 || conditionType > 2 || isDevice())
        {
            return false;
        }
        // An empty attribute in the term matches anything, and a non-empty one must be equal, case
        // included.
        return matches(cClass, offer.cClass) && matches(cGroup, offer.cGroup) && matches(cSub, offer.cSub)
                && matches(cVariant, offer.cVariant) && matches(cVendor, offer.cVendor)
                && matches(cBundle, offer.cBundle) && versionMatches(cVersion, offer.cVersion)
                && versionMatches(cApiVersion, offer.cApiVersion);
    }

    private static boolean matches(final String expected, final String value)
    {
        return expected.isEmpty() || expected.equals(value);
    }

    private static boolean versionMatches(final String range, final String version)
    {
        if (range.isEmpty())
        {
            return true;
        }
        // The limit -1 keeps a trailing empty part: "1.2" is a minimum only, "1.2:" has an empty
        // maximum (no upper bound), and "1.2:2.0" allows 1.2 to 2.0 inclusive.
        String[] bounds = range.split(":", -1);
        // An offer with an empty version fails any non-empty minimum, because "" sorts before any
        // other part.
        if (compareVersions(version, bounds[0]) < 0)
        {
            return false;
        }
        return bounds.length < 2 || bounds[1].isEmpty() || compareVersions(version, bounds[1]) <= 0;
    }

    private static int compareVersions(final String version1, final String version2)
    {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // Missing parts count as "0", so "1.2" equals "1.2.0".
        for (int index = 0; index < Math.max(parts1.length, parts2.length); index++)
        {
            String part1 = (index < parts1.length) ? parts1[index] : "0";
            String part2 = (index < parts2.length) ? parts2[index] : "0";
            int result;
            if (part1.matches("\\d+") && part2.matches("\\d+"))
            {
                // Numeric parts compare as numbers, so "1.10" is after "1.9". A part of more than
                // 18 digits can overflow long and throw NumberFormatException.
                result = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
            }
            else
            {
                // A part that is not all digits compares as a string, case-sensitively.
                result = part1.compareTo(part2);
            }
            if (result != 0)
            {
                return result;
            }
        }
        return 0;
    }

    private static String value(final Test test, final String name)
    {
        String value = test.getValue(name);
        return (value == null) ? "" : value;
    }

    private static String attribute(final NamedNodeMap attributes, final String name)
    {
        Node attribute = attributes.getNamedItem(name);
        return (attribute == null) ? "" : attribute.getNodeValue();
    }

    private static void setAttribute(final Element element, final String name, final String value)
    {
        if (!value.isEmpty())
        {
            element.setAttribute(name, value);
        }
    }

    private static String addId(final String idList, final long newId)
    {
        String sId = Long.toString(newId);
        if (idList.isEmpty())
        {
            return sId;
        }
        // split takes the separator as a regular expression. The list keeps each id once, in the
        // order added.
        for (String existing : idList.split(MvcConstants.MATCHING_CMP_SEPARATOR))
        {
            if (existing.equals(sId))
            {
                return idList;
            }
        }
        return idList + MvcConstants.MATCHING_CMP_SEPARATOR + sId;
    }

    /**
     * @return true if the entry has an id
     */
    public boolean isCompliant()
    {
        return id != 0;
    }

    public long getId()
    {
        return id;
    }

    /**
     * @return full name of the pack holding this entry
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name full name of the pack holding this entry
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    public String getCclass()
    {
        return cClass;
    }

    public String getCgroup()
    {
        return cGroup;
    }

    public String getCsub()
    {
        return cSub;
    }

    public String getCvariantType()
    {
        return cVariant;
    }

    public String getCvendor()
    {
        return cVendor;
    }

    public String getCversion()
    {
        return cVersion;
    }

    public String getCbundle()
    {
        return cBundle;
    }

    public String getCapiversion()
    {
        return cApiVersion;
    }

    public String getApi()
    {
        return api;
    }

    public boolean isDefaultVariant()
    {
        return defaultVariant;
    }

    /**
     * @return id of the pdsc condition of the offer, or of the condition holding the term
     */
    public String getCondition()
    {
        return condition;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDoc()
    {
        return doc;
    }

    /**
     * @return the documentation files of the component, relative to the pack folder
     */
    public List<String> getComponentsDoc()
    {
        return componentsDoc;
    }

    public int getMaxInstances()
    {
        return maxInstances;
    }

    /**
     * @return the lines the component adds to RTE_Components.h
     */
    public Collection<String> getRteComponents()
    {
        return rteComponents;
    }

    /**
     * @return dependency expression of the offer, e.g. "((AND 11 12) (OR 13 14) (NOT 15))", "" if none
     */
    public String getCmpDependencies()
    {
        return cmpDependencies;
    }

    /**
     * @param cmpDependencies dependency expression of the offer
     */
    public void setCmpDependencies(final String cmpDependencies)
    {
        this.cmpDependencies = cmpDependencies;
    }

    /**
     * @return true for a term on the device or on the toolchain
     */
    public boolean isDevice()
    {
        // Also true for toolchain terms, so isMatching rejects both kinds.
        return kind.equals(KIND_DEVICE) || kind.equals(KIND_IDE);
    }

    /**
     * @return true for a term on the toolchain
     */
    public boolean isIDE()
    {
        return kind.equals(KIND_IDE);
    }

    /**
     * @return true for a term on a driver of the device
     */
    public boolean isDriver()
    {
        return kind.equals(KIND_DRIVER);
    }

    /**
     * @return true for a term on the board
     */
    public boolean isBsp()
    {
        return kind.equals(KIND_BSP);
    }

    /**
     * @return the driver of the device that meets a driver term
     */
    public String getDriverMatching()
    {
        return driverMatching;
    }

    public String getCore()
    {
        return dCore;
    }

    public String getDName()
    {
        return dName;
    }

    public String getFamily()
    {
        return dFamily;
    }

    public String getVendor()
    {
        return dVendor;
    }

    public String getFpu()
    {
        return dFpu;
    }

    public String getEndian()
    {
        return dEndian;
    }

    /**
     * @return ids of the offers that meet this term, comma-separated
     */
    public String getMatchingCmp()
    {
        return matchingCmp;
    }

    /**
     * @return ids of the offers of the same pack that meet this term, comma-separated
     */
    public String getInternalMatchingCmp()
    {
        return internalMatchingCmp;
    }

    /**
     * @return ids of the offers of other packs that meet this term, comma-separated
     */
    public String getExternalMatchingCmp()
    {
        return externalMatchingCmp;
    }

    public void addMatchingCmp(final long offerId)
    {
        matchingCmp = addId(matchingCmp, offerId);
    }

    public void addInternalMatchingCmp(final long offerId)
    {
        internalMatchingCmp = addId(internalMatchingCmp, offerId);
    }

    public void addExternalMatchingCmp(final long offerId)
    {
        externalMatchingCmp = addId(externalMatchingCmp, offerId);
    }

    /**
     * Forget the offers that meet this term
     */
    public void clearMatchingCmp()
    {
        matchingCmp = "";
        internalMatchingCmp = "";
        externalMatchingCmp = "";
    }
}
