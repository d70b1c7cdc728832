package com.st.microxplorer.plugins.thirdparty.gui.view.filters;

import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;

/**
 * Manages filter panel using vendor.
 */
public class FilterVendorPanel extends AbstractPanel {

	/**
	 * @param uiInner inner panel of the UI which may change after filtering components tree.
	 * @param controller controller handling filters.
	 * @param panelName pane title.
	 */
	public FilterVendorPanel(final ThirdPartyUI uiInner, final FilterController controller, final String panelName) {
		// This fixes the criterion to PACK_VENDOR; the checkbox labels come from the controller's
		// filter list for that criterion.
		super(uiInner, controller, panelName, FilterCriterion.PACK_VENDOR);
	}

}
