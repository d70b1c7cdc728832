/*
 * No-op MCU manager whose semaphore calls do nothing, reached through one lazily created instance.
 */
package com.st.microxplorer.plugins.thirdparty;

public final class EmptyThirdPartyMcuManager implements ThirdPartyMcuManagerInterface {

	private static EmptyThirdPartyMcuManager instance;

	private EmptyThirdPartyMcuManager() {
	}

	@Override
	public void setSemaphores() {}

	@Override
	public void resetSemaphores() {}


	public static EmptyThirdPartyMcuManager getInstance() {
		if (instance == null) {
			instance = new EmptyThirdPartyMcuManager();
		}
		return instance;
	}


}
