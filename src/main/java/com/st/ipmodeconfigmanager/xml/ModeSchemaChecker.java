package com.st.ipmodeconfigmanager.xml;

/**
 *  The Class ModeSchemaChecker used to check mode schema
 *
 */
public class ModeSchemaChecker extends AbstractSchemaChecker 
{

    //Constants
	/**
	 *  Xsd mode Schema for checker 
	 */
	private static final String MODE_SCHEMA_XSD = "IP_Modes.xsd";

    //========================================================================================
    // Constructor
    //----------------------------------------------------------------------------------------
    /**
     * Instantiates a new mode schema checker.
     */
    public ModeSchemaChecker() 
    {
        // IP_Modes.xsd is looked up on the classpath relative to this class's package, via
        // getClass().getResource in the parent.
        super(MODE_SCHEMA_XSD);
    }
}
