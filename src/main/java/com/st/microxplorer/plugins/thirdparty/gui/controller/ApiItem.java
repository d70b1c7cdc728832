package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.util.ApiManager;

import java.util.List;

/**
 * This class is a wrapper for all API items, containing the pack to which this
 * API belongs.
 */
public class ApiItem {

	/**
	 * Pack containing this API.
	 */
	private final PackItem pack;
	/**
	 * API.
	 */
	private final ApiManager.ApiElement api;

	/**
	 * Constructor
	 * 
	 * @param pack
	 *            this API parent.
	 * @param api
	 *            the API to be managed with this item.
	 */
	public ApiItem(PackItem pack, ApiManager.ApiElement api) {
		// Both references are stored as given. A null pack fails only when a pack-level getter is
		// called, and a null API fails on any API getter.
		this.pack = pack;
		this.api = api;
	}

	/**
	 * Get the API class.
	 * 
	 * @return the name of the class to which this item belongs.
	 */
	public String getPdscClass() {
		return api.getPdscClass();
	}

	/**
	 * Get the API group.
	 * 
	 * @return the name of the group to which this item belongs.
	 */
	public String getGroup() {
		return api.getGroup();
	}

	/**
	 * Get the API version.
	 * 
	 * @return the version of this item.
	 */
	public String getVersion() {
		return api.getVersion();
	}

	/**
	 * Get the pack repository.
	 * 
	 * @return the pack repository where this API was found.
	 */
	public String getRepository() {
		// Repository, full name, verification and integration are read from the parent pack, so
		// every API of one pack reports the same values.
		return pack.getRepository();
	}

	/**
	 * Get pack full name.
	 * 
	 * @return the full name of this parent.
	 */
	public String getPackFullName() {
		return pack.getPackFullName();
	}

	/**
	 * Get the list of files that are part of this API.
	 * 
	 * @return the list of files found in the PDSC.
	 */
	public List<String> getFiles() {
		return api.getFiles();
	}

	/**
	 * Check if this API is used by at least one component.
	 * 
	 * @return true if this API is used by at least one component, false otherwise.
	 */
	public boolean isUsed() {
		// Used and selected state are read from the API element on every call, never cached in
		// this item.
		return api.isUsed();
	}

	/**
	 * Is this API is selected?
	 * 
	 * @return true if this API has been selected by the user.
	 */
	public boolean isSelected() {
		return api.isSelected();
	}

	/**
	 * Check if the parent pack has been verified on the current MCU.
	 * 
	 * @return true if the pack is verified, otherwise returns false.
	 */
	public boolean packIsVerifiedOnCurrentMcu() {
		return pack.packIsVerifiedOnCurrentMcu();
	}

	/**
	 * Check if the parent pack is integrated.
	 * 
	 * @return true if the underlying parent is integrated.
	 */
	public boolean packIsIntegrated() {
		return pack.packIsIntegrated();
	}
}
