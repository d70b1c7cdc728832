package com.st.microxplorer.plugins.thirdparty.gui.view.filters;

import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Filter checkbox listener.
 */
class FilterCheckboxListener implements ItemListener {

  /**
   * Controller handling filters on table.
   */
  private final FilterController controller;

  /**
   * Criterion for filtering.
   */
  private final FilterCriterion criterion;

  /**
   * value of filtering criterion managed by this filter.
   */
  private final String value;

  /**
   * Main user interface.
   */
  private final ThirdPartyUI ui;

  /**
   * Creates the listener.
   * 
   * @param controller
   *          controller handling filters on table.
   * @param criterion
   *          criterion for filtering.
   * @param value
   *          value of filtering criterion managed by this listener.
   * @param ui
   *          main user interface.
   */
  public FilterCheckboxListener(final FilterController controller, final FilterCriterion criterion,
      final String value, final ThirdPartyUI ui) {
    // One listener exists per checkbox, bound to that checkbox's label value.
    this.controller = controller;
    this.criterion = criterion;
    this.value = value;
    this.ui = ui;
  }

  @Override
  public void itemStateChanged(final ItemEvent e) {
    // Selecting adds this value to the criterion's filters, and deselecting removes it. Other
    // state changes touch no filter.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      controller.addFilter(criterion, value);
    } else if (e.getStateChange() == ItemEvent.DESELECTED) {
      controller.removeFilter(criterion, value);
    }
    // The UI is refreshed on every state change, so checking all boxes triggers one refresh per
    // box that actually changed.
    ui.filterUpdate(false);
  }

}
