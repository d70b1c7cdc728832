/*
 * No-op IP manager shared through one lazily created instance: updates do nothing and queries
 * report nothing in use.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.ArrayList;
import java.util.List;

public class EmptyThirdPartyIpManager implements ThirdPartyIpManagerInterface {

	private static EmptyThirdPartyIpManager instance;

	private EmptyThirdPartyIpManager() {
	}

	@Override
	public void updatePacks(List<ModelPack> packList, List <String> addedPacks, List <String> modifiedPacks, List <String> removedPacks) {
		// nothing to do
	}


	@Override
	public List<ThirdPartySw> getIpInUse() {
		// Returns a new empty ArrayList on each call, so a caller may add to it without affecting
		// other callers.
		return new ArrayList<>(0);
	}
	
	@Override
	public List<ThirdPartySw> restore(List<ThirdPartySw> ips) {
		return new ArrayList<>(0);
	}

	@Override
	public int updateModelDuringProjectLoad() {
		// Zero and false, the results when no IP is updated.
		return 0;
	}

	@Override
	public boolean updateModel(ThirdPartySw ip) {
		return false;
	}


	public static EmptyThirdPartyIpManager getInstance(){
		if (instance == null) {

			instance = new EmptyThirdPartyIpManager();
		}
		return instance;
	}

}
