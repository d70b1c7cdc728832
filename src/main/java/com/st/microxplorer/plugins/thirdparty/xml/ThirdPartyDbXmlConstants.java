/*
 * Holds the fixed element names, attribute names and processor core strings used to read and write
 * the third party database XML, along with the schema version number of that on-disk format; the
 * class only carries constants and cannot be instantiated.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

/**
 * Static constants describing the xml structure of the third party database file.
 *
 */
public final class ThirdPartyDbXmlConstants {

  /** Root element of the ThirdPartyDb XML file */
  public static final String ELEMENT_PACKAGE_ROOT_CTE = "ThirdPartyMws";
  /** Current third party database schema version (correspond to the version associated to the on-disk xml file format) */
  public static final Integer THIRD_PARTY_DB_SCHEMA_VERSION_CTE = 4;
  public static final String THIRD_PARTY_DB_CTE = "thirdPartyDb";

  /** Third party pack subelements */
  public static final String ELEMENT_THIRD_PARTY_SOFTWARE_PACK_CTE = "ThirdPartySoftwarePack";
  /**
   * Element tag of a pack built into the tool itself; XmlIntegratedPack.create rejects any node
   * whose name differs from this value, and createRootNode uses it as the tag of the element it
   * creates.
   */
  public static final String ELEMENT_INTEGRATED_SOFTWARE_PACK_CTE = "IntegratedSoftwarePack";
  public static final String ELEMENT_PACK_DESCRIPTION_CTE = "PackDescription";
  /**
   * Container and child tag names differ only in the final letter; XML names are case-sensitive,
   * so both spellings must match the file exactly, as must the lowercase apis/api pair below.
   */
  public static final String ELEMENT_PACK_KEYWORDS_CTE = "KeyWords";
  public static final String ELEMENT_PACK_KEYWORD_CTE = "KeyWord";
  public static final String ELEMENT_PACK_APIS_CTE = "apis";
  public static final String ELEMENT_PACK_API_CTE = "api";
  public static final String ELEMENT_SUPPORTED_DEVICES_CTE = "SupportedDevices";
  public static final String ELEMENT_COMPONENTS_CTE = "Components";
  public static final String ELEMENT_OFFER_CTE = "Offer";
  public static final String ELEMENT_DEPENDENCY_CTE = "Dependency";
  /**
   * accept, require and deny are lowercase, unlike most element names here, and must keep that
   * exact spelling to match the file.
   */
  public static final String ELEMENT_ACCEPT_CTE = "accept";
  public static final String ELEMENT_REQUIRE_CTE = "require";
  public static final String ELEMENT_DENY_CTE = "deny";

  /** Attributes */
  public static final String ATTRIBUTE_NAME_CTE = "Name";
  /**
   * Vendor, Name and Version are read as mandatory by XmlIntegratedPack.create, which throws
   * MissingMandatoryAttributeException when one of them is absent.
   */
  public static final String ATTRIBUTE_VENDOR_CTE = "Vendor";
  public static final String ATTRIBUTE_VERSION_CTE = "Version";
  public static final String ATTRIBUTE_DEPRECATED_CTE = "Deprecated";
  public static final String ATTRIBUTE_REPLACEMENT_CTE = "Replacement";
  public static final String ATTRIBUTE_IP_CONFIG_CTE = "IpConfig";
  public static final String ATTRIBUTE_IP_MODE_CTE = "IpMode";
  public static final String ATTRIBUTE_POPULATE_CTE = "Populate";
  public static final String ATTRIBUTE_LICENSE_CTE = "License";
  public static final String ATTRIBUTE_MADE_FOR_STM32_CTE = "MadeForSTM32";
  public static final String ATTRIBUTE_LABEL_VERSION_CTE = "LabelVersion";
  public static final String ATTRIBUTE_COMPATIBILITY_FILE_CTE = "Compatibility";
  /**
   * Attribute names from id onward mix lowercase and a D prefix; attribute lookup by name is
   * case-sensitive, so each value must match the file character for character.
   */
  public static final String ATTRIBUTE_ID_CTE = "id";
  public static final String ATTRIBUTE_DFAMILY_CTE = "Dfamily";
  public static final String ATTRIBUTE_DSUBFAMILY_CTE = "DsubFamily";
  public static final String ATTRIBUTE_DVENDOR_CTE = "Dvendor";
  public static final String ATTRIBUTE_DNAME_CTE = "Dname";
  public static final String ATTRIBUTE_DCORE_CTE = "Dcore";

  /**
   * Processor core names are spelled with hyphen and plus sign as written; Cortex-M0 and
   * Cortex-M0+ are distinct strings, so only an exact comparison tells them apart.
   */
  public static final String PROCESSOR_CORE_SC000_CTE = "SC000";
  public static final String PROCESSOR_CORE_SC300_CTE = "SC300";
  public static final String PROCESSOR_CORE_CORTEX_M0_CTE = "Cortex-M0";
  public static final String PROCESSOR_CORE_CORTEX_M0_PLUS_CTE = "Cortex-M0+";
  public static final String PROCESSOR_CORE_CORTEX_M1_CTE = "Cortex-M1";
  public static final String PROCESSOR_CORE_CORTEX_M3_CTE = "Cortex-M3";
  public static final String PROCESSOR_CORE_CORTEX_M23_CTE = "Cortex-M23";
  public static final String PROCESSOR_CORE_CORTEX_M33_CTE = "Cortex-M33";
  public static final String PROCESSOR_CORE_CORTEX_M4_CTE = "Cortex-M4";
  public static final String PROCESSOR_CORE_CORTEX_M7_CTE = "Cortex-M7";
  public static final String PROCESSOR_CORE_CORTEX_R4_CTE = "Cortex-R4";
  public static final String PROCESSOR_CORE_CORTEX_R5_CTE = "Cortex-R5";
  public static final String PROCESSOR_CORE_CORTEX_A8_CTE = "Cortex-A8";
  public static final String PROCESSOR_CORE_CORTEX_A9_CTE = "Cortex-A9";
  public static final String PROCESSOR_CORE_CORTEX_A15_CTE = "Cortex-A15";

  /** Prevent instantiation of the class */
  private ThirdPartyDbXmlConstants() {
    // Throwing here, rather than leaving the body empty, also stops creation through reflection.
    throw new AssertionError();
  }
}
