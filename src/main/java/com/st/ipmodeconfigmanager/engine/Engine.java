/*
 * Keeps in-memory lists of modes, reference parameters and files built from the XmlManager data,
 * and tells registered listeners about changes using the IEngine event names. Each open sets the
 * XmlManager paths first and then has a new Factory rebuild the lists, so the lists always reflect
 * the files just opened. Edits update the lists and also go to XmlManager, and save() writes
 * through it. generateModeConfigFiles produces Modes and Configs XML from the pack's pdsc data and
 * then reopens the project folder to load them.
 */
package com.st.ipmodeconfigmanager.engine;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.Description;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.ipmodeconfigmanager.xml.MxPackages;
import com.st.ipmodeconfigmanager.xmlManager.XmlManager;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfigFile;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Engine implements IEngine
{
    /**
     * Source and target of all XML data; it stays null after the no-argument constructor until
     * setXmlManager is called.
     */
    private XmlManager xmlManager;
    /**
     * Replaced on every open and bound to this engine; it fills the three lists below through the
     * setters.
     */
    private Factory factory;

    /**
     * Delivers the IEngine events to listeners registered through addPropertyChangeListener.
     */
    private PropertyChangeSupport propertychangesupport;

    private List<RefMode> refModesList;
    private List<RefParameter> refParametersList;
    /**
     * The same list object is kept for the engine's whole life, because setFilelist copies into it
     * instead of replacing it.
     */
    private List<File> filesList;

    /**
     * Path of the .pdsc entry found by the last openPack, or null if none was found.
     */
    private String pdscFilePath;

    public Engine(XmlManager xmlManager)
    {
        this.xmlManager = xmlManager;
        this.refModesList = new ArrayList<RefMode>();
        this.refParametersList = new ArrayList<RefParameter>();
        this.filesList = new ArrayList<File>();
        this.propertychangesupport = new PropertyChangeSupport(this);
    }
    
    public Engine()
    {
        this.refModesList = new ArrayList<RefMode>();
        this.refParametersList = new ArrayList<RefParameter>();
        this.filesList = new ArrayList<File>();
        this.propertychangesupport = new PropertyChangeSupport(this);
    }

    public XmlManager getXmlManager()
    {
        return this.xmlManager;
    }

    public void setXmlManager(XmlManager xmlmanager)
    {
        this.xmlManager = xmlmanager;
    }

    public Factory getFactory()
    {
        return this.factory;
    }

    public void setFactory(Factory factory)
    {
        this.factory = factory;
    }

    public List<RefMode> getRefModesList()
    {
        return this.refModesList;
    }

    public void setRefModesList(List<RefMode> reflist)
    {
        this.refModesList = reflist;
    }

    public List<RefParameter> getRefParametersList()
    {
        return this.refParametersList;
    }

    public void setRefParametersList(List<RefParameter> refparameterslist)
    {
        this.refParametersList = refparameterslist;
    }

    public List<File> getFileList()
    {
        return this.filesList;
    }

    /**
     * Clears and refills the existing list, so references already obtained from getFileList see
     * the new content. The other setters swap in the caller's list instead.
     */
    public void setFilelist(List<File> fileList)
    {
    	this.filesList.clear();
        this.filesList.addAll(fileList);
    }

    public List<String> getModesNames()
    {
        List<String> namelist = new ArrayList<String>();
        for(RefMode mode : getRefModesList())
        {
            namelist.add(mode.getName());
        }
        return namelist;
    }

    /**
     * Collects parameter names from every mode with that name; an unknown name gives an empty
     * list.
     */
    public List<String> getParametersNames(String modename)
    {
        List<String> namelist = new ArrayList<String>();
        for(RefMode mode : getRefModesList())
        {
            if(modename.equals(mode.getName()))
            {
                for(Parameter parameter : mode.getParameters())
                {
                    namelist.add(parameter.getName());
                }
            }
        }
        return namelist;
    }

    public List<String> getRefParametersNames()
    {
        List<String> namelist = new ArrayList<String>();
        for(RefParameter refparameter : getRefParametersList())
        {
            namelist.add(refparameter.getName());
        }
        return namelist;
    }

    public List<String> getFilesNames()
    {
        List<String> namelist = new ArrayList<String>();
        for(File file : getFileList())
        {
            namelist.add(file.getName());
        }
        return namelist;
    }

    /**
     * Returns the first file whose name matches exactly, or null if none does.
     */
    public File getFile(String name)
    {
        for(File file : filesList)
        {
            if(file.getName().equals(name))
            {
                return file;
            }
        }
        return null;
    }

    /**
     * Paths are set before the Factory runs because Factory reads everything through XmlManager.
     * Unlike openPack, this fires no event.
     */
    public void openXmlFiles(String ipmodespath, String ipconfigspath)
    {
        xmlManager.setPath(ipmodespath, "ipmode");
        xmlManager.setPath(ipconfigspath, "ipconfig");
        factory = new Factory(this);
        factory.createFile();
        factory.createRefModes();
    }

    public RefParameter getRefParameter(String name)
    {
        for(RefParameter refp : getRefParametersList())
        {
            if(refp.getName().equals(name))
            {
                return refp;
            }
        }
        return null;
    }
    
    public RefParameter getRefParameterWithComment(String comment)
    {
        for(RefParameter refp : getRefParametersList())
        {
            if(refp.getComment().equals(comment))
            {
                return refp;
            }
        }
        return null;
    }

    public RefMode getRefMode(String name)
    {
        for(RefMode ref : this.refModesList)
        {
            if(ref.getName().equals(name))
            {
                return ref;
            }
        }
        return null;
    }

    /**
     * Same exact-name lookup as getFile; returns null when nothing matches.
     */
    public File getConfigFile(String name)
    {
        for(File cfile : this.filesList)
        {
            if(cfile.getName().equals(name))
            {
                return cfile;
            }
        }
        return null;
    }

    /**
     * Scans only the top level of path, which must be an existing directory because listFiles
     * returns null otherwise. Inside a folder named exactly CubeMX, files whose names contain
     * Modes.xml or Configs.xml are taken; elsewhere, any entry containing .pdsc is taken. When
     * several entries match, the last one listed wins, and a kind that is not found is passed on
     * as null.
     */
    public void openPack(String path)
    {
        String ipModesPath = null;
        String ipConfigsPath = null;
        String pdscPath = null;
        java.io.File folder = new java.io.File(path);
        for (java.io.File file : folder.listFiles())
        {
            if(file.isDirectory() && file.getName().equals("CubeMX"))
            {
                for(java.io.File f : file.listFiles())
                {
                    if(f.getName().contains("Modes.xml"))
                    {
                        ipModesPath = f.getAbsolutePath();
                    }
                    else if(f.getName().contains("Configs.xml"))
                    {
                        ipConfigsPath = f.getAbsolutePath();
                    }
                }
            }
            else if(file.getName().contains(".pdsc"))
            {
                pdscPath = file.getAbsolutePath();
            }
        }
        this.pdscFilePath = pdscPath;
        getXmlManager().setPath(ipModesPath, "ipmode");
        getXmlManager().setPath(ipConfigsPath, "ipconfig");
        getXmlManager().setPath(pdscPath, "pdsc");
        // Empties the current lists, which callers may still hold through the getters, before the
        // Factory builds new ones.
        this.filesList.clear();
        this.refModesList.clear();
        this.refParametersList.clear();
        factory = new Factory(this);
        factory.createFile();
        factory.createRefModes();
        // Old and new values are both null; PropertyChangeSupport still delivers this event, since
        // it only suppresses events whose values are equal and non-null.
        propertychangesupport.firePropertyChange(IEngine.OPEN_NEW_XML_EVENTS, null, null);
    }

    /**
     * Removing under oldName before adding makes a rename replace the old entry. Only the XML side
     * changes here, and no event is fired.
     */
    public void saveParameter(String refModeName, Parameter parameter, String refConfigFileName, String oldName)
    {
        getXmlManager().removeParameter(refModeName, oldName);
        getXmlManager().addParameter(refModeName, parameter, refConfigFileName);
    }

    public void saveRefParameter(RefParameter refparameter, String modename, String refConfigFileName)
    {
        // XmlManager receives a new RefParameter built from the given one, and the mode gets a
        // Parameter created from it. The engine's own refParametersList is not extended here.
        getXmlManager().addRefParameter(new RefParameter(refparameter, true), refConfigFileName);
        getXmlManager().addParameter(modename, refparameter.createParameter(), refConfigFileName);
        for(RefMode mode : getRefModesList())
        {
            if(mode.getName().equals(modename))
            {
                propertychangesupport.firePropertyChange(IEngine.REFMODE_PARAMETERS_CHANGE_EVENTS, mode.getName(), mode);
            }
        }
        // New value is the parameter name, which lets listeners refresh that entry.
        propertychangesupport.firePropertyChange(IEngine.REFPARAMETER_CHANGE_EVENTS, null, refparameter.getName());
    }

    /**
     * modeName must name an existing mode, because getRefMode returns null otherwise. A parameter
     * name that is not in the list makes the remove call a no-op.
     */
    public void deleteParameter(String parameter, String modeName)
    {
        List<Parameter> list = new ArrayList<Parameter>();
        getRefParametersList().remove(getRefParameter(parameter));
        propertychangesupport.firePropertyChange(IEngine.REFPARAMETER_CHANGE_EVENTS, parameter, null);
        RefMode mode = getRefMode(modeName);
        // Iterates over a copy so that removing from mode.getParameters() inside the loop does not
        // throw ConcurrentModificationException. One mode event fires per removed match.
        list.addAll(mode.getParameters());
        for(Parameter param : list)
        {
            if(param.getName().equals(parameter))
            {
                mode.getParameters().remove(param);
                propertychangesupport.firePropertyChange(IEngine.REFMODE_PARAMETERS_CHANGE_EVENTS, mode.getName(), mode);
            }    
        }
        getXmlManager().removeRefParameter(parameter);
    }

    /**
     * Reference parameters are matched by comment rather than by name, so the comment must be
     * non-null. modeName must name an existing mode.
     */
    public void deleteRefParameter(RefParameter refParameter, String modeName)
    {
        List<Parameter> list = new ArrayList<Parameter>();
        getRefParametersList().remove(getRefParameterWithComment(refParameter.getComment()));
        propertychangesupport.firePropertyChange(IEngine.REFPARAMETER_CHANGE_EVENTS, refParameter.getName(), null);
        RefMode mode = getRefMode(modeName);
        list.addAll(mode.getParameters());
        for(Parameter param : list)
        {
        	// Copies the list because the inner loop removes from the same lists; without the
        	// copy, iteration would throw ConcurrentModificationException.
        	List<RefParameter> copyRefParameterList = new ArrayList<RefParameter>();
        	copyRefParameterList.addAll(param.getRefParameterList());
        	for(RefParameter paramRefParameter : copyRefParameterList)
        	{
        		if(paramRefParameter.getComment().equals(refParameter.getComment()))
        		{
        			// The matching object is removed from every parameter of the mode, not just
        			// from the one where it was found. List.remove compares with equals.
        			for( Parameter parameter : mode.getParameters() )
        			{
        				parameter.getRefParameterList().remove(paramRefParameter);
        			}
        			propertychangesupport.firePropertyChange(IEngine.REFMODE_PARAMETERS_CHANGE_EVENTS, mode.getName(), mode);
        		}
        	}
        }
        getXmlManager().removeRefParameterWithComment(refParameter.getComment());
    }

    /**
     * Replaces the mode in place; set does not change the list's size, so the for-each loop stays
     * valid. The event fires even when no mode matched.
     */
    public void saveRefMode(String modename, RefMode refmode)
    {
        for(RefMode ref : this.refModesList)
        {
            if(ref.getName().equals(modename))
            {
                this.refModesList.set(this.refModesList.indexOf(ref), refmode);
            }
        }
        propertychangesupport.firePropertyChange(REFMODE_PARAMETERS_CHANGE_EVENTS, modename, refmode);
    }

    public void saveFile(String filename, File file)
    {
        for(File f : this.filesList)
        {
            if(f.getName().equals(filename))
            {
                // indexOf finds the first element equal to f, which is the one currently being
                // visited unless an earlier equal element exists.
                this.filesList.set(this.filesList.indexOf(f), file);
            }
        }
        // The XML entry is fetched and stored back under the old filename, and the File object
        // applies its changes to it. The event carries the old and new names.
        RefConfigFile refconfigfile = getXmlManager().getFile(filename);
        refconfigfile = file.modifyRefConfigFile(refconfigfile);
        getXmlManager().modifyTemplate(filename, refconfigfile);
        propertychangesupport.firePropertyChange(FILES_CHANGE_EVENTS, filename, file.getName());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        this.propertychangesupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        this.propertychangesupport.removePropertyChangeListener(listener);
    }

    public String getPdscFilePath()
    {
        return this.pdscFilePath;
    }

    public void save()
    {
        getXmlManager().save();
    }

	/**
	 * Needs the pdsc path already set in XmlManager, because the pack data comes from
	 * getPdscPackages.
	 */
	public List<RefMode> generateModeConfigFiles(String projectDirectory)
	{
		ConditionMgr	conditionMgr		= new ConditionMgr();
		TaxonomyMgr		taxonomyManager		= new TaxonomyMgr();
		// get pdsc packages
		PdscPackages pdscPackages = getXmlManager().getPdscPackages();
		// get user repo name
		String sRelativeRepoName = projectDirectory + java.io.File.separator + "CubeMX" + java.io.File.separator;
    	// Backslashes become forward slashes; for example, C:\proj gives C:/proj/CubeMX/.
    	sRelativeRepoName = sRelativeRepoName.replace("\\", "/");
    	
		// get packs information
		String packVendor 		= pdscPackages.getPackVendor();
		String packName 		= pdscPackages.getPackName();
		String packVersion 		= pdscPackages.getLatestReleaseVersion();
		
    	// Init Condition, Taxonomy and configs/Modes filename lists
    	List<Condition> 		pdscConditionList 				= pdscPackages.getConditionList();
    	List<Component> 		pdscComponentList 				= pdscPackages.getComponentList(true);
    	List<Description>		pdscTaxonomyDescriptionList		= pdscPackages.getTaxonomyDescriptionList();
    	conditionMgr.initLists(pdscConditionList);
    	taxonomyManager.initLists(pdscTaxonomyDescriptionList);
    	
    	// For example, vendor Acme, name Pack and version 1.0.0 give Acme.Pack.1.0.0_Modes.xml.
    	// This name contains Modes.xml, which is what openPack looks for inside the CubeMX folder.
    	String ipModesFileName	= packVendor+"."+packName+"."+packVersion+"_Modes.xml";
    	String ipConfigsFileName= packVendor+"."+packName+"."+packVersion+"_Configs.xml";

    	// Init Mx package
    	MxPackages clMxPackages = new MxPackages(packVendor, packName, packVersion, conditionMgr, taxonomyManager, "Packs");
    	clMxPackages.setIpConfigsFileName(sRelativeRepoName + ipConfigsFileName);
    	clMxPackages.setIpModesFileName(sRelativeRepoName + ipModesFileName);
    	// Carries the code templates from the currently loaded configs into the generated package.
    	clMxPackages.getIPConfigFileManage().setCodeTemplateList(this.xmlManager.getIpconfigmanager().getCodeTemplateList());
    	
		// Add component information for each component
    	Iterator<Component> itt = pdscComponentList.iterator();
    	while(itt.hasNext())
    	{
    		Component	cComponent = itt.next();
    		clMxPackages.addComponent(cComponent);
    	}
    	
    	clMxPackages.generateReferenceCondition();
    	clMxPackages.generateIpConfigs();
    	clMxPackages.generateIpModes();
    	
    	// Reloads the project folder so the lists reflect the generated files. The returned list
    	// is the one this reload built.
    	openPack(projectDirectory);
    	
    	return getRefModesList();
	}

	/**
	 * Returns false when openPack found no .pdsc entry; in that case parameters are not linked to
	 * reference parameters.
	 */
	public boolean openProject(String projectDirectory)
	{
        openPack(projectDirectory);

        if(this.getPdscFilePath() != null)
        {
            this.xmlManager.setPath(this.getPdscFilePath(), "pdsc");
            addRefParameterInParameter();
            return true;
        }
        return false;
	}

	/**
	 * Each mode parameter that has no reference parameter yet gets a copy of the first reference
	 * parameter with the same name. Already-linked parameters are skipped, so repeated calls add
	 * nothing twice.
	 */
	private void addRefParameterInParameter()
	{
		for(RefMode refMode :this.refModesList)
		{
			for(Parameter parameter : refMode.getParameters())
			{
				if(parameter.getRefParameterList().isEmpty())
				{
					for( RefParameter refParameter : this.refParametersList)
					{
						if(parameter.getName().equals(refParameter.getName()))
						{
							parameter.addRefParameter(new RefParameter(refParameter));
							break;
						}
					}
				}
			}
		
		}
	}
}
