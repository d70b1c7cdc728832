/*
 * Contract for items shown in a view: each one gives its name with or without a type label and
 * exposes the Parameter or RefParameter behind it. The constants are the bracketed labels used as
 * type prefixes.
 */
package com.st.ipmodeconfigmanager.engine;

import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;

public interface Viewable
{

	public static final String NAME_TYPE_GROUP="[GROUP] ";
	public static final String NAME_TYPE_BUNDLE="[BUNDLE] ";
	public static final String NAME_TYPE_TAB="[TAB] ";
	public static final String NAME_TYPE_DESCRIPTION="[DESCRIPTION] ";
	public static final String NAME_TYPE_PARAM="[PARAM] ";
	public static final String NAME_TYPE_COMPONENT="[COMPONENT] ";
	
	public String getName();
	public Parameter getParamObject();
	public RefParameter getRefParamObject();
	public String getNameWithType();
	public String getNameWithoutBundle();
	
}
