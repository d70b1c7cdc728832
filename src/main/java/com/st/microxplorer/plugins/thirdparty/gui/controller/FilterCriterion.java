/*
 * Lists the supported filter criteria; each constant carries three flags saying whether it applies
 * to packs, whether it applies to components, and whether its values are matched loosely.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

/**
 * List of supported filter criterion.
 */
public enum FilterCriterion {
	// Low-level advanced filters.
	PACK_NAME(true, false, false),
	PACK_VENDOR(true, false, false),
	PACK_VERSION(true, false, false),
	VENDOR(false, true, false),
	BUNDLE(false, true, false),
	CLASS(false, true, false),
	GROUP(false, true, false),
	SUBGROUP(false, true, false),
	VARIANT(false, true, false),
	VERSION(false, true, false),
	PACK_STATUS(true, false, false),
	/**
	 * The only criterion that applies to both packs and components.
	 */
	SELECTED(true, true, false),
	FAVORITE(true, false, false),
	MX_COMPATIBLE(true, false, false),
	MCU_COMPATIBLE(true, false, false),

	// Higher level filters.
	KEYWORD(false, true, true);

	/**
	 * Package-private, so other classes in this package read the flags directly.
	 */
	final boolean applyOnPack;
	final boolean applyOnComponent;
	final boolean looseMatching;

	private FilterCriterion(boolean applyOnPack, boolean applyOnComponent, boolean looseMatching) {
		this.applyOnPack = applyOnPack;
		this.applyOnComponent = applyOnComponent;
		this.looseMatching = looseMatching;
	}
}
