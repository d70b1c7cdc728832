/*
 * Lists the download states of a pack, each paired with a label string, and convert maps a label
 * back to its state.
 */
package com.st.microxplorer.plugins.thirdparty.model;

public enum PackStatus {
	MUST_BE_DOWNLOADED("PackMustBeDownloaded"),
	NOT_DOWNLOADED("PackNotDownloaded"),
	DOWNLOADED("PackDownloaded"),
	DOWNLOADED_WITH_IP_MODE("PackDownloadedWithIpMode"),
	DOWNLOADED_WITH_ERRORS("PackDownloadedWithErrors"),
	DOES_NOT_EXIST("-"),
	UNDEFINED("Undefined");

	private String label;

	PackStatus(String label){
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Uses an exact, case-sensitive match on the label, so "-" gives DOES_NOT_EXIST; a null, empty
	 * or unknown label gives NOT_DOWNLOADED.
	 */
	public static PackStatus convert(String label) {
		if(label == null || label.isEmpty()){
			return PackStatus.NOT_DOWNLOADED;
		} else {
			for(PackStatus status :PackStatus.values()) {
				if(status.getLabel().contentEquals(label)) {
					return status;
				}
			}
		}
		return PackStatus.NOT_DOWNLOADED;
	}

}
