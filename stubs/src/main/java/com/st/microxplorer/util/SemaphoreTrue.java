/*
 * Stand-in for the STM32CubeMX semaphore that is always true: a device fact registered in the logical parser.
 */
package com.st.microxplorer.util;

/**
 * A semaphore that is always set.
 */
public class SemaphoreTrue {

	/** Name of the semaphore, under which the parser registers it */
	private final String name;

	public SemaphoreTrue(String name) {
		this.name = name;
	}
}
