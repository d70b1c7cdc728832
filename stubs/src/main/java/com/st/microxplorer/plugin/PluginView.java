/*
 * Stand-in for the STM32CubeMX plug-in base class: what the host asks of every plug-in view.
 */
package com.st.microxplorer.plugin;

/**
 * A plug-in of the host, reached by the other plug-ins through numbered tasks.
 */
public abstract class PluginView {

	/**
	 * Runs one task of the plug-in.
	 *
	 * @param typeTask number of the task
	 * @param paramTask parameter of the task (its type depends on the task)
	 * @return the answer of the task (its type depends on the task)
	 */
	public abstract Object getSpecificTask(int typeTask, Object paramTask);

	/** @return true while the plug-in cannot take a request */
	public abstract boolean isBusy();

	/** @return true once the plug-in is ready: a plug-in is ready as soon as it is built */
	public boolean isInitialized() {
		return true;
	}
}
