/*
 * Property names Engine passes to PropertyChangeSupport, letting listeners tell mode,
 * reference-parameter, file and open events apart.
 */
package com.st.ipmodeconfigmanager.engine;

public interface IEngine
{
	public static final String REFMODE_PARAMETERS_CHANGE_EVENTS = "refmodeparameterschangeevents";
	public static final String REFPARAMETER_CHANGE_EVENTS = "refparameterchangeevent";
	public static final String FILES_CHANGE_EVENTS = "fileschangeevents";
	public static final String OPEN_NEW_XML_EVENTS = "opennewxmlevents";
	public static final String SAVE_PROJECT_EVENTS = "saveprojectevents";
}
