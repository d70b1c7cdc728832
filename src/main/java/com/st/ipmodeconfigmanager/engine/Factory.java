/*
 * Builds Engine's working lists from the data XmlManager has loaded. createRefModes copies each
 * mode with its configs, BSP dependencies, any pdsc description, and only the parameters marked as
 * added. createFile makes one File per reference config file and, for each argument, a
 * RefParameter bound to that File for every reference parameter with the same name. Results go to
 * the engine through its setters, so the XmlManager paths must be set before either method runs.
 */
package com.st.ipmodeconfigmanager.engine;

import com.st.ipmodeconfigmanager.xmlManager.ipconfig.Argument;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfigFile;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.BspDependency;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;

import java.util.ArrayList;
import java.util.List;

public class Factory
{
    private Engine engine;

    public Factory(Engine engine)
    {
        super();
        this.engine = engine;
    }

    public void createRefModes()
    {
        List<RefMode> reflist = new ArrayList<RefMode>();

        for(RefMode loopRefMode : engine.getXmlManager().getListOfRefMode())
        {        	
        	// Builds a new mode rather than reusing the one from XmlManager; its parameters are
        	// copies too.
        	RefMode refMode = new RefMode(loopRefMode.getName());

        	if(loopRefMode.getComment() != null)
        	{
        		refMode.setComment(loopRefMode.getComment());
        	}
           
        	for(RefMode.ConfigForMode configForMode : loopRefMode.getConfigForModeList())
        	{
        		refMode.addConfigForMode(configForMode);
        	}
           
            for(Parameter param : loopRefMode.getParameters())
            {
                // Parameters not marked as added are left out of the working mode.
                if (param.isAdded())
                {
                	Parameter parameter = new Parameter(param);
                	refMode.addParameter(parameter);
                }
            }

			// Check if a description is given and set the refMode's description
			String strDescrip	= engine.getXmlManager().getPdscDescription(loopRefMode.getName());
			if(strDescrip		!= null)
			{
				refMode.setDescription(strDescrip);
			}

			// Get associated dependencies
			for (BspDependency bspDependency : loopRefMode.getBspDependencyList())
			{
				refMode.addBspDependency(bspDependency);
			}

            reflist.add(refMode);
        }
        // Replaces the engine's mode list object entirely.
        this.engine.setRefModesList(reflist);
    }

    public void createFile()
    {
        List<File> reffilelist = new ArrayList<File>();
        List<RefParameter> refparameterlist = new ArrayList<RefParameter>();
        for(RefConfigFile refconfigfile : engine.getXmlManager().getListOfRefConfigFile())
        {
            // The File takes the reference config's own name plus the name and category of its
            // file.
            File file = new File(refconfigfile.getName(), refconfigfile.getFile().getName(), refconfigfile.getFile().getCategory());
            reffilelist.add(file);
            for(Argument argument : refconfigfile.getArguments())
            {
                // Every reference parameter whose name equals the argument yields a copy. An
                // argument shared by two config files gives two copies, each bound to its own
                // File.
                for(RefParameter refParameterLoop : engine.getXmlManager().getListOfRefParameter())
                {
                    if(refParameterLoop.getName().equals(argument.getName()))
                    {
                        RefParameter refParameter = new RefParameter(refParameterLoop.getName(), refParameterLoop.getComment(), refParameterLoop.getType(), file);
                        
                        if(refParameterLoop.getParameterDescription() != null)
                        {
                            refParameter.setParameterDescription(refParameterLoop.getParameterDescription());
                        }

                        if(refParameterLoop.getGroup() != null)
                        {
                            refParameter.setGroup(refParameterLoop.getGroup());
                        }

                        if(refParameterLoop.getTabName() != null)
                        {
                            refParameter.setTabName(refParameterLoop.getTabName());
                        }

                        refParameter.setVisible(refParameterLoop.isVisible());
                        refParameter.setFile(file);

                        String refParamType = refParameterLoop.getType();
                        // The type must be non-null, since a switch on a null String throws
                        // NullPointerException. Matching is case-sensitive, so Integer falls to
                        // the default case.
                        switch (refParamType)
                        {
                            case "integer":
                            case "hex":
                                // Minimum and maximum are copied only when present and non-empty,
                                // for integer and hex types alone.
                                if(refParameterLoop.getMinValue() != null && !refParameterLoop.getMinValue().isEmpty())
                                {
                                    refParameter.setMinValue(refParameterLoop.getMinValue());
                                }
                                if(refParameterLoop.getMaxValue() != null && !refParameterLoop.getMaxValue().isEmpty())
                                {
                                    refParameter.setMaxValue(refParameterLoop.getMaxValue());
                                }
                                break;
                            // Array types copy size, separator and element type, each only when
                            // non-empty.
                            case "Array":
                            	String arrayInfo = refParameterLoop.getArraySize();
                                if(arrayInfo != null && !arrayInfo.isEmpty())
                                {                    
                                    refParameter.setArraySize(arrayInfo);
                                }
                            	arrayInfo = refParameterLoop.getSeparator();
                                if(arrayInfo != null && !arrayInfo.isEmpty())
                                {                    
                                    refParameter.setSeparator(arrayInfo);
                                }
                            	arrayInfo = refParameterLoop.getArrayTypeElement();
                                if(arrayInfo != null && !arrayInfo.isEmpty())
                                {                    
                                    refParameter.setArrayTypeElement(arrayInfo);
                                }

                                break;
                            default :
                                break;
                        }
                        if(refParameterLoop.getPossibleValueList() != null)
                        {
                            // Values are appended to the new parameter's own list rather than
                            // sharing the source list.
                            for(PossibleValue value : refParameterLoop.getPossibleValueList())
                            {
                                refParameter.getPossibleValues().add(value);
                            }
                        }
                        if(refParameterLoop.getDefaultValue() != null)
                        {
                            refParameter.setDefaultValue(refParameterLoop.getDefaultValue());
                        }

                        if(refParameterLoop.getComment()!= null)
                        {
                            refParameter.setComment(refParameterLoop.getComment());
                        }
                        refparameterlist.add(refParameter);
                    }
                }
            }    
        }
        // The file list is copied into the engine's existing list, while the reference parameter
        // list replaces the old one.
        this.engine.setFilelist(reffilelist);
        this.engine.setRefParametersList(refparameterlist);
    }
   
}
