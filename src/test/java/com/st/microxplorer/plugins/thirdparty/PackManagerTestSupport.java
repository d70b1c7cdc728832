package com.st.microxplorer.plugins.thirdparty;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the pack manager tests share: the sample packs, the project's MCU, the integrity check run to its end and the
 * pack database read back from its file.
 */
public final class PackManagerTestSupport {

  /** Name, family, sub-family and core of the project's MCU */
  public static final String[] MCU = {"STM32F407VGTx", "STM32F4", "STM32F407/417", "ARM Cortex-M4"};

  /**
   * The path is relative, so it resolves against the working directory. The tests must run from
   * the directory that holds stubs/sample.
   */
  private static final File SAMPLE = new File("stubs/sample");

  private PackManagerTestSupport() {
  }

  /**
   * Copies a pack of the samples.
   * @param sample "repository" or "available"
   * @param root folder receiving the pack
   * @param pack Vendor/Name/Version
   * @return the pack folder
   */
  static File copyPack(String sample, File root, String pack) throws IOException {
    File folder = new File(root, pack);
    FileUtils.copyDirectory(new File(new File(SAMPLE, sample), pack), folder);
    return folder;
  }

  /** Runs the integrity check as task 12 does and waits for its end */
  static void checkIntegrity(ThirdParty thirdParty) throws InterruptedException {
    // Task 12 runs the check on a thread named thirdparty-integrity-check, and every live thread
    // with that name is joined. A thread that has already ended is not listed and needs no wait.
    thirdParty.getSpecificTask(12, null);
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("thirdparty-integrity-check")) {
        thread.join();
      }
    }
  }

  /** @return the packs of the database file of the work folder, by full name */
  static Map<String, Element> readDb(File work) throws Exception {
    Map<String, Element> packs = new HashMap<>();
    File file = new File(work, "thirdparty/thirdparties_db.xml");
    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement()
        .getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element pack = (Element) nodes.item(i);
        // The key has the form Vendor.Name.Version, for example AcmeCorp.SensorLib.1.0.0. Two
        // packs with the same key keep only the last one.
        packs.put(pack.getAttribute("Vendor") + "." + pack.getAttribute("Name") + "." + pack.getAttribute("Version"), pack);
      }
    }
    return packs;
  }

  /** @return the first child of a pack's Components or SupportedDevices with that tag and, if not empty, that Cgroup */
  static Element child(Element pack, String tag, String group) {
    NodeList nodes = pack.getElementsByTagName(tag);
    for (int i = 0; i < nodes.getLength(); i++) {
      Element element = (Element) nodes.item(i);
      // An empty group matches the first element of that tag, whatever its Cgroup is.
      if (group.isEmpty() || group.equals(element.getAttribute("Cgroup"))) {
        return element;
      }
    }
    // This is an AssertionError so that a missing element fails the test with its tag, group and
    // pack name.
    throw new AssertionError("no " + tag + " " + group + " in " + pack.getAttribute("Name"));
  }

  /** @return the IP mode file of a pack in the database folder */
  static File ipModeFile(File work, String vendor, String name, String version) {
    // For example, Beta, Utils and 2.0.0 give
    // work/thirdparty/Beta/Utils/2.0.0/Beta.Utils.2.0.0_Modes.xml.
    return new File(work, "thirdparty/" + vendor + "/" + name + "/" + version + "/" + vendor + "." + name + "." + version
        + "_Modes.xml");
  }
}
