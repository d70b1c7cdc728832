/*
 * Stand-in for the STM32CubeMX severity of a software pack diagnostic.
 */
package com.st.microxplorer.mcu;

/**
 * Severity of a component diagnostic.
 */
public enum SwPackDiagnosticSeverity {
	NONE,
	MINOR,
	MEDIUM,
	MAJOR
}
