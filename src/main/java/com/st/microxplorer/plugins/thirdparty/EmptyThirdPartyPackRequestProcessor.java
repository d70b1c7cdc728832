/*
 * No-op pack request processor that turns every pack request into a failure status or an empty
 * result, reached through one lazily created instance. Nothing is stored or changed, so batch mode
 * has no effect.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyThirdPartyPackRequestProcessor implements ThirdPartyPackRequestProcessorInterface {

	private static EmptyThirdPartyPackRequestProcessor instance;

	/**
	 * Protected rather than private, so subclasses can be built, though getInstance always creates
	 * this base class.
	 */
	protected EmptyThirdPartyPackRequestProcessor() {
	}

	@Override
	public EngineStatus populateSwPack (Object info) {
		// Every method returning an EngineStatus reports ERROR, so callers see each pack operation
		// as failed.
		return EngineStatus.ERROR;
	}

	@Override
	public List<PackFailure> addSoftwarePack (Object info, Map<String, XmlPack> packMap, Mcu mcu) {
		// The failure lists come from Collections.emptyList, which is shared and cannot be
		// modified, unlike the new ArrayList returned by the String-list methods.
		return Collections.emptyList();
	}

	@Override
	public List<PackFailure> addIntegratedSoftwarePack(Object info, Map<String, XmlPack> packMap,	Mcu mcu) {
		return Collections.emptyList();
	}

	@Override
	public List<PackFailure> removeSoftwarePack (Object info, boolean forcedRemove, Map<String, XmlPack> packMap) {
		return Collections.emptyList();
	}

	@Override
	public List<String> getAllSoftwarePackWithNewItems (Object info) {
		return new ArrayList<>(0);
	}

	@Override
	public EngineStatus setLabelMadeForStm32 (Object info) {
		return EngineStatus.ERROR;
	}

	@Override
	public EngineStatus removeLabelMadeForStm32 (Object info) {
		return EngineStatus.ERROR;
	}

	@Override
	public void startBatchMode() {
		// nothing to do
	}

	@Override
	public void endBatchMode() {
		// nothing to do

	}

	@Override
	public List<String> getListOfPackNotPopulated() {
		return new ArrayList<>(0);
	}

	@Override
	public int checkPackInUse(Object info) {
		// Zero is returned whatever info is passed.
		return 0;
	}

	@Override
	public List<PackFailure> setPopulateState (String ipName, SoftwarePackStatus state) {
		return Collections.emptyList();
	}

	@Override
	public EngineStatus checkPdcsCondition(Object info) {
		return EngineStatus.ERROR;
	}


	public static EmptyThirdPartyPackRequestProcessor getInstance() {
		if (instance == null) {
			instance = new EmptyThirdPartyPackRequestProcessor();
		}
		return instance;
	}

}
