/*
 * Runs the same create-or-open, build-root, then close cycle as the other XML helper, for a file
 * whose root can carry IPType and IpGroup attributes. createXml stores the path as a file: URL
 * made by changeToUrl, while openXml stores the path as given. closeXml passes whichever form is
 * stored to StreamResult as a system identifier. Output is ISO-8859-1 with four-space indentation,
 * and write failures return false without any log line.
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

public class XmlIPModeFileManage
{
    /* ----------------------------------------------------------------------------------------- */
    /*                                           Variables */
    private static final String LogHeaderTag = "[ThirdParty] ";
    /**
     * Prefix that changeToUrl adds to paths that lack it.
     */
    private static final String FileProtocolCte     = "file:";

    private Document document = null;
    private Element rootElement = null;
    private String xmlFileName;
    /**
     * Set true by a successful createXml or openXml and never cleared.
     */
    private boolean writeFile = false;

    /**
     * the constructor
     */
    public XmlIPModeFileManage()
    {
    }
    //createXml
    /**
     * do: Create the Xml document
     * @param cFileName the xml file name
     * @return true if the process works fine
     */
    public boolean createXml(final String cFileName, final String cVersion)
    {
        boolean bRet = false;
        if (cFileName != null)
        {
            // Stored in URL form because closeXml hands this string to StreamResult as a system
            // identifier; openXml stores its path unconverted.
            xmlFileName = changeToUrl(cFileName);
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                document = builder.newDocument();
                writeFile = true;
                bRet = true;
            }
            catch(Exception clExcept)
            {
                // Logged without the header tag; the method then returns false.
                System.out.println( clExcept.getMessage());
            }
        }
        return bRet;
    }

    /**
     * Sets IPType and IpGroup only for non-empty values, and null throws. Needs a root from
     * setRoot or openXml.
     */
    public void setRootAttributesExt(final String ipType, final String ipGroup)
    {
        if (document!=null && writeFile==true && rootElement != null)
        {
            if( !ipType.isEmpty())
            {
                rootElement.setAttribute("IPType", ipType);
            }
            if( !ipGroup.isEmpty())
            {
                rootElement.setAttribute("IpGroup", ipGroup);
            }
        }
    }

    public void setRoot(final String rootName, final String rootComment)
    {
        if ((document!=null)&&(writeFile==true))
        {
            // Created detached; saveRoot makes it the document element.
            rootElement = document.createElement( rootName );
            if( !rootComment.isEmpty() )
            {
                Comment comment = document.createComment(rootComment);
                rootElement.appendChild(comment);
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
            // The schema location and default namespace are written only when a name is given.
            if( !name.isEmpty())
            {
                rootElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "ns0:schemaLocation", "http://xmlns.example/modules.php?name=mcu ../../../../../../../doc/V4/Development/Specifications/db/IP_Modes.xsd");
                rootElement.setAttribute("xmlns", "http://xmlns.example/modules.php?name=mcu");
            }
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

    public void saveRoot()
    {
        if (document!=null && writeFile==true && rootElement != null)
        {
            document.appendChild(rootElement);
        }
    }

    public boolean openXml(final String cFileName)
    {
        boolean bRet = false;
        if( cFileName != null )
        {
            // The raw path is stored, not the URL form createXml uses, so closeXml after openXml
            // writes to this path as given.
            xmlFileName = cFileName;
            File clFile = new File(cFileName);
            if( clFile.exists())
            {
                try
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setIgnoringComments( false );
                    factory.setIgnoringElementContentWhitespace( false );
                    // do not resolve external entities or DTDs
                    factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                    factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                    factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

                    DocumentBuilder builder = factory.newDocumentBuilder();

                    document = builder.parse( xmlFileName );
                    rootElement = document.getDocumentElement();

                    writeFile = true;
                    bRet = true;
                }
                catch( Exception clExcept )
                {
                    System.out.println(LogHeaderTag + clExcept.getMessage());
                }
            }
        }
        return bRet;
    }

    public boolean closeXml()
    {
        boolean bRet = true;
        if( document != null )
        {
            if (writeFile==true)
            {
                Source source = new DOMSource(document);
                // StreamResult(String) takes a system identifier, which is why createXml stores a
                // file: URL.
                Result result = new StreamResult(xmlFileName);
                try
                {
                    TransformerFactory factory = TransformerFactory.newInstance();
                    Transformer transformer = factory.newTransformer();
                    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                    // The file is written as ISO-8859-1, while the other helper writes UTF-8.
                    transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );
                    transformer.transform(source, result);
                }
                catch( Exception clExcept )
                {
                    // Failure is not logged; only the false result reports it.
                    bRet = false;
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
     * Turns a file path into a file: URL: backslashes become slashes, spaces become %20, and the
     * prefix is added unless already present. For example, C:\My Dir\a.xml becomes
     * file:/C:/My%20Dir/a.xml, and /tmp/a b.xml becomes file:/tmp/a%20b.xml. Only spaces are
     * escaped.
     */
    private String changeToUrl(String cXmlFileName)
    {
        String cXmlUrlName;
        cXmlUrlName =  cXmlFileName.replace("\\", "/");
        cXmlUrlName =  cXmlUrlName.replace(" ", "%20");
        // A string that already starts with file: is normalized but not prefixed again.
        if (!cXmlUrlName.startsWith(FileProtocolCte))
        {
            // Paths starting with a slash already supply the slash after the prefix; others, such
            // as drive paths, get one added.
            if (cXmlUrlName.startsWith("/"))
            {
                cXmlUrlName = FileProtocolCte + cXmlUrlName;
            }
            else
            {
                cXmlUrlName = FileProtocolCte + "/" + cXmlUrlName;
            }
        }
        return cXmlUrlName;
    }
}
