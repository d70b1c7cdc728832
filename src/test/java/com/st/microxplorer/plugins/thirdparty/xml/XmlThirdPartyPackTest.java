/*
 * Exercises a third-party pack of the plug-in database in three ways: device filtering through
 * accept, require and deny lists, on a fresh pack and on one written to an XML node and read back;
 * version range matching of a required pack; and how the populate value follows a series of status
 * changes. Every pack lives in a JUnit temporary folder.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import static com.st.microxplorer.plugins.thirdparty.PackManagerTestSupport.MCU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.ipmodeconfigmanager.xml.FilterDevice;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.xml.PackRequirement.PackRequirementStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of a pack of the database: the devices it supports and the transitions of its status.
 */
class XmlThirdPartyPackTest {

  /**
   * M4 is built from the shared MCU values, so its core is expected to match Cortex-M4 in the
   * tests below.
   */
  private static final Mcu M0 = mcu("STM32F030R8Tx", "STM32F0", "STM32F0x0", "ARM Cortex-M0");
  private static final Mcu M4 = mcu(MCU);
  private static final Mcu M7 = mcu("STM32F746NGHx", "STM32F7", "STM32F7x6", "ARM Cortex-M7");

  @TempDir
  File dbFolder;

  /**
   * The first three values go to Mcu in order and the fourth becomes its only core; fewer than
   * four values throws ArrayIndexOutOfBoundsException.
   */
  private static Mcu mcu(String... device) {
    return new Mcu(device[0], device[1], device[2], List.of(device[3]), false, false, new ArrayList<>());
  }

  /**
   * Each pack gets one SupportedDevice holding the three lists, so the cases below differ only in
   * those lists.
   */
  private XmlThirdPartyPack pack(List<FilterDevice> accept, List<FilterDevice> require, List<FilterDevice> deny) {
    XmlThirdPartyPack pack = new XmlThirdPartyPack("Acme", "Pack", "1.0.0", dbFolder);
    SupportedDevice devices = new SupportedDevice(pack.getFullName());
    devices.setAcceptList(accept);
    devices.setRequireList(require);
    devices.setDenyList(deny);
    pack.addSupportedDevice(devices);
    return pack;
  }

  /** @return the pack as the database reads it back once saved */
  private XmlThirdPartyPack saved(XmlThirdPartyPack pack) throws Exception {
    // Writes the pack into an empty DOM document and builds a new pack from that node, so a filter
    // lost on the way shows as a different verification result.
    return XmlThirdPartyPack.create(pack.addNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()),
        dbFolder);
  }

  @Test
  void theSupportedDevicesAcceptRequireAndDenyTheMcu() throws Exception {
    // M7 matches the second accept filter; M0 matches neither.
    XmlThirdPartyPack accepting = pack(List.of(new FilterDevice("Cortex-M4"), new FilterDevice("Cortex-M7")), List.of(),
        List.of());
    assertTrue(accepting.isVerified(M7));
    assertFalse(accepting.isVerified(M0));

    XmlThirdPartyPack requiring = pack(List.of(), List.of(new FilterDevice("Cortex-M4")), List.of());
    assertTrue(requiring.isVerified(M4));
    assertFalse(requiring.isVerified(M0));
    assertTrue(saved(requiring).isVerified(M4));
    assertFalse(saved(requiring).isVerified(M0));

    // The wildcard accepts every Cortex-M core, then the deny list removes M0 while M4 still
    // passes.
    XmlThirdPartyPack denying = pack(List.of(new FilterDevice("Cortex-M*")), List.of(), List.of(new FilterDevice("Cortex-M0")));
    assertTrue(denying.isVerified(M4));
    assertFalse(denying.isVerified(M0));
    assertTrue(saved(denying).isVerified(M4));
    assertFalse(saved(denying).isVerified(M0), "the deny filter is saved");

    // With all three lists empty, any MCU is expected to pass, here M0.
    assertTrue(pack(List.of(), List.of(), List.of()).isVerified(M0));
  }

  @Test
  void aRequiredPackIsMatchedByTheBoundsOfItsVersionRange() {
    // Both ends of the range are tried, so each bound counts as included; the version is the
    // assertion message.
    ThirdPartyModel model = new ThirdPartyModel(null, null);
    RequiredPack required = new RequiredPack("Acme", "Pack", "1.0.0", "2.0.0");
    for (String version : List.of("1.0.0", "2.0.0")) {
      required.updateMatchStatus(List.of(new ModelThirdPartyPack(new XmlThirdPartyPack("Acme", "Pack", version, dbFolder), model)));
      assertEquals(PackRequirementStatus.MATCHED, required.getStatus(), version);
    }
  }

  @Test
  void theStatusFollowsInstallUninstallAndInstallErrors() {
    XmlThirdPartyPack pack = new XmlThirdPartyPack("Acme", "Pack", "1.0.0", dbFolder);
    pack.setStatus(SoftwarePackStatus.DOWNLOADED);
    assertEquals("PackDownloaded", pack.getPopulate());
    assertTrue(pack.isPopulate());
    pack.setStatus(SoftwarePackStatus.NOT_DOWNLOADED);
    assertEquals("PackNotDownloaded", pack.getPopulate());
    assertFalse(pack.isPopulate());

    // a pack shipping its own CubeMX files
    pack.setStatus(SoftwarePackStatus.MUST_BE_DOWNLOADED);
    pack.setStatus(SoftwarePackStatus.DOWNLOADED);
    assertEquals("PackDownloadedWithIpMode", pack.getPopulate());
    pack.setStatus(SoftwarePackStatus.NOT_DOWNLOADED);
    assertEquals("PackMustBeDownloaded", pack.getPopulate());

    // an install error stays until an install finds valid CubeMX files
    pack.setStatus(SoftwarePackStatus.ERROR);
    pack.setStatus(SoftwarePackStatus.DOWNLOADED);
    assertEquals("PackDownloadedWithErrors", pack.getPopulate());
  }
}
