package com.st.microxplorer.plugins.thirdparty.engine;

/**
 * this class contains all the engine constants
 */
public final class EngineConstants {

	/**
	 * Holds only static constants, so it is never instantiated. The integer status codes here must
	 * keep matching the codes in EngineStatus. The chained values resolve as follows:
	 * CHECK_INTEGRITY_ADD_SW_FAILED is 4 + 1 = 5, and the chain runs up to
	 * CHECK_INTEGRITY_RESET_DOWNLOAD_FAILED = 8. ENGINE_SOFTWAREPACK_EXIST_CTE is 4 + 6 = 10,
	 * which leaves 9 unused, and that chain runs on to 17. The component codes start at 20 and the
	 * plugin codes at 30. Changing one link of a chain shifts every later value, so check
	 * EngineStatus after any edit.
	 */
	private EngineConstants() {
		// Throwing here, rather than leaving the constructor empty, also stops instantiation
		// through reflection.
		throw new AssertionError();
	}
	// ELEMENT ******************************************************************
	/**
	 * \brief Dependency element
	 */
	static final String ELEMENT_DEPENDENCY_CTE = "Dependency";
	/**
	 * \brief MasterIpMode element
	 */
	static final String ELEMENT_MASTERIPMODE_CTE = "MasterIpMode";
	/**
	 * \brief MasterIpParam element
	 */
	static final String ELEMENT_MASTERIPPARAM_CTE = "MasterIpParam";

	//ATTRIBUTE *****************************************************************
	/**
	 * \brief Name attribute
	 */
	public static final String ATTRIBUTE_NAME_CTE = "Name";
	/**
	 * \brief IPType attribute
	 */
	public static final String ATTRIBUTE_IPTYPE_CTE = "IPType";
	/**
	 * \brief IPGroup attribute
	 */
	public static final String ATTRIBUTE_IPGROUP_CTE = "IpGroup";
	/**
	 * \brief ValueHolder  attribute
	 */
	public static final String ATTRIBUTE_VALUEHOLDER_CTE = "ValueHolder";
	/**
	 * \brief MasterIpName attribute
	 */
	public static final String ATTRIBUTE_MASTERIPNAME_CTE = "MasterIpName";
	/**
	 * \brief Section attribute
	 */
	public static final String ATTRIBUTE_SECTION_CTE = "Section";
	/**
	 * \brief Insertion attribute
	 */
	static final String ATTRIBUTE_INSERTION_CTE = "Insertion";
	/**
	 * \brief Scope attribute
	 */
	static final String ATTRIBUTE_SCOPE_CTE = "Scope";
	/**
	 * \brief Header category
	 */
	static final String CATEGORY_VALUEHEADER_CTE = "header";
	// PDSC STEMMED ATTRIBUTES **************************************************
	/**
	 * \brief Board
	 */
	public static final String Pdsc_BoardCte = "Board";
	/**
	 * \brief Board Support
	 */
	public static final String Pdsc_Board_SupportCte = "Board Support";
	/**
	 * \brief Board Extension
	 */
	public static final String Pdsc_Board_ExtensionCte = "Board Extension";
	/**
	 * \brief Extension Board
	 */
	public static final String Pdsc_Extension_BoardCte = "Extension Board";
	/**
	 * \brief Board Component
	 */
	public static final String Pdsc_Board_ComponentCte= "Board Component";
	/**
	 * \brief Board Part
	 */
	public static final String Pdsc_Board_PartCte = "Board Part";
	/**
	 * \brief CMSIS
	 */
	public static final String Pdsc_CmsisCte = "CMSIS";
	/**
	 * \brief CMSIS Driver
	 */
	public static final String Pdsc_CmsisDriverCte = "CMSIS Driver";
	/**
	 * \brief Compiler
	 */
	public static final String Pdsc_CompilerCte = "Compiler";
	/**
	 * \brief Device
	 */
	public static final String Pdsc_DeviceCte = "Device";
	/**
	 * \brief STMicroelectronics vendor
	 */
	public static final String Pdsc_STMicroelectronicsVendorCte = "STMicroelectronics:13";
	// ENGINE STATUS ************************************************************
	/**
	 * \brief Engine status error
	 */
	public static final int ENGINE_ERROR_CTE = 0;
	/**
	 * \brief Engine status success
	 */
	public static final int ENGINE_SUCCESS_CTE = 1;
	/**
	 * \brief invalid parameter
	 */
	public static final int ENGINE_INVALIDPARAMETER_CTE = 2;
	/**
	 * \brief CMSIS Pack version not supported
	 */
	public static final int ENGINE_VERSION_NOT_SUPPORTED_CTE = 3;
	/**
	 * \brief Pack contain IP mode
	 */
	public static final int ENGINE_PACK_CONTAINS_IPMODE_CTE = 4;
	/**
	 * \brief CheckIntegrity software add failure
	 */
	public static final int CHECK_INTEGRITY_ADD_SW_FAILED
	= ENGINE_PACK_CONTAINS_IPMODE_CTE + 1;
	/**
	 * \brief CheckIntegrity remove software failure
	 */
	public static final int CHECK_INTEGRITY_RW_SW_FAILED
	= CHECK_INTEGRITY_ADD_SW_FAILED + 1;
	/**
	 * \brief CheckIntegrity set download failure
	 */
	public static final int CHECK_INTEGRITY_SET_DOWNLOAD_FAILED
	= CHECK_INTEGRITY_RW_SW_FAILED + 1;
	/**
	 * \brief CheckIntegrity reset download failure
	 */
	public static final int CHECK_INTEGRITY_RESET_DOWNLOAD_FAILED
	= CHECK_INTEGRITY_SET_DOWNLOAD_FAILED + 1;

	/**
	 * \brief Software pack already exists
	 */
	public static final int ENGINE_SOFTWAREPACK_EXIST_CTE
	= ENGINE_PACK_CONTAINS_IPMODE_CTE + 6;
	/**
	 * \brief Software pack missing
	 */
	public static final int ENGINE_SOFTWAREPACK_MISSING_CTE = ENGINE_SOFTWAREPACK_EXIST_CTE + 1;
	/**
	 * \brief Third party database directory cannot be created
	 */
	public static final int THIRDPARTYAPIDB_CANNOTCREATEDIRECTORY_CTE = ENGINE_SOFTWAREPACK_MISSING_CTE + 1;
	/**
	 * \brief Software pack cannot be populated
	 */
	public static final int ENGINE_SOFTWAREPACK_CANNOTPOPULATED_CTE = THIRDPARTYAPIDB_CANNOTCREATEDIRECTORY_CTE + 1;
	/**
	 * \brief Populate thread cannot be created
	 */
	public static final int ENGINE_CANNOTCREATEPOPULATEDTHREAD_CTE = ENGINE_SOFTWAREPACK_CANNOTPOPULATED_CTE + 1;
	/**
	 * \brief Cannot close database
	 */
	public static final int ENGINE_DATABASECLOSEERROR_CTE = ENGINE_CANNOTCREATEPOPULATEDTHREAD_CTE + 1;
	/**
	 * \brief Invalid pack name
	 */
	public static final int ENGINE_INVALIDPACKNAME_CTE = ENGINE_DATABASECLOSEERROR_CTE + 1;
	/**
	 * \brief SW pack removal failed
	 */
	public static final int ENGINE_CANNOTREMOVESWPACK_CTE = ENGINE_INVALIDPACKNAME_CTE + 1;

	// COMPONENT *****************************************************************
	/**
	 * \brief Software pack component cannot be created
	 */
	public static final int MXPACKAGES_CANNOTCREATECOMPONENT_CTE = 20;
	/**
	 * \brief Invalid IP/Mode
	 */
	public static final int MXPACKAGES_INVALID_IP_MODE_IP_CONFIG_CTE = MXPACKAGES_CANNOTCREATECOMPONENT_CTE + 1;

	// PLUGINS *******************************************************************
	/**
	 * \brief Invalid updater plugin
	 */
	public static final int INVALID_UPDATER_PLUGIN_CTE = 30;
	/**
	 * \brief Invalid project manager plugin
	 */
	public static final int INVALID_PROJECT_MANAGER_PLUGIN_CTE = 31;

	// THIRDPARTY ****************************************************************
	/**
	 * \brief Cube MX key word
	 */
	public static final String ENGINE_KEY_WORD_CUBE_MX_CTE = "IMPLEMENTED_WITH_STM32CUBEMX";
	/**
	 * \brief Cube MX migration key word
	 */
	public static final String ENGINE_KEY_WORD_CUBE_MX_MIGRATE_CTE = "CUBEMX_MIGRATION_CAPABILITY";

	/**
	 * \brief Empty string
	 */
	public static final String ENGINE_EMPTY_STRING_CTE = "";
	// CONDITION MANAGER *********************************************************
	/**
	 * \brief Condition manager: no condition yet
	 */
	public static final int CONDITIONMGR_NO_CONDITION_CTE = -1;
	/**
	 * \brief Condition manager: accept
	 */
	public static final int CONDITIONMGR_ACCEPT_CTE = 0;
	/**
	 * \brief Condition manager: require
	 */
	public static final int CONDITIONMGR_REQUIRE_CTE = 1;
	/**
	 * \brief Condition manager: deny
	 */
	public static final int CONDITIONMGR_DENY_CTE = 2;
	// ENGINE STATE *************************************************************
	/**
	 * \brief Engine state none
	 */
	public static final int ENGINE_STATE_NONE_CTE = 0;
	/**
	 * \brief Engine state busy populated
	 */
	public static final int ENGINE_STATE_BUSYPOPULATED_CTE = 2;
	/**
	 * \brief Engine state invalid
	 */
	public static final int ENGINE_STATE_INVALID_CTE = 4;

	// PARSER *******************************************************************
	/**
	 * \brief start expression
	 */
	static final char STARTEXPRESSION_CTE = '(';
	/**
	 * \brief end expression
	 */
	static final char ENDEXPRESSION_CTE = ')';
	/**
	 * \brief character 0
	 */
	static final char NUMBER_0_CTE = '0';
	/**
	 * \brief character 1
	 */
	static final char NUMBER_1_CTE = '1';
	/**
	 * \brief character 2
	 */
	static final char NUMBER_2_CTE = '2';
	/**
	 * \brief character 3
	 */
	static final char NUMBER_3_CTE = '3';
	/**
	 * \brief character 4
	 */
	static final char NUMBER_4_CTE = '4';
	/**
	 * \brief character 5
	 */
	static final char NUMBER_5_CTE = '5';
	/**
	 * \brief character 6
	 */
	static final char NUMBER_6_CTE = '6';
	/**
	 * \brief character 7
	 */
	static final char NUMBER_7_CTE = '7';
	/**
	 * \brief character 8
	 */
	static final char NUMBER_8_CTE = '8';
	/**
	 * \brief character 9
	 */
	static final char NUMBER_9_CTE = '9';
	/**
	 * \brief letter A
	 */
	static final char LETTER_A_CTE = 'A';
	/**
	 * \brief letter N
	 */
	static final char LETTER_N_CTE = 'N';
	/**
	 * \brief letter D
	 */
	static final char LETTER_D_CTE = 'D';
	/**
	 * \brief letter O
	 */
	static final char LETTER_O_CTE = 'O';
	/**
	 * \brief letter R
	 */
	static final char LETTER_R_CTE = 'R';
	/**
	  * \brief letter T
	  */
	static final char LETTER_T_CTE = 'T';
	/**
	 * \brief empty character
	 */
	static final char EMPTY_CTE = ' ';
	// TOKENS *******************************************************************
	/**
	 * \brief Require token
	 */
	public static final String REQUIRE_TOKEN_CTE = "AND";
	/**
	 * \brief Accept token
	 */
	public static final String ACCEPT_TOKEN_CTE = "OR";
	/**
	 * \brief Deny token
	 */
	public static final String DENY_TOKEN_CTE = "NOT";
	/**
	 * \brief Require deny token
	 */
	public static final String REQUIREDENY_TOKEN_CTE = "ANDNOT";
	/**
	 * \brief Token wait
	 */
	public static final String WAITNEXT_TOKEN_CTE = "WAIT";
	/**
	 * \brief Token empty
	 */
	public static final String EMPTY_TOKEN_CTE = "";
	// PROPAGATION **************************************************************
	/**
	 * \brief No propagation
	 */
	public static final int NO_PROPAGATION = -1;
	/**
	 * \brief Propagation resolved
	 */
	public static final int PROPAGATION_RESOLVED = 0;
	/**
	 * \brief Propagation unresolved
	 */
	public static final int PROPAGATION_UNRESOLVED = 1;
	// PARSER STATE *************************************************************
	/**
	 * \brief Parser state: initialisation
	 */
	static final int STATE_INIT_CTE = 0;
	/**
	 * \brief Parser state: open received
	 */
	static final int STATE_RCV_OPEN_CTE = 1;
	/**
	 * \brief Parser state: number received
	 */
	static final int STATE_RCV_NBR_CTE = 2;
	/**
	 * \brief Parser state: token received
	 */
	static final int STATE_RCV_TK_CTE = 3;
	/**
	 * \brief Parser state: close received
	 */
	static final int STATE_RCV_CLOSE_CTE = 4;
	/**
	 * \brief Parser state: new token
	 */
	static final int STATE_NEW_TK_CTE = 5;
	// CONSTANTE ****************************************************************
	/**
	 * \brief Require constante
	 */
	public static final String REQUIRE_CTE = "require";
	/**
	 * \brief Accept constante
	 */
	public static final String ACCEPT_CTE = "accept";
	/**
	 * \brief Deny condition
	 */
	public static final String DENY_CTE = "deny";
	/**
	 * \brief bad Operator condition
	 */
	public static final String BADOPERATOR_CTE = "bad_operator";
	// PATH *********************************************************************
	/**
	 * \brief Pack name seperator
	 */
	public static final  String PACK_NAME_SEPARATOR_CTE = ".";
	/**
	 * \brief CubeMX folder path
	 */
	public static final  String CubeMXFolder = "CubeMX/";
	/**
	 * \brief Modes document
	 */
	public static final  String Mode = "_Modes.xml";
	/**
	 * \brief Configs document
	 */
	public static final  String Config = "_Configs.xml";
	// CONSTANTE ****************************************************************
	/**
	 * \brief Patch SIi semaphore
	 */
	public static final String PATCH_SEMAPHORE_CTE = "SIi";

	/**
	 * \brief End populate thread signal
	 */
	public static final String ENGINE_END_POPULATE_THREAD_CTE = "endPopulateThread";
	
	/**
	 * \brief End check integrity thread signal
	 */
	public static final String ENGINE_END_CHECK_INTEGRITY_THREAD_CTE = "endCheckIntegrityThread";
	
	/**
	 * \brief List of available peripherique
	 */
	public static final String[] PeripheriqueListCte = {
			"ADC", "CAN", "DAC","DCMI","ETH","HDMI_CEC","HSEM","IPCC","I2C","I2S","LPTIM",
			"LTDC","QUADSPI","RCC","RNG","RTC","SAI","SDMMC","SPDIFRX","SPI","SYS",
			"TIM","UART","USART","USB","USB_OTG_FS","USB_OTG_HS",
			"DMA2D","DFSDM","DSI","MDIO","GPIO","FMC","DMA","Flash"};
	/**
	 * \brief Compatible alternate names of peripherique
	 */
	public static final String[][] PeripheriqueCompatibleListCte = {
			{"ADC"         , "analog digital converter"},
			{"CAN"         , "controller area network"},
			{"DAC"         , "digital analog converter"},
			{"DCMI"        , "digital camera interface"},
			{"ETH"         , "Ethernet","ethernet"},
			{"HDMI_CEC"    , "high definition multimedia interface"},
			{"HSEM"        , "hardware semaphore"},
			{"IPCC"        , "inter-processor communication and control"},
			{"I2C"         , "i2c","i2c bus","inter integrated cuircuit interface"},
			{"I2S"         , "i2s","integrated intership sound"},
			{"LPTIM"       , "low power timer","timer"},
			{"LTDC"        , "LCD controller","liquid crystal display","Thin fin Transistor","tft controller","tft display"},
			{"QUADSPI"     , "qspi memory","quad spi memory interface",},
			{"RCC"         , "reset clock controller"},
			{"RNG"         , "random number generator"},
			{"RTC"         , "real time clock"},
			{"SAI"         , "serial audio interface"},
			{"SDMMC"       , "sd/mmc memory card"},
			{"SPDIFRX"     , "audio digital interface receiver"},
			{"SPI"         , "serial peripheral interface"},
			{"SYS"         , "system configuration controller"},
			{"TIM"         , "timer"},
			{"UART"        , "uart"},
			{"USART"       , "usart","irda","uart"},
			{"USB"         , "usb","usb 1.1","usb device"},
			{"USB_OTG_FS"  , "usb full speed","usb device","usb host","usb otg"},
			{"USB_OTG_HS"  , "usb high speed","usb device","usb host","usb otg"},
			{"DMA2D"       , "image direct memory access","chrom art accelerator","graphics"},
			{"DFSDM"       , "digital filter sigma delta modulator"},
			{"DSI"         , "digital serial interface host controller","mipi"},
			{"MDIO"        , "ethernet phy interface","management data input output"},
			{"GPIO"        , "general purpose input output"},
			{"FMC"         , "flexible memory interface"},
			{"DMA"         , "direct memory access"},
			{"Flash"       ,"flash driver"}};
}
