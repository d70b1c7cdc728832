/*
 * Stand-in for the STM32CubeMX description of one selected component of a software pack.
 */
package com.st.microxplorer.mcu;

/**
 * Description of a selected component.
 */
public interface SwPackComponentDescription {

	String getVendor();

	String getGroup();

	String getSubgroup();

	/** @return the variant, "" when the component has none */
	String getVariant();

	/** @return the name of the parameter that selects the component */
	String getRefParamName();
}
