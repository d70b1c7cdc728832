/*
 * Keeps copies of pdsc taxonomy descriptions and picks the text that matches a component's class
 * and group.
 */
package com.st.ipmodeconfigmanager.engine;

import com.st.components.pdscmanager.xml.common.Description;
import com.st.components.pdscmanager.xml.components.Component;

import java.util.ArrayList;
import java.util.List;

public class TaxonomyMgr
{

	private List<Description> descriptionList 			= null;
	
	public TaxonomyMgr()
	{
		// initialize lists
		descriptionList 			= new ArrayList<Description>() ;
	}
	
	/**
	 * A null argument leaves the current list unchanged; otherwise the list is replaced with
	 * copies.
	 */
	public void initLists(List<Description> descriptionList)
	{
		if(descriptionList != null)
		{
			this.descriptionList.clear();
			for( int index=0 ; index<descriptionList.size() ; index++)
			{
				this.descriptionList.add(new Description(descriptionList.get(index)) );
			}
		}
	}
	
	/**
	 * Class and group are compared case-insensitively, and a group match ends the search. An entry
	 * of that class with an empty group is the fallback, with the last one winning. For example,
	 * entries (Device, empty) and (Device, Startup) give the Startup text for group Startup and
	 * the first text for any other group. With no match, the result is an empty string.
	 */
	public String getTaxonomyDescription(Component component)
	{
		String description="";
		String defaultDescription = "";
		String cClass = component.getCClass();
		String cGroup = component.getCGroup();
		// look for a group description
		for(Description desc : descriptionList)
		{
			if(desc.getCclass().equalsIgnoreCase(cClass))
			{
				String currGroup = desc.getCgroup();
				if(currGroup.equalsIgnoreCase(cGroup))
				{
					description = desc.getTextDescription();
					break;
				} 
				else if(currGroup.isEmpty())
				{
					defaultDescription = desc.getTextDescription();
				}
			}
		}
		if(description.isEmpty())
		{
			return defaultDescription;
		}
		else
		{
			return description;
		}
	}
}
