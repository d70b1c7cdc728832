package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.microxplorer.plugins.thirdparty.util.SharedServices;
import com.st.microxplorer.plugins.thirdparty.util.XmlFileManage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * ThirdPartyDb is the storage on disk of third party packages
 * (Third party m/w code, Third party system code, Third party generators code embedded by STM32CubeMX.
 *
 * The file is organized as follows:
 * <ThirdPartyMws ...>
 *   <ThirdPartySoftwarePack ...\>
 *   <IntegratedSoftwarePack ...\>
 * </ThirdPartyMws>
 */
public class ThirdPartyDb {

  /**
   * Thrown by readFileInformations when the file's schema version differs from the expected one;
   * openDb catches it and replaces the file with a new, empty database.
   */
  public static class WrongDatabaseVersionException extends Exception {

    public WrongDatabaseVersionException(String versionFound, Integer versionExpected) {
      super(String.format("ThirdParty database: found version %s but was expecting %d",versionFound,versionExpected));
    }

  }

  /** Logger */
  private static final Logger LOGGER = Logger.getLogger(ThirdPartyDb.class.getName());

  /** List of pack present in the database */
  List<XmlPack> currentPacks = Collections.synchronizedList(new ArrayList<XmlPack>());;
  /** List of pack added to the database before saving */
  List<XmlPack> addedPacks = Collections.synchronizedList(new ArrayList<XmlPack>());
  /** List of pack removed from the database before saving */
  List<XmlPack> removedPacks = Collections.synchronizedList(new ArrayList<XmlPack>());
  /** ThirdPartyDb file name */
  String fileName="";
  /** Xml Class Manager */
  XmlFileManage clXmlFileManage;
  /** Open State */
  boolean open = false;
  /** Folder where the database is stored */
  private File dbFolder = new File("unknown");
  /** Database schema version as read in the file (or -1 if not available) */
  private Integer dbVersion;
  /** Database schema version in its String form as read in the file */
  private String dbVersionString;

  /**
   * @return a list of the current third party (including integrated) software pack
   */
  public List<XmlPack> getAllSoftwarePacks(){
    // Returns a copy, so callers can iterate without holding the lock. When the database is not
    // open the list is empty.
    List<XmlPack> swPackList = new ArrayList<XmlPack>();
    if (open){
      synchronized (currentPacks) {
        swPackList.addAll(currentPacks);
      }
      } else {
      LOGGER.info("ThirdPartyDb is not open");
      }
    return swPackList;
  }

  /**
   * @return a list of the current third party software pack
   */
  public List<XmlThirdPartyPack> getThirdPartySoftwarePacks(){
    List<XmlThirdPartyPack> swPackList = new ArrayList<XmlThirdPartyPack>();
    for (XmlPack pack : getAllSoftwarePacks()) {
      if (pack instanceof XmlThirdPartyPack) {
        swPackList.add((XmlThirdPartyPack) pack);
      }
    }
    return swPackList;
  }

  /**
   * @return a list of the current integrated software pack
   */
  public List<XmlIntegratedPack> getIntegratedSoftwarePacks(){
    List<XmlIntegratedPack> swPackList = new ArrayList<>();
    for (XmlPack pack : getAllSoftwarePacks()) {
      if (pack instanceof XmlIntegratedPack) {
        swPackList.add((XmlIntegratedPack) pack);
      }
    }
    return swPackList;
  }

  /**
   * Get a specified third party pack (dedicated types) from the database
   * @param vendor Name of the searched vendor
   * @param name  Name of the searched swPack
   * @param version The version of the swPack
   * @return The found software pack or null if not found
   */
  public XmlThirdPartyPack getThirdPartySoftwarePack(String vendor, String name, String version){
    XmlThirdPartyPack swPack = null;
    XmlPack pack = this.getSoftwarePack(vendor, name, version);
    // An integrated pack with the same vendor, name and version gives null here, not the pack.
    if (pack instanceof XmlThirdPartyPack) {
      swPack = (XmlThirdPartyPack) pack;
    }
    return swPack;
  }

  /**
   * A xml pack from the database
   * @param vendor Name of the searched vendor
   * @param name  Name of the searched swPack
   * @param version The version of the swPack
   * @return The found pack or null if not found
   */
  public XmlPack getSoftwarePack(String vendor, String name, String version) {
    XmlPack softwarePack;
    synchronized (currentPacks) {
      // The search is case-insensitive and sees only committed packs; packs queued by
      // addSoftwarePack are not found until cleanDb runs.
      softwarePack = getSoftwarePack( vendor, name, version, currentPacks);
    }
    return softwarePack;
  }

  /**
   * Add a software pack to the database, and for that purpose if an identical
   * pack is already present, it is updated. If not, the pack is added to the list of
   * the new pack which are inserted in the database at save time.
   * @param pack The pack to add/update
   * @return always true
   */
  public boolean addSoftwarePack(XmlPack pack) {
    boolean bRet = true;
    synchronized (currentPacks) {
      // Only currentPacks is checked, so a pack still waiting in addedPacks is queued again.
      if (packIsInList(currentPacks, pack)) {
        updateSoftwarePack(pack);
      } else {
        // The pack gets no XML node and is not in currentPacks until cleanDb calls
        // addThirdPartySwPackNodes.
        addedPacks.add(pack);
      }
    }
    return bRet;
  }

  /**
   * Remove a specified software pack from the database
   * @param vendor Name of the searched vendor
   * @param name  Name of the searched swPack
   * @param version The version of the swPack
   * @return true if the pack was removed, false otherwise
   */
  public boolean removeSwPackFromDb(String vendor, String name, String version){
    // Only third party packs are found, so an integrated pack cannot be removed through this
    // overload; it returns false.
    XmlThirdPartyPack localThirdPartySwPack = getThirdPartySoftwarePack(vendor,name,version);
    return removeSwPackFromDb(localThirdPartySwPack);
  }

  public boolean removeSwPackFromDb(XmlPack packToRemove) {
    boolean bRet = false;
    if (packToRemove != null){
      // The pack leaves currentPacks at once, but its XML node stays in the document until
      // cleanDb.
      removedPacks.add(packToRemove);
      synchronized (currentPacks) {
        currentPacks.remove(packToRemove);
        bRet = true;
      }
    }
    return bRet;
  }

  /**
   * Open the specified ThirdPartyDb file
   * @param sFilePathName the third party database complete file path name to open.
   * @return true if the database has been well opened, false otherwise
   */
  public boolean openDb(String sFilePathName) {
    boolean bRet = false;
    // The path is taken only on the first call; later calls reopen that first file whatever path
    // they are given.
    if ( fileName.isEmpty() ) {
      fileName = sFilePathName;
    }

    if (fileName != null && !fileName.isEmpty()){
      // In this branch dbFolder is not set, readDb is not called and currentPacks keeps its
      // contents.
      if (SharedServices.isForceNewDatabaseEnabled()){
        // Create a fresh new database
        bRet = createFile(fileName);
      }
      else {
        clXmlFileManage = new XmlFileManage();
        // Load the file
        bRet = clXmlFileManage.openXml(fileName);
        // A file that cannot be opened is replaced by a new, empty database file.
        if (!bRet){
          bRet = createFile(fileName);
        }

        if ( bRet )
        {
          // Must be set before readDb, because XmlThirdPartyPack.create resolves packs against
          // this folder.
          dbFolder = new File(fileName).getParentFile();

          try {
            if (readDb()){
              bRet = true;
            }
          } catch (WrongDatabaseVersionException e) {
            LOGGER.error(e.getMessage());
            bRet = createFile(fileName);
          }         
        }        
      }
    }

    // Once set, open is never reset, even by a later failed openDb.
    if (bRet){
      open = true;
    }

    return bRet;
  }

  public File getFolder() {
    return dbFolder;
  }

  /**
   * apply the pending removed and added packages to the file
   */
  public void cleanDb(){
    // Removals run first, so the removal pass never sees nodes that the addition pass has just
    // appended.
    this.removeThirdPartySwNodes();
    this.addThirdPartySwPackNodes();
  }

  /**
   * extend the current software pack with the new software pack settings.
   * @param swPack &emsp;the software pack content of the new software pack
   * @return true if the software pack exists in the database,false otherwise
   */
  public boolean updateSoftwarePack(XmlPack swPack){
    boolean bRet = false;
    // Only the XML node is replaced; the XmlPack object already in currentPacks is kept as it is.
    XmlPack pack = this.getSoftwarePack(swPack.getVendor(), swPack.getName(), swPack.getVersion() );
    if ( pack != null )
    {
      bRet = true;
      updateSoftwarePackNode(swPack);
    }
    return bRet;
  }

  /**
   * save the ThirdPartyDb file
   * @param force if true, the database is always written and not only in case of modifications
   * @return true if the database has been written
   */
  public boolean saveDb(boolean force){
    boolean bRet = false;
    if (open){
      if (force){
        LOGGER.info("Save Third Party DataBase File (" + fileName + ") [forced]");
        bRet = clXmlFileManage.saveXml();
      } else {
        // A non-forced save writes nothing, and returns false, until cleanDb has emptied both
        // pending lists.
        if (!(addedPacks.isEmpty() && removedPacks.isEmpty())){
          // Nothing is written while added or removed packs are pending
        } else {
          LOGGER.info("Save Third Party DataBase File (" + fileName + ")");
          bRet = clXmlFileManage.saveXml();
        }
      }
    }
    return bRet;
  }

  /**
   * Open a ThirdPartyDb file and update the current database.
   * - get the informations (swPacks, ...) from the file.
   * @return bReturn - True if the file has been well opened and read.
   */
  boolean readDb() throws WrongDatabaseVersionException{

    boolean bReturn = false;

    if (fileName != null && !fileName.isEmpty()){
      // Clear the previous ThirdPartyDb
      clearParameters();

      // get the file informations
      long lDateStart = new Date().getTime();
      // May throw WrongDatabaseVersionException after the lists have been cleared.
      int numberOfSwPack = readFileInformations(clXmlFileManage.getDocument());
      long lDateStop = new Date().getTime();
      LOGGER.info("Open Third Party DataBase File (" + fileName + ") : " + (lDateStop-lDateStart) + " ms. number of Sw pack : " + numberOfSwPack);

      bReturn = true;
    }

    return bReturn;
  }

  /**
   * Create a ThirdPartyDb file in the path and name specified in parameter.
   * @param sFilePathName &emsp;the complete path and file name
   * @return bRet &emsp;true if the file has been well created
   */
  boolean createFile(String sFilePathName){

    boolean bRet = false;
    if (sFilePathName != null && !sFilePathName.isEmpty()){
      // Create the Xml file
      clXmlFileManage = new XmlFileManage();
      bRet = clXmlFileManage.createXml(sFilePathName,"1.0");

      if ( bRet )
      {
        clXmlFileManage.setRoot( ThirdPartyDbXmlConstants.ELEMENT_PACKAGE_ROOT_CTE, "" );
        // Stamps the new root with the current schema version, so a file created here passes the
        // check in readFileInformations.
        clXmlFileManage.setRootAttributes(ThirdPartyDbXmlConstants.THIRD_PARTY_DB_CTE, "", ThirdPartyDbXmlConstants.THIRD_PARTY_DB_SCHEMA_VERSION_CTE.toString() );
        clXmlFileManage.saveRoot();
      }
    }

    return bRet;
  }

  /**
   * add the third party pack nodes to the file
   */
  void addThirdPartySwPackNodes(){

    if (!addedPacks.isEmpty()){
      Document document = clXmlFileManage.getDocument();
      Element root = clXmlFileManage.getRoot();
      for (XmlPack pack : addedPacks){
        Node n = pack.addNode(document);
        root.appendChild(n);
        // This is the only place where queued packs enter currentPacks.
        currentPacks.add(pack);
      }
      addedPacks.clear();
    }
  }

  /**
   * update the software pack node to the file
   * @param swPack    &emsp;the software pack content to modify in the file
   */
  void updateSoftwarePackNode(XmlPack swPack){
    Document document = clXmlFileManage.getDocument();
    Element root = clXmlFileManage.getRoot();

    DocumentTraversal traversal = (DocumentTraversal) document;
    // Walks every element of the document, not only the root's children, and parses each pack node
    // it meets.
    NodeIterator iterator = traversal.createNodeIterator(document.getDocumentElement(), NodeFilter.SHOW_ELEMENT, null, true);
    for (Node n = iterator.nextNode(); n != null; n = iterator.nextNode()) {
      String nodeName = n.getNodeName();
      if (ThirdPartyDbXmlConstants.ELEMENT_THIRD_PARTY_SOFTWARE_PACK_CTE.equals(nodeName)) {
        // Every node that matches is replaced, so duplicate entries are all rewritten.
        updateThirdPartyPackNode(n, swPack, document, root);
      } else if (ThirdPartyDbXmlConstants.ELEMENT_INTEGRATED_SOFTWARE_PACK_CTE.equals(nodeName)) {
        updateIntegratedPackNode(n, swPack, document, root);
      }
    }
  }

  /**
   * Remove the third party package nodes from the file
   */
  void removeThirdPartySwNodes() {
    if (!removedPacks.isEmpty()){
      Document document = clXmlFileManage.getDocument();
      // Matched nodes must be direct children of this root; DOM removeChild throws when the node
      // is not a child.
      Element root = document.getDocumentElement();
      
      DocumentTraversal traversal = (DocumentTraversal) document;
      NodeIterator iterator = traversal.createNodeIterator(document.getDocumentElement(), NodeFilter.SHOW_ELEMENT, null, true);

      for (Node n = iterator.nextNode(); n != null; n = iterator.nextNode()) {
        synchronized (removedPacks) {
          if (XmlPack.nodeIsInPackList(removedPacks, n)) {
            // Check if the previous sibling is a blank text node
            Node prev = n.getPreviousSibling();
            // Dropping the preceding whitespace keeps each removal from leaving a blank line in
            // the saved file.
            if (prev != null && prev.getNodeType() == Node.TEXT_NODE && prev.getNodeValue().trim().length() == 0) {
              // Remove it
              root.removeChild(prev);
            }
            root.removeChild(n);
          }
        }
      }
      currentPacks.removeAll(removedPacks);

      removedPacks.clear();
    }
  }

/**
 * Replace the third party software pack to be updated by the new content.
 * @param n - the {@link Node} specifying the existing software pack
 * @param swPack - the content of the software pack to update
 * @param document - the {@link Document} where to add the new third party software pack
 * @param root - the root {@link Element} where to add the new third party software pack
 */
  private void updateThirdPartyPackNode(Node n, XmlPack swPack, Document document,
      Element root) {
    try {
      XmlThirdPartyPack sw = XmlThirdPartyPack.create(n, dbFolder);
      // Third party nodes are matched with isSame, while integrated nodes are matched by full
      // name.
      if (sw.isSame(swPack)) {
        Node node = swPack.addNode(document);
        root.replaceChild(node, n);
      }
    } catch (XmlPack.MissingMandatoryAttributeException | XmlPack.WrongNodeNameException e) {
      // Ignore this node
    }
  }

  /**
   * Replace the integrated software pack to be updated by the new content.
   * @param n - the {@link Node} specifying the existing software pack
   * @param swPack - the content of the software pack to update
   * @param document - the {@link Document} where to add the new integrated software pack
   * @param root - the root {@link Element} where to add the new integrated software pack
   */
  private void updateIntegratedPackNode(Node n, XmlPack swPack, Document document,
      Element root) {
    try {
      XmlIntegratedPack sw = XmlIntegratedPack.create(n);
      // Exact, case-sensitive match on the full name, unlike the case-insensitive lookup in
      // getSoftwarePack.
      if (sw.getFullName().equals(swPack.getFullName())) {
        Node node = swPack.addNode(document);
        root.replaceChild(node, n);
      }
    } catch (XmlPack.WrongNodeNameException | XmlPack.MissingMandatoryAttributeException e) {
      // Ignore this node
    }
  }

  /**
   * Read the information, like software packages available in the opened
   * ThirdPartyDb file.
   * @param clDocument &emsp;the current opened ThirdPartyDb XML file.
   * @return The number of swPack available in the database
   */
  private int readFileInformations(Document clDocument) throws WrongDatabaseVersionException{
    // dbVersion stays -1 when the DBVersion attribute is missing or not an integer, so the version
    // check then fails unless it is skipped.
    dbVersion = -1;
    dbVersionString = "?";

    NodeList rootNodeList = clDocument.getElementsByTagName(ThirdPartyDbXmlConstants.ELEMENT_PACKAGE_ROOT_CTE);
    // A document without the root element yields zero packs and skips the version check.
    if( rootNodeList.getLength() > 0 )
    {
      Node node = rootNodeList.item(0);
      Element root = (Element)node;
      
      // Check the schema version of the file against the expected one
      Integer expectedDbVersion = ThirdPartyDbXmlConstants.THIRD_PARTY_DB_SCHEMA_VERSION_CTE;
      loadDbVersion(root);
      // The version check can be turned off through SharedServices; the file is then read whatever
      // its version.
      if (!SharedServices.isSkipDatabaseVersionCheckEnabled() && !expectedDbVersion.equals(dbVersion)) {          
          throw new WrongDatabaseVersionException(dbVersionString,expectedDbVersion);       
      }
      
      // get the root node childs, mainly software pack nodes
      NodeList nodeList = node.getChildNodes();   
      // Only direct children of the root are read; text nodes and unknown elements are ignored.
      for (int count = 0; count < nodeList.getLength(); count++){
        // get the child
        Node subNode = nodeList.item(count);
        String subNodeName = subNode.getNodeName();
        if (ThirdPartyDbXmlConstants.ELEMENT_THIRD_PARTY_SOFTWARE_PACK_CTE.equals(subNodeName)) {
          addThirdPartySwPackFromNode(subNode);
        } else if (ThirdPartyDbXmlConstants.ELEMENT_INTEGRATED_SOFTWARE_PACK_CTE.equals(subNodeName)) {
          addIntegratedSwPackFromNode(subNode);
        }
      }
    }
   
    return currentPacks.size();
  }

  private void loadDbVersion(Element root) {
    dbVersionString = root.getAttribute("DBVersion");      
    try {
      dbVersion = Integer.valueOf(dbVersionString);
    } catch (NumberFormatException e) {
        LOGGER.warn("Cannot understand database version: " + dbVersionString);
    }
  }

  private void addThirdPartySwPackFromNode(Node node) {
    try {
      // A third party node that lacks mandatory attributes is dropped without logging.
      XmlThirdPartyPack pack = XmlThirdPartyPack.create(node, dbFolder);
      synchronized (currentPacks) {
          currentPacks.add(pack);
      }
    } catch (XmlPack.MissingMandatoryAttributeException | XmlPack.WrongNodeNameException e) {
      // Ignore this node
    }
  }

  private void addIntegratedSwPackFromNode(Node node) {
    try {
      XmlIntegratedPack pack = XmlIntegratedPack.create(node);
      synchronized (currentPacks) {
          currentPacks.add(pack);
      }
    } catch (XmlPack.MissingMandatoryAttributeException | XmlPack.WrongNodeNameException e) {
      // Unlike third party nodes, an invalid integrated node is logged before it is dropped.
      LOGGER.error(e.getMessage());
    }
  }

  /**
   * Clear parameters of the ThirdPartyDb.<br/>
   */
  private void clearParameters(){
    currentPacks.clear();
    addedPacks.clear();
    removedPacks.clear();
  }

  /********************************/
  /* STATIC FUNCTIONS */
  /********************************/

  /**
   * Get a specified software pack in a list
   * @param vendor Name of the searched vendor
   * @param name  Name of the searched swPack
   * @param version The version of the swPack
   * @param list &emsp;the list of the software pack to look into
   * @return The found software pack or null if not found
   */
  static XmlPack getSoftwarePack(String vendor, String name, String version, List<XmlPack> list ){
    for (XmlPack pack : list){
      // The first pack whose vendor, name and version all match, ignoring case, is returned.
      if ( pack.getVendor().equalsIgnoreCase(vendor) && pack.getName().equalsIgnoreCase(name) && pack.getVersion().equalsIgnoreCase(version)){
        return pack;
      }
    }
    return null;
  }

  /**
   * @param list &emsp;the list of the software pack to look into
   * @param swPack &emsp;the software pack to check
   * @return true if the software pack is in the list
   */
  static boolean packIsInList(List<XmlPack> list, XmlPack swPack)
  {
    return null != getSoftwarePack(swPack.getVendor(), swPack.getName(), swPack.getVersion(), list);
  }
}
