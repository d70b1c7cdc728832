package com.st.ipmodeconfigmanager.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Filter_Device Class that mapping <Filter_Device c><Deny> <Require> and <Accept> tag
 *
 */
public class FilterDevice 
{    
    //========================================================================================
    // Static Declaration for Logger
    //----------------------------------------------------------------------------------------
	/**
	 *  Static Declaration for Logger
	 */
    private static final Logger LOGGER = LogManager.getLogger(FilterDevice.class);

    //========================================================================================
    // Members
    //----------------------------------------------------------------------------------------

    /**
     *  Core information
     */
    private String dCore       = "";
	/**
	 *  Family information
	 */
	private String dFamily     = "";
    /**
     *  SubFamily information
     */
    private String dSubFamily  = "";
    /**
     *  Variant information
     */
    private String dVariant    = "";
    /**
     *  Vendor information
     */
    private String dVendor     = "";
    /**
     *  Name information
     */
    private String dName       = "";    
    /**
     *  Compliant informatiom
     */
    private boolean compliant = true;
    /**
     *  Endian information
     */
    private String dEndian     = "";
    /**
     *  FPU information
     */
    private String Dfpu    = "FPU";
    /**
     *  Dtz information
     */
    private String Dtz = "";
    /**
     *  Dsp information
     */
    private String Dsp = "";

    //========================================================================================
    // Constructor
    //----------------------------------------------------------------------------------------
    /**
     * Constructor
     * @param core read from XML
     */
    public FilterDevice(final String core)
    {
        // The other attributes stay empty. addNode leaves empty attributes out, and the compliance
        // checks either skip them or let them match anything.
        this.dCore  = core;
    }

    /**
     * Constructor
     * @param core I.P mode core
     * @param family I.P mode family
     * @param subFamily I.P mode subfamily
     * @param variant I.P mode variant
     * @param vendor I.P mode vendor
     * @param name I.P mode name
     * @param endian I.P mode endian
     */
    public FilterDevice(final String  core,
                        final String  family, 
                        final String  subFamily,
                        final String  variant,
                        final String  vendor,
                        final String  name,
                        final String  endian )    
    {
        this.dCore    = core;              
        this.dFamily     = family;
        this.dSubFamily  = subFamily;
        this.dVariant    = variant;
        this.dVendor     = vendor;
        this.dName       = name;       
        this.dEndian     = endian;
        
    }
    
    /**
     * Constructor
     * add filter deviceNodes in current filter set
     * @param node tar node
     */
    public FilterDevice(final Node node)
    {
    	if (node != null)
        { 
    		// Only Element nodes have an attribute map; for other node types getAttributes returns
    		// null. An absent attribute keeps its empty default.
    		NamedNodeMap clNodeMap = node.getAttributes();
        	if (clNodeMap.getNamedItem("Dcore") != null)
        	{
        		this.dCore  = new String(clNodeMap.getNamedItem("Dcore").getNodeValue());
        	}
        
        	if (clNodeMap.getNamedItem("Dfamily") != null)
        	{
        		this.dFamily     = new String(clNodeMap.getNamedItem("Dfamily").getNodeValue());
        	}
        
        	if (clNodeMap.getNamedItem("DsubFamily") != null)
        	{
        		this.dSubFamily  = new String(clNodeMap.getNamedItem("DsubFamily").getNodeValue());
        	}
        
        	if (clNodeMap.getNamedItem("Dvariant") != null)
        	{
        		this.dVariant    = new String(clNodeMap.getNamedItem("Dvariant").getNodeValue());
        	}
        
        	if (clNodeMap.getNamedItem("Dvendor") != null)
        	{
        		this.dVendor     = new String(clNodeMap.getNamedItem("Dvendor").getNodeValue());
        	}
        
        	if (clNodeMap.getNamedItem("Dname") != null)
        	{
        		this.dName       = new String(clNodeMap.getNamedItem("Dname").getNodeValue());
        	}
        
        	if (clNodeMap.getNamedItem("Dendian") != null)
        	{
        		this.dEndian     = new String(clNodeMap.getNamedItem("Dendian").getNodeValue());
        	}
        }
    }
    
    
    /**
     * Add node into document
     * @param document Document to write in
     * @param typeNode Node To add
     * @return Node added
     */
    public Node addNode(Document document, String typeNode)
    {        
        // An attribute that was present but empty in the source node is dropped when written back.
        Element clNodeElement = document.createElement(typeNode);            
        
        // only write attribute with a valid content 
        if (!this.dCore.isEmpty() )
        {
            clNodeElement.setAttribute("Dcore", this.dCore);
        }

        if (!this.dFamily.isEmpty() )
        {
            clNodeElement.setAttribute("Dfamily", this.dFamily);
        }
        if (!this.dSubFamily.isEmpty())
        {
            clNodeElement.setAttribute("DsubFamily", this.dSubFamily);
        }

        if (!this.dVariant.isEmpty() )
        {
            clNodeElement.setAttribute("Dvariant", this.dVariant);
        }

        if (!this.dVendor.isEmpty() )
        {
            clNodeElement.setAttribute("Dvendor", this.dVendor);
        }
        
        if (!this.dName.isEmpty() )
        {
            clNodeElement.setAttribute("Dname", this.dName);
        }

        if (!this.dEndian.isEmpty() )
        {
            clNodeElement.setAttribute("Dendian", this.dEndian);
        }
        
        return clNodeElement;
    }
    
    /**
     * Compare two FilterDevices
     * @param fDevice FilterDevices to compare
     * @return True if devices are equal
     */
    public boolean isEqual(FilterDevice fDevice)
    {
    	boolean retVal = false;
    	// Compares only the seven XML attributes, case-sensitively. compliant, FPU, Dtz and Dsp
    	// are ignored. fDevice must not be null.
    	if( dCore.equals(fDevice.dCore) && dFamily.equals(fDevice.dFamily) && dSubFamily.equals(fDevice.dSubFamily) &&
    		dName.equals(fDevice.dName) && dVariant.equals(fDevice.dVariant) && dEndian.equals(fDevice.dEndian) && dVendor.equals(fDevice.dVendor))
    	{
    		retVal = true;
    	}
    	return retVal;
    }
    
    /**
     * Verify if device is in FilterDevices list
     * @param fDeviceList FilterDevices list
     * @return True id device is found in list
     */
    public boolean isInList(List<FilterDevice> fDeviceList)
    {
    	for(FilterDevice fdev : fDeviceList)
    	{
    		if(isEqual(fdev))
    		{
    			return true;
    		}
    	}    	
    	return false;
    }
    
    /**
     * Extract unique FilterDevices from FilterDevices list
     * @param fDeviceList FilterDevices from list
     * @return Returns unique FilterDevices list
     */
    public static List<FilterDevice> getUniqueFilterDeviceList(List<FilterDevice> fDeviceList)
    {
    	// Keeps the first of each group of equal devices, in input order. The pairwise search
    	// grows quadratically with the list size.
    	List<FilterDevice> retFilterDeviceList = new ArrayList<FilterDevice> ();
    	for (FilterDevice currFilterDevice:fDeviceList)
    	{
    		if (!currFilterDevice.isInList(retFilterDeviceList))
    		{
    			retFilterDeviceList.add(currFilterDevice);
    		}
    	}
    	return retFilterDeviceList;
    }
    
    /**
     * Check compliance of device
     * @return device compliance
     */
    public boolean isCompliant()
    {
        return compliant;
    }
    
    
    /**
     * Compute condition status
     * @return condition status
     */
    public int computeConditionStatus()
    {
        return 0;
    }  

    /**
     * Compliance check
     * @param mcuVendor Compliance with MCU vendor
     * @param mcuCore Compliance with MCU core
     * @param mcuFamily Compliance with MCU family
     * @param mcuSubFamily Compliance with MCU subfamily
     * @param mcuDname Compliance with MCU dname
     * @return Device compliance status
     */
    public boolean isDeny(String mcuVendor, String mcuCore, String mcuFamily, String mcuSubFamily, String mcuDname)
    {//Dprefix Dvendor-Dcore-Dfamily-DsubFamily-Dname
        boolean bRet = false;

        // The first matching attribute wins, and an empty filter attribute is skipped. Core,
        // family and subfamily match when the MCU value contains the filter value as a
        // case-sensitive substring. E.g. filter core "x4" denies MCU core "ab-x4".
        if (!dCore.equalsIgnoreCase("") && mcuCore.contains(dCore) && !mcuCore.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dFamily.equalsIgnoreCase("") && mcuFamily.contains(dFamily) && !mcuFamily.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dSubFamily.equalsIgnoreCase("") && mcuSubFamily.contains(dSubFamily) && !mcuSubFamily.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if(!dName.equalsIgnoreCase("") && !mcuDname.equalsIgnoreCase(""))
        {
            // Wildcards in the MCU name swap the roles: the MCU name becomes the pattern and the
            // filter name the subject. This match is case-sensitive, unlike verify.
            if(mcuDname.contains("*") || mcuDname.contains("?"))
            {
            	Pattern     p = Pattern.compile(wildcardToRegex(mcuDname));
                Matcher     m = p.matcher(dName);
                bRet = m.matches();
            }
            else if(mcuDname.contains(dName) || verify(dName, mcuDname))
            {
                // Here either the MCU name contains the filter name, or the filter name, taken as
                // a case-insensitive wildcard pattern, matches the whole MCU name.
                bRet = true;
            }
        }

        return bRet;
    }
    /**
     * Compliance check
     * @param mcuVendor Compliance with MCU vendor
     * @param mcuCore Compliance with MCU core
     * @param mcuFamily Compliance with MCU family
     * @param mcuSubFamily Compliance with MCU subfamily
     * @param mcuDname Compliance with MCU dname
     * @return Device compliance status
     */
    public boolean isRequire(String mcuVendor, String mcuCore, String mcuFamily, String mcuSubFamily, String mcuDname)
    {//Dprefix Dvendor-Dcore-Dfamily-DsubFamily-Dname
        boolean bRet = false;
        // All four tests must hold. An empty filter attribute is contained in any string, so it
        // imposes nothing, but each MCU value must itself be non-empty.
        if (mcuCore.contains(dCore) && !mcuCore.equalsIgnoreCase("") && 
        		mcuFamily.contains(dFamily) && !mcuFamily.equalsIgnoreCase("") &&
        		mcuSubFamily.contains(dSubFamily) && !mcuSubFamily.equalsIgnoreCase("") &&
        		(mcuDname.contains(dName) || verify(dName, mcuDname)) && !mcuDname.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        
        // A wildcard MCU name overrides the result above: the result becomes whether the filter
        // name matches it as a pattern.
        if(bRet && !dName.equalsIgnoreCase("") && !mcuDname.equalsIgnoreCase(""))
        {
            if(mcuDname.contains("*") || mcuDname.contains("?"))
            {
            	Pattern     p = Pattern.compile(wildcardToRegex(mcuDname));
                Matcher     m = p.matcher(dName);
                bRet = m.matches();
            }
        }
        
        return bRet;
    }
    
    
    
	/**
	 * Compliance check
	 * @param mcuVendor Compliance with MCU vendor
	 * @param mcuCore Compliance with MCU core
	 * @param mcuFamily Compliance with MCU family
	 * @param mcuSubFamily Compliance with MCU subfamily
	 * @param mcuDname Compliance with MCU dname
	 * @return Device compliance status
	 */
	public boolean isAccept(String mcuVendor, String mcuCore, String mcuFamily, String mcuSubFamily, String mcuDname) 
	{
		// Every filter attribute that is set must match; an empty one is no constraint. Each
		// filter value is a case-insensitive wildcard pattern that must cover the whole MCU value.
		boolean bDFamily = true;
		boolean bDsubFamily = true;
		boolean bDvendor = true;
		boolean bDname = true;
		boolean bDCore = true;	

		// For this one family, Dfamily is matched even when empty. An empty filter value gives a
		// pattern matching only an empty string or the bare optional prefix, so a filter without
		// Dfamily never accepts this family.
		if(mcuFamily.contentEquals("STM32MP1")) {
			bDFamily = verify(dFamily, mcuFamily);
		}else {
			if(!this.dFamily.isEmpty())
			{
				bDFamily = verify(this.dFamily, mcuFamily);			
			}
		}
		if(!this.dSubFamily.isEmpty())
		{
			bDsubFamily = verify(this.dSubFamily, mcuSubFamily);
		}
		if(!this.dVendor.isEmpty())
		{
			bDvendor = verify(this.dVendor, mcuVendor);
		}
		if(!this.dName.isEmpty())
		{
			bDname = verify(this.dName, mcuDname);
		}
		if(!this.dCore.isEmpty())
		{
			bDCore = verify(this.dCore, mcuCore);
		}

		return bDFamily && bDsubFamily && bDvendor && bDname && bDCore;
	}
    
	/**
	 * Compliance check
	 * @param mcuVendor Compliance with MCU vendor
	 * @param filterVendor Compliance with filter vendor
	 * @param mcuCore Compliance with MCU core
	 * @param filterCore Compliance with filter core
	 * @param mcuFamily Compliance with MCU family
	 * @param filterFamily Compliance with filter family
	 * @param mcuSubFamily Compliance with MCU subfamily
	 * @param filterSubFamily Compliance with filter subfamily
	 * @param mcuDname Compliance with MCU dname
	 * @param filterDname Compliance with filter dname
	 * @return Device compliance status
	 */
    public boolean isDeny(String mcuVendor,String filterVendor, String mcuCore,String filterCore, String mcuFamily, String filterFamily, String mcuSubFamily,String filterSubFamily,String mcuDname,String filterDname)
    {//Dprefix Dvendor-Dcore-Dfamily-DsubFamily-Dname
        boolean bRet = false;

        // Works like the five-argument form, but each attribute is tried against the MCU value
        // first and then the filter value. The first hit denies.
        if (!dCore.equalsIgnoreCase("") && mcuCore.contains(dCore) && !mcuCore.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dCore.equalsIgnoreCase("") && filterCore.contains(dCore) && !filterCore.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dFamily.equalsIgnoreCase("") && mcuFamily.contains(dFamily) && !mcuFamily.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dFamily.equalsIgnoreCase("") && filterFamily.contains(dFamily) && !filterFamily.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dSubFamily.equalsIgnoreCase("") && mcuSubFamily.contains(dSubFamily) && !mcuSubFamily.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dSubFamily.equalsIgnoreCase("") && filterSubFamily.contains(dSubFamily) && !filterSubFamily.equalsIgnoreCase(""))
        {
            bRet = true;
        }
        else if (!dName.equalsIgnoreCase("") && (filterDname.contains(dName) || verify(dName, filterDname)) && !filterDname.equalsIgnoreCase(""))
        {
            // The filter name is tried by substring or pattern before any wildcard handling of the
            // MCU name.
            bRet = true;
        }
        else if(!dName.equalsIgnoreCase("") )
        {
            // The MCU name takes priority. The filter name is used for the wildcard test only when
            // the MCU name is empty.
            if(!mcuDname.equalsIgnoreCase("") )
            {
                if(mcuDname.contains("*") || mcuDname.contains("?"))
                {
                	Pattern     p = Pattern.compile(wildcardToRegex(mcuDname));
                    Matcher     m = p.matcher(dName);
                    bRet = m.matches();
                }else if(mcuDname.contains(dName) || verify(dName, mcuDname)){
                    bRet = true;
                }
            }
            else if( !filterDname.equalsIgnoreCase(""))
            {
                if(filterDname.contains("*") || filterDname.contains("?"))
                {
                	Pattern     p = Pattern.compile(wildcardToRegex(filterDname));
                    Matcher     m = p.matcher(dName);
                    bRet = m.matches();
                }else if(filterDname.contains(dName) || verify(dName, filterDname)){
                    bRet = true;
                }
            }
        }
        
        return bRet;
    }
    /**
     * Compliance check
     * @param mcuVendor Compliance with MCU vendor
     * @param filterVendor Compliance with filter vendor
     * @param mcuCore Compliance with MCU core
     * @param filterCore Compliance with filter core
     * @param mcuFamily Compliance with MCU family
     * @param filterFamily Compliance with filter family
     * @param mcuSubFamily Compliance with MCU subfamily
     * @param filterSubFamily Compliance with filter subfamily
     * @param mcuDname Compliance with MCU dname
     * @param filterDname Compliance with filter dname
     * @return Device compliance status
     */
    public boolean isRequire(String mcuVendor,String filterVendor, String mcuCore,  String filterCore, String mcuFamily, String filterFamily , String mcuSubFamily,String filterSubFamily,String mcuDname,String filterDname)
    {//Dprefix Dvendor-Dcore-Dfamily-DsubFamily-Dname
        boolean bRet = false;
        
        // Every MCU and filter value must be non-empty and contain the matching filter attribute.
        // An empty filter attribute passes any non-empty value.
        if(mcuCore.contains(dCore) && !mcuCore.equalsIgnoreCase(""))
        {

        if(filterCore.contains(dCore) && !filterCore.equalsIgnoreCase(""))
        {

        if(mcuFamily.contains(dFamily) && !mcuFamily.equalsIgnoreCase(""))
        {
        if(filterFamily.contains(dFamily) && !filterFamily.equalsIgnoreCase(""))
        {

        if(mcuSubFamily.contains(dSubFamily) && !mcuSubFamily.equalsIgnoreCase(""))
        {
        if(filterSubFamily.contains(dSubFamily) && !filterSubFamily.equalsIgnoreCase(""))
        {

        if((mcuDname.contains(dName) || verify(dName, mcuDname)) && !mcuDname.equalsIgnoreCase("") )
        {
        if((filterDname.contains(dName) || verify(dName, filterDname)) && !filterDname.equalsIgnoreCase("") )
        {
            bRet = true;
        }
        }
        }
        }
        }
        }
        }
        
        
        }
        
        
        // Same wildcard override as the five-argument form. It uses the MCU name, or the filter
        // name only when the MCU name is empty.
        if(bRet && !dName.equalsIgnoreCase("") )
        {
            if(!mcuDname.equalsIgnoreCase("") )
            {
                if(mcuDname.contains("*") || mcuDname.contains("?"))
                {
                	Pattern     p = Pattern.compile(wildcardToRegex(mcuDname));
                    Matcher     m = p.matcher(dName);
                    bRet = m.matches();
                }
            }
            else if(!filterDname.equalsIgnoreCase("") )
            {
                if(filterDname.contains("*") || filterDname.contains("?"))
                {
                	Pattern     p = Pattern.compile(wildcardToRegex(filterDname));
                    Matcher     m = p.matcher(dName);
                    bRet = m.matches();
                }
            }
        }
        
        return bRet;
    }
        
	/**
	 *  Compliance check
	 * @param mcuVendor Compliance with MCU vendor
	 * @param filterVendor Compliance with filter vendor
	 * @param mcuCore Compliance with MCU core
	 * @param filterCore Compliance with filter core
	 * @param mcuFamily Compliance with MCU family
	 * @param filterFamily Compliance with filter family
	 * @param mcuSubFamily Compliance with MCU subfamily
	 * @param filterSubFamily Compliance with filter subfamily
	 * @param mcuDname Compliance with MCU dname
	 * @param filterDname Compliance with filter dname
	 * @return Device compliance status
	 */
    public boolean isAccept(String mcuVendor,String filterVendor, String mcuCore, String filterCore, String mcuFamily, String filterFamily, String mcuSubFamily,String filterSubFamily,String mcuDname,String filterDname)
    {//Dprefix Dvendor-Dcore-Dfamily-DsubFamily-Dname
        boolean bRet = false;
        
        // Unlike the five-argument isAccept, one matching attribute is enough. The tests mirror
        // the ten-argument isDeny, returning at the first hit and false when none match.
        if (!dCore.equalsIgnoreCase("") && mcuCore.contains(dCore) && !mcuCore.equalsIgnoreCase(""))
        {
          
            return true;
        }
        if (!dCore.equalsIgnoreCase("") && filterCore.contains(dCore) && !filterCore.equalsIgnoreCase(""))
        {
            
            return true;
        }
        if (!dFamily.equalsIgnoreCase("") && mcuFamily.contains(dFamily) && !mcuFamily.equalsIgnoreCase(""))
        {
            
            return true;
        }
        if (!dFamily.equalsIgnoreCase("") && filterFamily.contains(dFamily) && !filterFamily.equalsIgnoreCase(""))
        {
           
            return true;
        }
        if (!dSubFamily.equalsIgnoreCase("") && mcuSubFamily.contains(dSubFamily) && !mcuSubFamily.equalsIgnoreCase(""))
        {
            
            return true;
        }
        if (!dSubFamily.equalsIgnoreCase("") && filterSubFamily.contains(dSubFamily) && !filterSubFamily.equalsIgnoreCase(""))
        {
            
            return true;
        }
        if(!dName.equalsIgnoreCase("") )
        {
            if(!mcuDname.equalsIgnoreCase("") )
            {
                if(mcuDname.contains("*") || mcuDname.contains("?"))
                {
                	Pattern     p = Pattern.compile(wildcardToRegex(mcuDname));
                    Matcher     m = p.matcher(dName);
                    return m.matches();
                }else if(mcuDname.contains(dName) || verify(dName, mcuDname)){

                    return true;
                }
            }
            else if( !filterDname.equalsIgnoreCase(""))
            {
                if(filterDname.contains("*") || filterDname.contains("?"))
                {
                	Pattern     p = Pattern.compile(wildcardToRegex(filterDname));
                    Matcher     m = p.matcher(dName);
                    return m.matches();
                }
                else if(filterDname.contains(dName) || verify(dName, filterDname))
                {

                    return true;
                }
            }
        }
        return bRet;
    }
    
    
    
    /**
     * Dcore getter
     * @return MCU core
     */
	public String getCore() {
		return dCore;
	}
    
	/**
     * Dfamily getter
     * @return MCU family
     */
    public String getFamily()
    {
        return dFamily;
    }
    
    /**
     * DsubFamily getter
     * @return MCU subfamily
     */
    public String getSubFamily()
    {
        return dSubFamily;
    }
    
    /**
     * Dvariant getter
     * @return MCU variant
     */
    public String getVariant()
    {
        return dVariant;
    }
    
    /**
     * Dvendor getter
     * @return MCU vendor
     */
    public String getVendor()
    {
        return dVendor;
    }
    
    /**
     * Dname getter
     * @return MCU name
     */
    public String getName()
    {
        return dName;
    }
    
    /**
     * Dendian getter
     * @return MCU endian
     */
    public String getEndian()
    {
        return dEndian;
    }
    
    /**
     * Dfpu setter
     * @param dFpu
     */
    public void setDfpu(String dFpu)
    {
        Dfpu = dFpu;
    } 
    
    /**
     * FPU getter
     * @return FPU value
     */
    public String  getFpu()
    {
        return Dfpu;
    } 
    
    /**
     * Dtz getter
     * @return Dtz value
     */
    public String getDtz() {
		return Dtz;
	}

    /**
     * Dtz setter
     * @param dtz
     */
    public void setDtz(String dtz) {
		Dtz = dtz;
	}

    /**
     * Dsp getter
     * @return Dsp value
     */
    public String getDsp() 
    { 
    		return Dsp;
    }
    
    /**
     * Dsp setter
     * @param dsp
     */
	public void setDsp(String dsp) 
	{
		Dsp = dsp;
	}

	/**
     * Display FilterDevice
     */
    public void dump()
    {
        // Writes to standard output rather than the logger, and leaves empty attributes out.
        if(!this.dCore.isEmpty())
        {
            System.out.println("Filter Device --> Dcore : " + dCore);
        }
        if(!this.dFamily.isEmpty())
        {
            System.out.println("Filter Device --> Dfamily : " + dFamily);
        }
        if(!this.dSubFamily.isEmpty())
        {
            System.out.println("Filter Device -->  DsubFamily: " + dSubFamily);
        }
        if(!this.dVariant.isEmpty())
        {
            System.out.println("Filter Device --> Dvariant : " + dVariant);
        }
        if(!this.dVendor.isEmpty())
        {
            System.out.println("Filter Device --> Dvendor : " + dVendor);
        }
        if(!this.dName.isEmpty())
        {
            System.out.println("Filter Device --> Dname : " + dName);
        }
        if(!this.dEndian.isEmpty())
        {
            System.out.println("Filter Device --> Dendian : " + dEndian);
        }
    }
    /**
     * @param device devive
     * @param mcu mcu
     * @return Device compliance status
     */
    private boolean verify(final String device, final String mcu)
	    {            
	        // The device value is the pattern and the MCU value the subject. The match is
	        // case-insensitive and must cover the whole MCU string. E.g. device "ab*" matches
	        // "AB12", also when preceded by the optional prefix word.
	        String pattern = wildcardToRegex(device);
	        boolean match = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(mcu).matches();

	        LOGGER.debug("device = '" +device +"', mcu = '"+ mcu  +"' -> match = " + match);

	        return match;
	    }
    
	    /**
         * @param wildcard wild card
         * @return /^(Arm\s+)?...$/
         */
        private static String wildcardToRegex(final String wildcard)
	    {
	        StringBuilder s = new StringBuilder(wildcard.length());
	        // The optional leading word plus whitespace lets a subject carry that prefix and still
	        // match a bare pattern. E.g. "a.b*" becomes this group, then a\.b.*$.
	        s.append("^(Arm\\s+)?");
	        for (int i = 0, is = wildcard.length(); i < is; i++) 
	        {
	            char c = wildcard.charAt(i);
	            switch (c)
	            {
	                // '*' stands for any run of characters, including none, and '?' for exactly
	                // one character.
	                case '*':  s.append(".*");
	                		   break;

	                case '?':  s.append(".");
	                		   break;
	                // "protect" a bunch of special metacharacters
	                case '\\': 
	                case '+':
	                case '.':
	                case '|':
	                case '{':
	                case '}':
	                case '(': 
	                case ')':
	                case '^':
	                case '$':
	                			s.append("\\");
	                			s.append(c);
	                			break;
	           
	                // Characters not listed above are copied unchanged, so any other regex syntax
	                // in the wildcard keeps its regex meaning.
	                default: 
	                			s.append(c);
	            }        
	        }
	        
	        s.append("$");

	        return s.toString();
	    }
}
