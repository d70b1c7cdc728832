/*
 * Models a third-party software pack as a record that round-trips through XML. The constructor
 * builds the pack's mode and config file paths from a database folder. The static create method
 * reads a ThirdPartySoftwarePack node's attributes, then fills the label and sub-nodes, and
 * addNode writes the same attributes back onto a DOM element. Compatibility results, deprecation
 * data and labels are held in fields, while setStatus moves the inherited populate string through
 * download states that isPopulate reads.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.ipmodeconfigmanager.xml.FilterDevice;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlThirdPartyPack extends XmlPack {
  private static final Logger LOGGER = LogManager.getLogger(XmlThirdPartyPack.class);
  /**
   * Serialized as the "Compatibility" attribute and read back in create; it is separate from the
   * compatible flag that setCompatibility sets.
   */
  private boolean compatibilityFile = false;
  private String labelVersion = "";

  /**
   * Filled only when setCompatibility receives code 24, and otherwise left empty.
   */
  private String minVersion = "";
  private String maxVersion = "";
  private final String ipMode;
  private final String ipConfig;

  /**
   * An empty string means absent: isDeprecated and hasReplacement test only for emptiness.
   */
  private String deprecationDate = "";
  private String replacement = "";

  public XmlThirdPartyPack(String vendor, String name, String version, File dbFolder) {
    super(vendor, name, version);
    // Resolves to dbFolder/vendor/name/version. For example, vendor "A", name "B" and version
    // "1.0" give <db>/A/B/1.0/ with the mode file <fullName>_Modes.xml; fullName is read after
    // super() has run.
    File ipFolder = Paths.get(dbFolder.getAbsolutePath(), new String[]{vendor, name, version}).toFile();
    File ipModeFile = new File(ipFolder, fullName + "_Modes.xml");
    this.ipMode = ipModeFile.getAbsolutePath();
    File ipConfigFile = new File(ipFolder, fullName + "_Configs.xml");
    this.ipConfig = ipConfigFile.getAbsolutePath();
  }

  public void setCompatibility(List<Object> compatibility) {
    // The first element must be an Integer. An empty list throws IndexOutOfBoundsException and
    // another type throws ClassCastException.
    int retCode = (Integer)compatibility.get(0);
    int size = compatibility.size();
    switch (retCode) {
      // Codes 10 and 23 mark the pack compatible and code 24 marks it incompatible; any other code
      // leaves compatible as it was.
      case 10: 
      case 23: 
        compatible = true;
        break;
      case 24: 
        compatible = false;
        // A size of 2 sets only the minimum and a size of 3 sets both bounds; any other size keeps
        // the earlier bound values.
        if (size == 2) {
          minVersion = (String)compatibility.get(1);
        } else if (size == 3) {
          minVersion = (String)compatibility.get(1);
          maxVersion = (String)compatibility.get(2);
        } 
        break;
      default: 
        break;
    }
    if (LOGGER.isDebugEnabled())
      LOGGER.debug(String.format("set compatibility for %s: %d ==> %s", new Object[] { getFullName(), Integer.valueOf(retCode), Boolean.valueOf(compatible) }));
  }

  public String getMinVersion() {
    return this.minVersion;
  }

  public String getMaxVersion() {
    return this.maxVersion;
  }

  @Override
  public String getDeprecationDate() {
    return this.deprecationDate;
  }

  @Override
  public boolean isDeprecated() {
    return !this.deprecationDate.isEmpty();
  }

  @Override
  public String getReplacement() {
    return this.replacement;
  }

  @Override
  public boolean hasReplacement() {
    return !this.replacement.isEmpty();
  }

  @Override
  public String getIpMode() {
    return this.ipMode;
  }

  @Override
  public String getIpConfig() {
    return this.ipConfig;
  }

  public List<String> getSupportedCores() {
    List<String> cores = new ArrayList<>();
    // Gathers distinct non-empty core names across the accept lists of all devices, in first-seen
    // order, using contains on the list to drop repeats.
    for (SupportedDevice device : devices) {
      if (!device.getAcceptList().isEmpty()) {
        List<FilterDevice> filterDevices = device.getAcceptList();
        for (FilterDevice filterDevice : filterDevices) {
          if (!filterDevice.getCore().isEmpty()) {
            String core = filterDevice.getCore();
            if (!cores.contains(core))
              cores.add(core); 
          } 
        } 
      } 
    } 
    return cores;
  }

  public boolean hasLabelMadeForSTM32() {
    // Exact, case-sensitive match, so "True" or "yes" counts as not labeled.
    return this.label.equals("true");
  }

  public String getLabelVersion() {
    return this.labelVersion;
  }

  public void setLabelVersion(String labelVersion) {
    this.labelVersion = labelVersion;
  }

  @Override
  public void setDeprecationDate(String date) {
    this.deprecationDate = date;
  }

  @Override
  public void setReplacement(String replacement) {
    this.replacement = replacement;
  }

  public boolean isPopulate() {
    boolean bRet = false;
    // Either downloaded state counts, compared without regard to case; "PackDownloadedWithErrors"
    // does not count.
    if (this.populate.equalsIgnoreCase("PackDownloaded") || this.populate.equalsIgnoreCase("PackDownloadedWithIpMode"))
      bRet = true; 
    return bRet;
  }

  @Override
  public Element addNode(Document document) {
    Element nodeElement = super.addNode(document);
    nodeElement.setAttribute("IpMode", this.ipMode);
    nodeElement.setAttribute("IpConfig", this.ipConfig);
    // Replacement is written only together with Deprecated, so a replacement without a deprecation
    // date is not serialized.
    if (!this.deprecationDate.isEmpty()) {
      nodeElement.setAttribute("Deprecated", this.deprecationDate);
      if (!this.replacement.isEmpty())
        nodeElement.setAttribute("Replacement", this.replacement);
    } 
    // Written as "true" or "false", which create parses back through its Boolean default.
    nodeElement.setAttribute("Compatibility", String.valueOf(this.compatibilityFile));
    nodeElement.setAttribute("MadeForSTM32", this.label);
    nodeElement.setAttribute("LabelVersion", this.labelVersion);
    return nodeElement;
  }

  public boolean isSame(XmlPack swPack) {
    boolean bRet = false;
    // Compares vendor, name and version ignoring case, unlike match, which is case-sensitive.
    if (this.vendor.equalsIgnoreCase(swPack.getVendor()) && this.name
      .equalsIgnoreCase(swPack.getName()) && this.version
      .equalsIgnoreCase(swPack.getVersion()))
      bRet = true; 
    return bRet;
  }

  @Override
  public void setStatus(SoftwarePackStatus populate) {
    // Once the status is "PackDownloadedWithErrors", only DOWNLOADED_WITH_IPMODE_IPCONFIG can
    // change it, and every other status is ignored.
    if (!"PackDownloadedWithErrors".equals(this.populate) || populate == SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG)
      switch (populate) {
        case DOWNLOADED:
          // DOWNLOADED that follows PackMustBeDownloaded becomes PackDownloadedWithIpMode rather
          // than the plain downloaded state.
          if (this.populate.contentEquals("PackMustBeDownloaded")) {
            this.populate = "PackDownloadedWithIpMode";
            break;
          } 
          this.populate = "PackDownloaded";
          break;
        case DOWNLOADED_WITH_IPMODE_IPCONFIG:
          this.populate = "PackDownloadedWithIpMode";
          break;
        case MUST_BE_DOWNLOADED:
          this.populate = "PackMustBeDownloaded";
          break;
        case NOT_DOWNLOADED:
          // Reverses that step: PackDownloadedWithIpMode followed by NOT_DOWNLOADED becomes
          // PackMustBeDownloaded, so the pack is still flagged for download.
          if (this.populate.contentEquals("PackDownloadedWithIpMode")) {
            this.populate = "PackMustBeDownloaded";
            break;
          } 
          this.populate = "PackNotDownloaded";
          break;
        case ERROR:
          this.populate = "PackDownloadedWithErrors";
          break;
        default:
          this.populate = "PackNotDownloaded";
          break;
      }  
  }

  @Override
  public void setCompatibilityFile(boolean newStatus) {
    this.compatibilityFile = newStatus;
  }

  @Override
  public boolean hasCompatibilityFile() {
    return this.compatibilityFile;
  }

  public List<String> getOfferedClassList() {
    List<String> cClassList = new ArrayList<>();
    // Collects distinct Cclass values offered by all components, in first-seen order.
    for (Components component : components) {
      List<FilterComponent> filterComponents = component.getOfferComponents();
      for (FilterComponent filterComponent : filterComponents) {
        String cClass = filterComponent.getCclass();
        if (!cClassList.contains(cClass))
          cClassList.add(cClass); 
      } 
    } 
    return cClassList;
  }

  /**
   * Exact, case-sensitive comparison of all three identifiers.
   */
  public boolean match(String vendor, String name, String version) {
    return (getVendor().contentEquals(vendor) && 
      getName().contentEquals(name) && 
      getVersion().contentEquals(version));
  }

  @Override
  protected Element createRootNode(Document document) {
    // The element name matches the one create checks, so a node written by addNode can be read
    // back.
    return document.createElement("ThirdPartySoftwarePack");
  }

  public static XmlThirdPartyPack create(Node node, File dbFolder) throws XmlPack.MissingMandatoryAttributeException, XmlPack.WrongNodeNameException {
    if (node.getNodeName().equals("ThirdPartySoftwarePack")) {
      NamedNodeMap nodeMap = node.getAttributes();
      String vendor = getMandatoryValue(nodeMap, "Vendor", XmlPack.MissingMandatoryAttribute.VENDOR);
      String name = getMandatoryValue(nodeMap, "Name", XmlPack.MissingMandatoryAttribute.NAME);
      String version = getMandatoryValue(nodeMap, "Version", XmlPack.MissingMandatoryAttribute.VERSION);
      XmlThirdPartyPack pack = new XmlThirdPartyPack(vendor, name, version, dbFolder);
      // Each optional attribute keeps the constructor default when it is absent from the node.
      pack.deprecationDate = getValueIfPresent(nodeMap, "Deprecated", pack.deprecationDate);
      pack.replacement = getValueIfPresent(nodeMap, "Replacement", pack.replacement);
      pack.populate = getValueIfPresent(nodeMap, "Populate", pack.populate);
      pack.license = getValueIfPresent(nodeMap, "License", pack.license);
      // The default false is boxed so the generic getter returns a Boolean, which is then unboxed.
      pack.compatibilityFile = getValueIfPresent(nodeMap, "Compatibility", Boolean.valueOf(pack.compatibilityFile)).booleanValue();
      fillPackLabel(pack, nodeMap);
      // Label and sub-nodes are filled after the attributes, on the same pack instance.
      fillPackWithSubNodes(pack, node.getChildNodes());
      return pack;
    } 
    // A node of any other name is rejected rather than read partially.
    throw new XmlPack.WrongNodeNameException();
  }

  /**
   * LabelVersion is read only when MadeForSTM32 is present with a non-null value; otherwise label
   * and labelVersion keep their existing values.
   */
  private static void fillPackLabel(XmlThirdPartyPack pack, NamedNodeMap nodeMap) {
    Node labelNode = nodeMap.getNamedItem("MadeForSTM32");
    if (labelNode != null) {
      String newLabel = labelNode.getNodeValue();
      if (newLabel != null) {
        pack.label = newLabel;
        Node labelVersionNode = nodeMap.getNamedItem("LabelVersion");
        if (labelVersionNode != null) {
          String newLabelVersion = labelVersionNode.getNodeValue();
          if (newLabelVersion != null)
            pack.labelVersion = newLabelVersion; 
        } 
      } 
    } 
  }
}
