/*
 * Gives empty bodies to the model update, status change and reset callbacks, so a subclass
 * overrides only the notifications it needs to handle.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.Map;

/**
 * Provide an implementation of the observer that does nothing
 */
public abstract class DefaultObserver implements Observer
{

	@Override
	public void modelUpdated() 
	{}

	@Override
	public void statusChanged(final Map<Long, Boolean> statesChanged,
			final Map<Long, DependencyStatus> dependenciesChanged)
	{}

	@Override
	public void modelReset()
	{}

	
}
