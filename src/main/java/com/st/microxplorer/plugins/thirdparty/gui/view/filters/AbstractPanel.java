package com.st.microxplorer.plugins.thirdparty.gui.view.filters;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTaskPane;

/**
 * A collapsible pane with one checkbox per value of a single filter criterion, under a
 * check/uncheck toggle button. Subclasses only fix the criterion.
 */
public abstract class AbstractPanel extends JXTaskPane {

	private static final long serialVersionUID = -8261470999162640927L;

	/**
	 * String to show on reset filter button.
	 */
	private static final String UNCHECK_BUTTON_STRING = "Check/Uncheck All";

	/**
	 * If <code>true</code>, filter is active by default.
	 */
	private static final boolean DEFAULT_FILTER_VALUE = false;

	/**
	 *  Button used to uncheck all checkbox.
	 */
	private JButton uncheckButton;

	/**
	 * Map between {@link String} and {@link JCheckBox}. Useful to know inserted checkboxes, and
	 * based on status map in {@link FilterController}, decide to create a new checkbox.
	 */
	private final Map<String, JCheckBox> checkboxMap = new HashMap<>();

	/**
	 * Controller handling filters on table.
	 */
	private final FilterController controller;

	/**
	 * Inner panel of the UI which may change after filtering components tree.
	 */
	private final ThirdPartyUI mainUi;

	/**
	 * Criterion for filtering.
	 */
	private final FilterCriterion criterion;

	/**
	 * Active filter count indicator.
	 */
	private int activeFilterCount = 0;

	/**
	 * Constructor for filter pane.
	 * @param uiInner inner panel of the UI which may change after filtering components tree.
	 * @param controller controller handling filters.
	 * @param titlePanel pane title.
	 * @param criterion criterion for filtering.
	 */
	public AbstractPanel(final ThirdPartyUI uiInner,
			final FilterController controller, final String titlePanel,
			final FilterCriterion criterion) {
		super();
		this.controller = controller;
		mainUi = uiInner;
		this.criterion = criterion;
		setTitle(titlePanel);
		// create a button to reset all check of checkbox
		uncheckButton = createButton(UNCHECK_BUTTON_STRING);
		// The button must exist before this call, because the listeners are attached to it.
		createActionListeners();
	}

	/**
	 * Reset filters using this criterion (in particular on map nad on user display).
	 */
	public void reset() {
		// setSelected fires each box's item listener, which updates the controller filters and the
		// UI. Iterating a copy keeps the loop independent of checkboxMap if that triggers a
		// change.
		final List<JCheckBox> checkBoxList = new ArrayList<>(checkboxMap.values());
		for (final JCheckBox box : checkBoxList) {
			box.setSelected(DEFAULT_FILTER_VALUE);
			box.setEnabled(true);
		}
	}

	/**
	 * Update user interface with deployed checkboxes.
	 */
	public void updatePanel() {
		// Keys become checkbox labels and values their checked state.
		final Map<String,  Boolean> statusMap = controller.getFilterList(criterion);
		if (checkboxMap.isEmpty()) {// means not really opened
			// put check / uncheck button
			this.add(uncheckButton);
		}
		// display new panel
		updateAll(statusMap);
	}

	/**
	 * Creates button via a {@link JButton} object.
	 * @param name button name.
	 * @return Check JButton.
	 */
	private JButton createButton(final String name) {
		final JButton button = new JButton(name);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setOpaque(false);
		button.setRolloverEnabled(true);
		button.setForeground(STGraphicChart.BlackFG.getColor());
		button.setVisible(true);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		return button;
	}

	/**
	 * Creates listener for check buttons event.
	 */
	private void createActionListeners() {
		uncheckButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// activeFilterCount is recomputed only in updateAll. This compares against the
				// number of boxes checked at the last refresh, not against clicks since then.
				if (isAllChecked()) {
					unCheckAll();
				} else {
					checkAll();
				}
			}

			/**
			 * Un-Check all filter checkboxes.
			 */
			private void unCheckAll() {
				for (final JCheckBox box : new ArrayList<>(checkboxMap.values())) {
					box.setSelected(false);
					box.setEnabled(true);
				}
			}

			/**
			 * Checks all filter checkboxes.
			 */
			private void checkAll() {
				for (final JCheckBox box : new ArrayList<>(checkboxMap.values())) {
					box.setSelected(true);
					box.setEnabled(true);
				}
			}

			/**
			 * @return <code>true</code> if all checkboxes are selected, <code>false</code> otherwise.
			 */
			private boolean isAllChecked() {
				// With no checkboxes, 0 equals 0, so a click takes the uncheck branch and changes
				// nothing.
				return activeFilterCount == checkboxMap.size();
			}
		});

	}

	/**
	 * Gets a checkbox among known list.
	 * @param boxLabel checkbox label.
	 * @return a checkbox.
	 */
	private JCheckBox getCheckBox(final String boxLabel) {
		final JCheckBox checkbox;
		// An existing box is reused with its one listener. Only a new box gets a listener bound to
		// its label, so a kept label never gets a second listener.
		if (checkboxMap.containsKey(boxLabel)) {
			// get the object
			checkbox = checkboxMap.get(boxLabel);
		} else {
			// create the object
			checkbox = new JCheckBox(boxLabel);
			// add listener
			checkbox.addItemListener(new FilterCheckboxListener(controller, criterion, boxLabel, mainUi));
			// inserted checkboxes display is added at the end as it's executed more than once
		}
		return checkbox;
	}

	/**
	 * Updates a checkbox.
	 * @param checkbox checkbox to be updated.
	 * @param active active status.
	 */
	private void updateCheckbox(final JCheckBox checkbox, final boolean active) {
		// For a box that already has its listener, a state change here calls back into the
		// controller.
		checkbox.setSelected(active);
		// Only true entries are counted; for example, {A:true, B:false, C:true} gives 2.
		activeFilterCount += active ? 1 : 0;
	}

	/**
	 * Updates all check boxes display and status.
	 * @param statusMap elements to insert with active status.
	 */
	private void updateAll(final Map<String,  Boolean> statusMap) {
		activeFilterCount = 0;
		// The content is cleared and the button re-added first, so the button always sits above
		// the checkboxes.
		getContentPane().removeAll();
		add(uncheckButton);
		// Building a fresh map drops checkboxes whose labels are no longer in statusMap. Display
		// order follows statusMap iteration order.
		final Map<String, JCheckBox> newCheckboxMap = new HashMap<>();
		for (Map.Entry<String, Boolean> entry : statusMap.entrySet()) {
			final String label = entry.getKey();
			final JCheckBox checkbox = getCheckBox(label);
			updateCheckbox(checkbox, entry.getValue());
			add(checkbox);
			// put back to map
			newCheckboxMap.put(label, checkbox);
		}// end of entryset loop
		// clear map and insert new ones
		checkboxMap.clear();
		checkboxMap.putAll(newCheckboxMap);
	}

}
