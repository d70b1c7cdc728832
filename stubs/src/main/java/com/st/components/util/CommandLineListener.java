/*
 * Stand-in for the STM32CubeMX command line listener: the action of a typed command.
 */
package com.st.components.util;

/**
 * Action run when its command is typed.
 */
public interface CommandLineListener {

	/**
	 * @param args the words typed after the command name
	 * @return true if the command succeeded
	 */
	boolean onCommandEntered(String[] args);
}
