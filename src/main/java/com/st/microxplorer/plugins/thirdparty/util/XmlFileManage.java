package com.st.microxplorer.plugins.thirdparty.util;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class allows to manipulate XML files regarding Third party plugin
 * Constants are defined inspired by the relate .xsd files
 * Methods are defined to create and serialize XML documents
 */
public class XmlFileManage
{
  private static final Logger LOGGER = LogManager.getLogger(XmlFileManage.class);
  
  // Constants
  public static final String DB_VERSION_ATTRIBUTE = "DBVersion";
  
  private static final String FILE_PROTOCOL = "file:";
  
  // Variables
  private String xmlFileName;
  private Document document = null;
  private Element rootElement = null;
  /**
   * Set by a successful createXml or openXml; the edit methods do nothing while it is false.
   */
  private boolean writeFile = false;

  /**
   * Create a new, empty XML document.
   * @param fileName
   * @param xmlVersion
   * @return true if create ok.
   */
  public boolean createXml( String fileName, String xmlVersion )
  {
    boolean bRet = false;
    LOGGER.debug("Creating xml file : " + fileName);
    if( fileName != null ) {
      xmlFileName = changeToUrl( fileName );
      LOGGER.trace("Creating xml fileToUrl : " + xmlFileName);
      try {
        // Create document XML
        final DocumentBuilderFactory documentBuilderFactory =
            DocumentBuilderFactory.newInstance();
        // Keep comments and whitespace
        documentBuilderFactory.setIgnoringComments(false);
        documentBuilderFactory
            .setIgnoringElementContentWhitespace(false);
        final DocumentBuilder documentBuilder =
            documentBuilderFactory.newDocumentBuilder();
        // The new document has no root yet: call setRoot, then the attribute setters, then
        // saveRoot before saveXml.
        document = documentBuilder.newDocument();
        writeFile = true;
        bRet = true;
      } catch (Exception ex) {
        LOGGER.error("Cannot create XML file " + fileName + ": " +  ex.getMessage());
        LOGGER.trace(ex.getClass().getSimpleName());
        if (LOGGER.isTraceEnabled()) {
          ex.printStackTrace();
        }
      }
    }
    return bRet;
  }

  /**
   * Open and parse an existing XML file.
   * @param fileName
   * @return true if open ok.
   */
  public boolean openXml(String fileName) {
    boolean bRet = false;
    LOGGER.debug("Openxml file : " + fileName);
    if( fileName != null ) {
      xmlFileName = changeToUrl( fileName );
      LOGGER.trace("Openxml fileToUrl : " + xmlFileName);
      // Existence is checked on the plain path, while parsing uses the URL form. A missing file
      // returns false without an error log.
      File xmlFile = new File(fileName);
      if(xmlFile.exists()) {
        try {
          final DocumentBuilderFactory documentBuilderFactory =
              DocumentBuilderFactory.newInstance();
          // Keep comments and whitespace
          documentBuilderFactory.setIgnoringComments(false);
          documentBuilderFactory.setIgnoringElementContentWhitespace(false);
          // Do not resolve external entities or DTDs
          documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          documentBuilderFactory.setExpandEntityReferences(false);
          final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
          // DocumentBuilder.parse(String) takes a URI, hence the file: form built above.
          document = documentBuilder.parse(xmlFileName);
          // Taking the parsed root lets the attribute setters work on an opened file without
          // setRoot.
          rootElement = document.getDocumentElement();
          writeFile = true;
          bRet = true;
        } catch (Exception ex) {
          LOGGER.error("Cannot load XML file " + fileName + ": " +  ex.getMessage());
          LOGGER.trace(ex.getClass().getSimpleName());
          if (LOGGER.isTraceEnabled()) {
            ex.printStackTrace();
          }
        }
      }
    }
    return bRet;
  }

  /**
   * Create the root element, with an optional comment.
   * @param rootName
   * @param rootComment
   */
  public void setRoot( String rootName, String rootComment )
  {
    // write file
    if( (document != null) && writeFile )
    {
      // Create root node
      rootElement = document.createElement(rootName);

      // Add comment header
      if( !rootComment.isEmpty() ) {
         // The comment is the root's first child, ahead of anything appended later. A null comment
         // throws a NullPointerException on the isEmpty check.
         rootElement.appendChild(document.createComment(rootComment));
      }
    }
  }

  /**
   * Set the extended attributes of the root element.
   * @param includeFileList
   * @param codeTemplateList
   * @param rootFolder
   */
  public void setRootAttributesExt( String includeFileList, String codeTemplateList, String rootFolder )
  {
    // Empty strings leave the attribute out; null arguments throw a NullPointerException.
    if( (document != null) && writeFile && (rootElement != null) ) {
      if( !includeFileList.isEmpty() ) {
        rootElement.setAttribute("IncludeFile",includeFileList);
      }
      if( !codeTemplateList.isEmpty() ) {
        rootElement.setAttribute("CodeTemplate",codeTemplateList);
      }
      if( !rootFolder.isEmpty() ) {
        rootElement.setAttribute("RootFolder",rootFolder);
      }
    }
  }

  /**
   * Set the name, version and schema attributes of the root element.
   * @param name
   * @param version
   * @param dbVersion
   */
  public void setRootAttributes( String name, String version, String dbVersion )
  {
    // write file
    if( (document != null) && writeFile && (rootElement != null) )
    {
      if( !name.isEmpty() ) {
        rootElement.setAttribute("Name",name);
      }
      if( !version.isEmpty() ) {
        rootElement.setAttribute("Version",version);
      }
      if( !dbVersion.isEmpty() ) {
        rootElement.setAttribute(DB_VERSION_ATTRIBUTE, dbVersion);
      }
      // Schema location and default namespace are written only when a name is given. The exact,
      // case-sensitive name thirdPartyDb selects thirdPartyDb.xsd, and any other name selects
      // IP_Config.xsd.
      if( !name.isEmpty() ) {
        if( name.contentEquals("thirdPartyDb") ) {
          rootElement.setAttributeNS(
              XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI,
              "ns0:schemaLocation",
              "http://xsd.vendor.example/modules.php?name=mcu ../../../../../../../doc/V4/Development/Specifications/db/thirdPartyDb.xsd");
        }
        else {
          rootElement.setAttributeNS(
              XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI,
              "ns0:schemaLocation",
              "http://xsd.vendor.example/modules.php?name=mcu ../../../../../../../doc/V4/Development/Specifications/db/IP_Config.xsd");
        }
        // Set as a plain attribute, it appears in the output, but the root made by createElement
        // stays without a namespace in the DOM.
        rootElement.setAttribute("xmlns", "http://xsd.vendor.example/modules.php?name=mcu");
      }
    }
  }

  /**
   * Append the root element to the document.
   */
  public void saveRoot()
  {
    // write file
    if( (document != null) && writeFile && (rootElement != null) ) {
      // Save root
      document.appendChild(rootElement);
    }
  }

  /**
   * @return document
   */
  public Document getDocument()
  {
     return document;
  }

  /**
   * @return rootElement
   */
  public Element getRoot()
  {
    return rootElement;
  }

  /**
   * saveXml
   * @return true if save ok.
   */
  public boolean saveXml()
  {
    // bRet stays true unless there is no document or an error occurs
    boolean bRet = true;
    LOGGER.debug("Closing xml fileToUrl : " + xmlFileName);
    // if file not null
    if( (document != null) )
    {
      // write file
      if( writeFile )
      {
        final Source source = new DOMSource(document);
        // StreamResult takes this as a system id, which is why xmlFileName holds the file: URL.
        final Result result = new StreamResult(xmlFileName);
        try {
          final TransformerFactory transformerFactory = TransformerFactory.newInstance();
          // indent-number is specific to the factory implementation. A factory that rejects it
          // throws IllegalArgumentException, which is caught below, and the save returns false.
          transformerFactory.setAttribute("indent-number", 2 );
          final Transformer xformer = transformerFactory.newTransformer();
          xformer.setOutputProperty(OutputKeys.METHOD,"xml");
          // The XML declaration names ISO-8859-1, the encoding used to write the file.
          xformer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
          xformer.setOutputProperty(OutputKeys.INDENT,"yes");
          xformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,"yes");
          xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
          xformer.transform(source, result);
        } catch (Exception ex) {
          bRet = false;
          LOGGER.error("Cannot close XML file " + xmlFileName + ": " +  ex.getMessage());
          LOGGER.trace(ex.getClass().getSimpleName());
          if (LOGGER.isTraceEnabled()) {
            ex.printStackTrace();
          }
        }
      }
    }
    else
    {
      // Only a missing document fails without trying; with writeFile false the method reports
      // success without writing.
      bRet = false;
    }
    return bRet;
  }

//-------------------------------------------------------------
//       private methods
//-------------------------------------------------------------

  /**
   * Change system file name to uri file name.
   * @param xmlName
   * @return xmlUrlName
   */
  private String changeToUrl( String xmlName ) {
    // C:\My Packs\db.xml becomes file:/C:/My%20Packs/db.xml, and /opt/db.xml becomes
    // file:/opt/db.xml. Only backslashes and spaces are changed; characters such as # or % pass
    // through unchanged.
    String xmlUrlName = "";
    // if not match fileToUrl standard, do some replace...
    xmlUrlName = xmlName.replace("\\", "/");
    xmlUrlName = xmlUrlName.replace(" ", "%20");

    // try to add start tag for path
    if( !xmlUrlName.startsWith(FILE_PROTOCOL)) {
        if( !xmlUrlName.startsWith("/")) {
            xmlUrlName = FILE_PROTOCOL + "/" + xmlUrlName;
        } else {
            xmlUrlName = FILE_PROTOCOL + xmlUrlName;
        }
    }
    return xmlUrlName;
  }
}
