/*
 * Stand-in for the STM32CubeMX application class: the same window and folders as MicroXplorer.
 */
package com.st.microxplorer.maingui;

/**
 * The host program under its product name.
 */
public class STM32CubeMX extends MicroXplorer {
}
