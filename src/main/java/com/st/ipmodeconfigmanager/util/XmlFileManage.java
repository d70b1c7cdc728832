/*
 * Wraps one DOM document tied to one file path, for either building a new XML file or editing an
 * existing one. createXml starts an empty document, or openXml parses an existing file and takes
 * its root; both record the path and set the write flag. For a new file, setRoot creates the root
 * element, the attribute setters fill it, and saveRoot attaches it. closeXml then serializes the
 * whole document to the recorded path in UTF-8 with indentation. Create, open and close report
 * failure by a false result and a console message, not by exceptions.
 */
package com.st.ipmodeconfigmanager.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class XmlFileManage
{
    /* ----------------------------------------------------------------------------------------- */
    /*                                           Variables */
    private static final String LogHeaderTag = "[ThirdParty] ";

    /**
     * Null until createXml or openXml succeeds; every method except the two getters checks it
     * before acting.
     */
    private Document    document        = null;
    private Element     rootElement     = null;
    private String      xmlFileName     ;
    /**
     * Set true by a successful createXml or openXml and never cleared, so once a document exists
     * the builders and closeXml act on it.
     */
    private boolean     writeFile = false;

    /**
     * the constructor
     */
    public XmlFileManage()
    {
    }
    //createXml
    /**
     * do: Create the Xml document
     * @param fileName the xml file name
     * @return true if the process works fine
     */
    public boolean createXml(final String fileName, final String xmlVersion )
    {
        // Starts false, so a null file name or any exception below yields false.
        boolean bRet = false;
        if(fileName != null)
        {
            // The path is recorded before building, so it replaces any earlier path even if
            // building then fails.
            xmlFileName = fileName;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // These flags affect only parsing; a document from newDocument starts empty, so
                // they change nothing here.
                factory.setIgnoringComments(false);
                factory.setIgnoringElementContentWhitespace(false);

                DocumentBuilder builder = factory.newDocumentBuilder();


                // The new document has no root yet; setRoot and then saveRoot must follow before
                // closeXml has an element to write.
                document = builder.newDocument();
                writeFile=true;
                bRet = true;

            }
            catch(Exception exception)
            {
                // The exception is logged, not rethrown; document and writeFile keep their earlier
                // values.
                System.out.println( LogHeaderTag + exception.getMessage());
            }
        }
        return bRet;
    }

    //openXml
    /**
     * do: open the Xml document
     * @param fileName the xml file name
     * @return true if the process works fine
     */
    public boolean openXml(final String fileName )
    {
        boolean bRet = false;
        if(fileName != null)
        {
            xmlFileName = fileName;
            File clFile = new File(fileName);
            // A missing file returns false with no log line and leaves the earlier document in
            // place, though the path recorded above is already replaced.
            if(clFile.exists())
            {
                try
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setIgnoringComments(false);
                    factory.setIgnoringElementContentWhitespace(false);
                    // do not resolve external entities or DTDs
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                    DocumentBuilder builder = factory.newDocumentBuilder();

                    document = builder.parse(xmlFileName);
                    // Taking the parsed root lets the attribute setters work on the file's own
                    // root without a setRoot call.
                    rootElement = document.getDocumentElement();

                    // Opening also enables writing, so closeXml rewrites the file from this
                    // document, including any changes made in between.
                    writeFile = true;
                    bRet = true;

                }
                catch(Exception clExcept)
                {
                    System.out.println( LogHeaderTag + clExcept.getMessage());
                }
            }
        }
        return bRet;
    }


    /**
     * Creates the root but does not attach it; saveRoot does that. Does nothing without a writable
     * document, and a null comment throws because isEmpty is called on it.
     */
    public void setRoot(final String rootName, final String rootComment)
    {
        if ((document!=null)&&(writeFile==true))
        {
            rootElement = document.createElement( rootName );
            if( !rootComment.isEmpty() )
            {
                Comment comment = document.createComment(rootComment);
                rootElement.appendChild(comment);
            }
        }
    }

    /**
     * Each attribute is set only when its string is non-empty, and a null argument throws. For
     * example, ("a.h", "", "src") sets IncludeFile and RootFolder and leaves CodeTemplate absent.
     */
    public void setRootAttributesExt(final String includeFileList, final String codeTemplateList, final String rootFolderPath)
    {
        if (document!=null && writeFile==true && rootElement != null)
        {
            if( !includeFileList.isEmpty())
            {
                rootElement.setAttribute("IncludeFile", includeFileList);
            }
            if( !codeTemplateList.isEmpty())
            {
                rootElement.setAttribute("CodeTemplate", codeTemplateList);
            }
            if( !rootFolderPath.isEmpty())
            {
                rootElement.setAttribute("RootFolder", rootFolderPath);
            }
        }
    }

    public void setRootAttributes(final String name, final String version, final String dbVersion)
    {
        if (document!=null && writeFile==true && rootElement != null)
        {
            if( !name.isEmpty())
            {
                rootElement.setAttribute("Name", name);
            }
            if( !version.isEmpty())
            {
                rootElement.setAttribute("Version", version);
            }
            if( !dbVersion.isEmpty())
            {
                rootElement.setAttribute("DBVersion", dbVersion);
            }
            // The schema location and default namespace are tied to a non-empty name, so a call
            // with an empty name writes neither.
            if( !name.isEmpty())
            {
                rootElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "ns0:schemaLocation", "http://xmlns.example/modules.php?name=mcu ../../../../../../../doc/V4/Development/Specifications/db/thirdPartyDb.xsd");
                rootElement.setAttribute("xmlns", "http://xmlns.example/modules.php?name=mcu");
            }
        }
    }

    /**
     * Attaches the root built by setRoot as the document element; until this runs, the document
     * has no root to write.
     */
    public void saveRoot()
    {
        if (document!=null && writeFile==true && rootElement != null)
        {
            document.appendChild(rootElement);
        }
    }

    public Document getDocument()
    {
        return (document);
    }

    public Element getRoot()
    {
        return (rootElement);
    }

    /**
     * Returns false when there is no document or when serializing fails; otherwise writes the
     * document to the recorded path and returns true.
     */
    public boolean closeXml()
    {
        boolean bRet = true;
        if (document!=null)
        {
            if (writeFile==true)
            {
                Source source = new DOMSource(document);
                Result result = new StreamResult(new File(xmlFileName));
                try
                {
                    TransformerFactory factory = TransformerFactory.newInstance();
                    // A factory that does not recognize this attribute throws
                    // IllegalArgumentException, which the catch turns into a false result before
                    // anything is written.
                    factory.setAttribute("indent-number", new Integer(2));

                    Transformer transformer = factory.newTransformer();
                    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

                    // Overwrites the file at the recorded path with the whole document.
                    transformer.transform(source, result);
                }
                catch (Exception clExcept)
                {
                    bRet = false;
                    System.out.println( LogHeaderTag + clExcept.getMessage());
                }
            }
        }
        else
        {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Walks every element in document order from the root and prints header lines only for the two
     * element names matched below. Needs a document that has a root element.
     */
    public void dumpXmlFile()
    {
        if( document != null )
        {
            DocumentTraversal traversal = (DocumentTraversal) document;
            NodeIterator iterator = traversal.createNodeIterator( document.getDocumentElement(), NodeFilter.SHOW_ELEMENT, null, true);

            for( Node n = iterator.nextNode(); n != null; n = iterator.nextNode() )
            {
                switch(n.getNodeName())
                {
                    case "ThirdPartyMws":
                        System.out.println( LogHeaderTag + "--------------- Root Element ------------------");
                        // Prints fixed text, not the element's own name.
                        System.out.println( LogHeaderTag + "Root --> Element_PackageRootCte");
                        System.out.println( LogHeaderTag + "DBVersion --> " + ((Element) n).getAttribute("DBVersion"));
                        break;
                    case "ThirdPartySoftwarePack":
                        System.out.println( LogHeaderTag + "--------------- Next Third Party Software Pack ------------------");
                        break;
                }
            }
        }
    }

}
