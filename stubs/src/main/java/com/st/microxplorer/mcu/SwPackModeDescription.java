/*
 * Stand-in for the STM32CubeMX description of one mode of a software pack: its components and APIs.
 */
package com.st.microxplorer.mcu;

import com.st.components.pdscmanager.xml.apis.Api;

import java.util.List;

/**
 * Description of a mode of a software pack.
 */
public interface SwPackModeDescription {

	String getModeName();

	/** @param path folder of the pack */
	void setRepository(String path);

	/**
	 * @param component the selected component
	 * @param refParam name of its parameter
	 * @return true if the component was added
	 */
	boolean addComponentDescription(Object component, String refParam, String initialValue, String defaultValue);

	/** @return the component descriptions (can be modified) */
	List<SwPackComponentDescription> getComponentDescriptions();

	void addApiDescriptions(List<Api> apis);

	/** @return the API descriptions (can be modified) */
	List<SwPackApiDescription> getApiDescriptions();
}
