package com.st.ipmodeconfigmanager.xml;

/**
 * Specific class checking Xml configuration files.
 * The checkSchema() methods validate the Xml document format and outputs any possible Errors.
 * The errors can be retrieved with getErrorList() methods
 * 
 * checkSchema() method take as parameter the Xml file to validate.
 * getErrorList() method return a list of String 
 * 
 * The Xsd file must be present on the resource repository with the name given by
 * the constant CONFIG_SCHEMA_XSD.
 * 
 */
public class ConfigSchemaChecker extends AbstractSchemaChecker 
{
    //Constants
    private static final String CONFIG_SCHEMA_XSD = "IP_Configs.xsd";

    //========================================================================================
    // Constructor
    //----------------------------------------------------------------------------------------
    /**
     * Constructor
     */
    public ConfigSchemaChecker() 
    {
        // getResource is called on the runtime class, so IP_Configs.xsd is resolved relative to
        // this class's package and must be on the classpath there.
        super(CONFIG_SCHEMA_XSD);
    }
}
