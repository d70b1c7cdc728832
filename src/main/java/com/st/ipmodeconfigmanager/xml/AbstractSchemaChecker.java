package com.st.ipmodeconfigmanager.xml;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Abstract class checking Xml configuration files.
 * checkSchema() methods validate the Xml document format and outputs any possible Errors.
 */
public abstract class AbstractSchemaChecker 
{
    //--  Constants
    private static final String JAXP_SCHEMA_SOURCE   =
            "http://java.sun.com/xml/jaxp/properties/schemaSource";
    private static final String JAXP_SCHEMA_LANGUAGE =
            "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String W3C_XML_SCHEMA = 
            "http://www.w3.org/2001/XMLSchema";

    //--  Members
    private URL   resourceUrl = null;	//XSD schema location
    private CheckerErrorHandler checkerErrorHandler = null;		//Error handler registered 
    /**
     * Holds the message of a parser exception, or else the handler messages grouped by level:
     * fatal first, then error, then warning. They are not kept in document order.
     */
    private List<String> errorList = new ArrayList<String>();	//Description of last validation errors 

    //========================================================================================
    // Constructor
    //----------------------------------------------------------------------------------------
    /**
     * Constructor
     * @param xsdName  Xsd schema name associated to the file to check. (ex: "IP_Modes.xsd")
     */
    public AbstractSchemaChecker(final String xsdName) 
    {
        //Get URL of class resource
        resourceUrl = this.getClass().getResource(xsdName);
    }

    /**
     * Check the Xml document format against the schema
     * Errors list is returned by {@link #getErrorList()}
     * @param xmlFilename  Xml document filepath.
     *  
     * @return true if no error - false otherwise.
     * 
     */
    public boolean checkSchema(final String xmlFilename) 
    {
        //If no error after each step -> result = true
        boolean result = true;
        File currentXmlFile = null;
        // The same list object is reused for every check. Clearing it here empties any list a
        // caller got earlier from getErrorList.
        errorList.clear();
        //Open Xml document
        try 
        {
            currentXmlFile = new File(xmlFilename);
            // A missing path or a directory stops the check before any parser is built. The error
            // list then holds only the not-found message.
            if (currentXmlFile == null || !currentXmlFile.exists() || !currentXmlFile.isFile()) 
            {
                result = false;
                errorList.add("Xml file not found");
            }
        } 
        catch (Exception ex) 
        {
            result = false;
            errorList.add("Unexpected error during Xml check: " + ex.getMessage());
        }

        if (result)
        {
            //Create Xml factory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            //Sets the source of the application's schema
            dbf.setAttribute(JAXP_SCHEMA_SOURCE, resourceUrl.toString());
            // XSD validation through the JAXP schema attributes needs a factory that is both
            // namespace-aware and validating.
            dbf.setNamespaceAware(true);
            dbf.setValidating(true);

            //Sets the schema language
            dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);

            // Any exception from here on fails the check with one message. That includes
            // setFeature throwing when the parser lacks the feature.
            try 
            {
                //Do not resolve external entities of the checked document
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                DocumentBuilder db = dbf.newDocumentBuilder();
                // A new handler is made for each call, so its counters and lists start empty for
                // each document.
                checkerErrorHandler = new CheckerErrorHandler(xmlFilename);
                db.setErrorHandler(checkerErrorHandler);

                // If parse throws, only the exception message is reported. Events the handler
                // collected before that are not copied into errorList.
                db.parse(currentXmlFile);
            } 
            catch (Exception ex) 
            {
                result = false;
                errorList.add("Unexpected error during Xml check: " + ex.getMessage());
            }

            // Warnings fail the check too: any collected message of any level makes the result
            // false.
            if (result)
            {
                // gets schema compatible errors list from checkerErrorHandler
                errorList.addAll(checkerErrorHandler.fatalErrorList);
                errorList.addAll(checkerErrorHandler.errorList);
                errorList.addAll(checkerErrorHandler.warningList);
                if (errorList.size() > 0)
                {
                    result = false;
                }
            }
        }//end if (result) opening Xml document

        return result;
    }//end checkSchema()

    //========================================================================================
    // Methods
    //----------------------------------------------------------------------------------------
    /**
     * Return list of errors encountered during the schema validation.
     * @return errors list
     * 
     */
    public List<String> getErrorList() 
    {
        // This is the live list, not a copy, so the next checkSchema call overwrites it.
        return errorList;
    }

    //========================================================================================
    // Inner Private class
    //----------------------------------------------------------------------------------------
    /**
     * Implement the org.xml.sax.ErrorHandler.
     * This class is used as handler for SAX errors reported by the parser
     * 
     */
    private static class CheckerErrorHandler implements ErrorHandler 
    {
        //Constant
        /**
         * Events are reported while the total count stays below this limit
         */
        private static final int MAX_ERRORS = 10;
        /**
         * A message reads as level, file, line and text, e.g. "Error: a.xml Line= 12 : \n <parser
         * text>". The line is -1 when the parser cannot tell it.
         */
        private static final String LINE_NUM_HEADER = " Line= ";
        private static final String MESSAGE_HEADER  = " : \n ";
        private static final String ERROR_LEVEL_ERR = "Error: ";
        private static final String ERROR_LEVEL_FAT = "Fatal: ";
        private static final String ERROR_LEVEL_WAR = "Warning: ";

        //Members
        private String fileName = null;
        private List<String> warningList = new ArrayList<String>();
        private List<String> errorList = new ArrayList<String>();
        private List<String> fatalErrorList = new ArrayList<String>();
        private int warningCounter = 0;
        private int errorCounter = 0;
        private int fatalCounter = 0;
        /**
         * Counts events of all three levels together. A message is kept only while this count is
         * below MAX_ERRORS, so at most 9 messages are kept in all. The per-level counters keep
         * counting past that.
         */
        private int totalErrors = 0;

        //==========================================================================================
        // Constructor
        //------------------------------------------------------------------------------------------
        /**
         * Constructor
         * @param xmlFilename  Xml document filepath
         */
        CheckerErrorHandler(String xmlFilename) 
        {
            fileName = xmlFilename;
        }

        //========================================================================================
        // Methods
        //----------------------------------------------------------------------------------------
        /**
         * Returns  the file, and line number responsible for the Error/Fatal/warning.
         * @param spe  reference on SAX exception
         * @param errorLevel  Error Level
         * @return extracted Exception information
         */
        private String getParseExceptionInfo(final SAXParseException spe, final String errorLevel) 
        {
            StringBuilder sb = new StringBuilder(errorLevel);
            sb.append(fileName);
            sb.append(LINE_NUM_HEADER);
            sb.append(spe.getLineNumber());
            sb.append(MESSAGE_HEADER);
            sb.append(spe.getMessage());

            return sb.toString();
        }

        //========================================================================================
        // Redefined ErrorHandler interface methods
        //----------------------------------------------------------------------------------------

        /* (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#warning(
         * org.xml.sax.SAXParseException)
         */
        @Override
        public void warning(SAXParseException spe) throws SAXException 
        {
            totalErrors++;
            warningCounter++;
            if (totalErrors < MAX_ERRORS) 
            {
                String s = getParseExceptionInfo(spe,ERROR_LEVEL_WAR);
                warningList.add(s);
            }
        }

        /* (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#error(
         * org.xml.sax.SAXParseException)
         */
        @Override
        public void error(SAXParseException spe) throws SAXException 
        {
            totalErrors++;
            errorCounter++;

            if (totalErrors < MAX_ERRORS) 
            {
                String s = getParseExceptionInfo(spe,ERROR_LEVEL_ERR);
                errorList.add(s);
            }
        }

        /* (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#fatalError(
         * org.xml.sax.SAXParseException)
         */
        @Override
        public void fatalError(final SAXParseException spe) throws SAXException 
        {
            // Returning instead of throwing leaves it to the parser whether parse goes on or
            // throws after a fatal error.
            totalErrors++;
            fatalCounter++;
            if (totalErrors < MAX_ERRORS) 
            {
                String s = getParseExceptionInfo(spe,ERROR_LEVEL_FAT);
                fatalErrorList.add(s);
            }
        }

        /**
         * Returns  the count of the warning events.
         * @return the count of warning events
         */
        public int getWarningCount() 
        {
            return warningCounter;
        }

        /**
         * Returns the total count of the Error events
         * @return the count of errors
         */
        public int getErrorCount() 
        {
            return errorCounter;
        }

        /**
         * Returns the total count of the Fatal error events.
         * @return the count of Fatal errors events
         */
        public int getFatalCount() 
        {
            return fatalCounter;
        }

        /**
         * Returns the total count of warning, error, and fatal error events.
         * @return the total count of error events
         */
        public int getTotalErrorCount() 
        {
            return totalErrors;
        }
    }
}//end class AbstractSchemaChecker
