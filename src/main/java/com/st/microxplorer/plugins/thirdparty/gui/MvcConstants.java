package com.st.microxplorer.plugins.thirdparty.gui;

/**
 * Constants shared between several classes of the GUI.
 */
public final class MvcConstants {
	/**
	 * Pack download states passed between GUI classes as plain strings, so a changed value must
	 * match wherever the same text is expected.
	 */
	public static final String PACK_MUST_BE_DOWNLOADED = "PackMustBeDownloaded";
	public static final String PACK_NOT_DOWNLOADED = "PackNotDownloaded";
	public static final String PACK_DOWNLOADED = "PackDownloaded";
	public static final String PACK_DOWNLOADED_WITH_IPMODE = "PackDownloadedWithIpMode";
	public static final String PACK_DOWNLOADED_WITH_ERRORS = "PackDownloadedWithErrors";
	/**
	 * Character used to separate different components on the found matching
	 * components.
	 */
	public static final String MATCHING_CMP_SEPARATOR = ",";
	/**
	 * Compatibility is three-valued. Unknown is -1 so it stays apart from 0 and 1.
	 */
	public static final int PACK_COMPATIBILITY_UNKNOWN = -1;
	public static final int PACK_IS_COMPATIBLE = 1;
	public static final int PACK_IS_NOT_COMPATIBLE = 0;

	/**
	 * Not instantiable. The constructor throws even when reached through reflection.
	 */
	private MvcConstants() {
		throw new AssertionError();
	}
}
