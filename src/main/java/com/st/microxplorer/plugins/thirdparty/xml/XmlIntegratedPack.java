/*
 * Represents a software pack that ships integrated with the tool and is described by an
 * IntegratedSoftwarePack element. create checks the node name, reads the mandatory Vendor, Name
 * and Version attributes and fills the pack from its child nodes. It then derives the accepted
 * middleware versions, either from a [version:...] tag in the description or from the pack
 * version. isVerified scans an Mcu's IPs for Middleware whose name and version match and stores
 * the hits in matchingIps. Status, deprecation, replacement, compatibility file and IP mode/config
 * are fixed values, and their setters do nothing.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlIntegratedPack extends XmlPack {

  private static final Logger LOGGER = LogManager.getLogger(XmlIntegratedPack.class);

  /**
   * The greedy group runs to the last closing bracket: "Lib [version:v1.0_Cube, v1.1_Cube]"
   * captures "v1.0_Cube, v1.1_Cube".
   */
  private static final Pattern IP_VERSION_IN_DESCRIPTION_PATTERN = Pattern.compile("\\[version:(.+)\\]");

  /**
   * Accepted IP versions; the list is only appended to and is checked with contains, so a repeated
   * entry does not change matching.
   */
  private final List<String> ipVersions = new ArrayList<>();
  /**
   * Result of the last isVerified call; it is reset at the start of each call and by clean.
   */
  private final List<Middleware> matchingIps = new ArrayList<>(2);

  public XmlIntegratedPack(String vendor, String name, String version) {
    super(vendor, name, version);
  }

  /**
   * Setters in this group discard their argument, so the getters return the same constant whatever
   * was parsed from the XML.
   */
  @Override
  public void setStatus(SoftwarePackStatus newStatus) {
    // Ignored for integrated packs
  }

  @Override
  public SoftwarePackStatus getStatus() {
    return SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG;
  }

  @Override
  public void setDeprecationDate(String newContent) {
    // Ignored for integrated packs
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public void setReplacement(String newContent) {
    // Ignored for integrated packs
  }

  @Override
  public boolean hasCompatibilityFile() {
    return false;
  }

  @Override
  public void setCompatibilityFile(boolean hasCompatibilityFile) {
    // Ignored for integrated packs
  }

  @Override
  public String getIpMode() {
    return "";
  }

  @Override
  public String getIpConfig() {
    return "";
  }

  @Override
  public boolean isCompatible() {
    return true;
  }

  @Override
  public String getDeprecationDate() {
    return "";
  }

  @Override
  public String getReplacement() {
    return "";
  }

  @Override
  public boolean hasReplacement() {
    return false;
  }

  @Override
  public void setPackDescription(String description) {
    super.setPackDescription(description);
    // Versions are derived again from the new text right after it is stored.
    buildMatchingIpVersions();
  }

  /**
   * Integrated pack is considered as verified if a middleware IP exists with same name and version (or within the list of possible
   * versions provided in the description)
   * @param mcu the project MCU informations
   * @return if the needed integrated m/w is available
   */
  @Override
  public boolean isVerified(Mcu mcu) {
    // Cleared first, so a null or IP-less MCU yields false instead of leftover matches.
    matchingIps.clear();
    if (mcu != null) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Search for IP matching integrated pack " + fullName + " / versions: " + ipVersions.toString());
      }

      String upperName = name.toUpperCase();

      // Try to find matching ip in current project
      List<IP> ipList = mcu.getListOfIP();
      if (ipList.isEmpty()) {
        LOGGER.warn("No IP in current MCU");
      } else {
        for (IP ip : ipList) {
          // The name comparison ignores case, but the version must equal a listed entry exactly:
          // an IP "freertos" with version "v10.0_Cube" matches a pack named FreeRTOS only if
          // ipVersions holds "v10.0_Cube".
          if ((ip instanceof Middleware) && ip.getName().toUpperCase().equals(upperName)
              && ipVersions.contains(ip.getVersion())) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("Found " + ip.getInstanceName());
            }
            matchingIps.add((Middleware) ip);
          }
        }
      }
    }

    return !matchingIps.isEmpty();
  }

  /**
   * Returns the live internal list, which the next isVerified or clean call empties.
   */
  public List<Middleware> getMatchingIps() {
    return matchingIps;
  }

  @Override
  public void clean() {
    super.clean();
    matchingIps.clear();
  }

  @Override
  protected Element createRootNode(Document document) {
    return document.createElement(ThirdPartyDbXmlConstants.ELEMENT_INTEGRATED_SOFTWARE_PACK_CTE);
  }

  private void buildMatchingIpVersions() {
    // isEmpty is called directly, so packDescription must be non-null here.
    if (!packDescription.isEmpty()) {
      Matcher m = IP_VERSION_IN_DESCRIPTION_PATTERN.matcher(packDescription);
      if (m.find()) {
        // Each comma-separated entry is trimmed: "[version: v2.0_Cube ,v2.1_Cube]" adds v2.0_Cube
        // and v2.1_Cube.
        for (String version : StringUtils.split(m.group(1), ',')) {
          ipVersions.add(version.trim());
        }
      }
    }

    // Fallback when no tag was found: pack version 1.4.0 gives v1.4.0_Cube.
    if (ipVersions.isEmpty()) {
      ipVersions.add("v" + this.version + "_Cube");
    }
  }

  public static XmlIntegratedPack create(Node node) throws MissingMandatoryAttributeException, WrongNodeNameException {
    if (!node.getNodeName().equals(ThirdPartyDbXmlConstants.ELEMENT_INTEGRATED_SOFTWARE_PACK_CTE)) {
      throw new WrongNodeNameException();
    }

    NamedNodeMap nodeMap = node.getAttributes();
    String vendor = getMandatoryValue(nodeMap, ThirdPartyDbXmlConstants.ATTRIBUTE_VENDOR_CTE,
        MissingMandatoryAttribute.VENDOR);
    String name = getMandatoryValue(nodeMap, ThirdPartyDbXmlConstants.ATTRIBUTE_NAME_CTE,
        MissingMandatoryAttribute.NAME);
    String version = getMandatoryValue(nodeMap, ThirdPartyDbXmlConstants.ATTRIBUTE_VERSION_CTE,
        MissingMandatoryAttribute.VERSION);
    XmlIntegratedPack pack = new XmlIntegratedPack(vendor, name, version);
    fillPackWithSubNodes(pack, node.getChildNodes());
    // Runs after the children are read, so a pack without a description still gets the fallback
    // version.
    pack.buildMatchingIpVersions();
    return pack;
  }
}
