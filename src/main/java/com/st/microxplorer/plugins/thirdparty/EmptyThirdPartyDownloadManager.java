/*
 * No-op download manager shared through one lazily created instance; both methods ignore their
 * arguments.
 */
package com.st.microxplorer.plugins.thirdparty;

import java.util.List;

public class EmptyThirdPartyDownloadManager implements ThirdPartyDownloadManagerInterface {

	private static EmptyThirdPartyDownloadManager instance;

	private EmptyThirdPartyDownloadManager() {
	}

	@Override
	public void loadMissings(List<String> packs) {
		// nothing to do
	}

	@Override
	public void download(String packName) {
		// nothing to do
	}

	/**
	 * Created on the first call and returned again on every later call.
	 */
	public static EmptyThirdPartyDownloadManager getInstance() {
		if (instance == null) {
			instance = new EmptyThirdPartyDownloadManager();
		}
		return instance;
	}

}
