/*
 * Stand-in for the STM32CubeMX description of one API of a software pack (marker type).
 */
package com.st.microxplorer.mcu;

/**
 * Description of an API of a software pack.
 */
public interface SwPackApiDescription {
}
