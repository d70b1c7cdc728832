/*
 * Builds the filter side panel: a search field, the vendor and class filter panes, and a row of
 * toggle buttons. Each user action becomes filter criteria on the shared FilterController, after
 * which ThirdPartyUI is asked to refresh through filterUpdate. Typing goes through a Debouncer, so
 * keyword filters are rebuilt from the whole field text only after a pause, while each toggle
 * changes its criterion at once. The reset button clears the toggle states, every sub-panel, the
 * search text and all controller filters in one pass. The sub-panels receive the same controller
 * and UI objects as this panel.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.plugins.thirdparty.gui.view.filters.AbstractPanel;
import com.st.microxplorer.plugins.thirdparty.gui.view.filters.FilterClassPanel;
import com.st.microxplorer.plugins.thirdparty.gui.view.filters.FilterVendorPanel;
import com.st.microxplorer.plugins.thirdparty.model.PackStatus;
import com.st.microxplorer.plugins.thirdparty.util.Debouncer;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * Panel containing all filter elements
 *
 */
public class FilterPanel extends JPanel {

  /**
   * Delay value handed to keywordDebouncer; key releases in the search field go through it instead
   * of filtering at once.
   */
  private static final int KEYWORD_DEBOUNCE_DELAY = 500;

  private final ThirdPartyUI thirdPartyUi;

  private final STScrollPane scrollPane;
  private final JTextField searchField = new JTextField();

  /**
   * map of all available Filter panels
   */
  @SuppressWarnings("squid:S1319")
  private Map<Class<? extends AbstractPanel>, AbstractPanel> filterPanels = new LinkedHashMap<>();

  /**
   * Wait a little bit before searching for keyword
   */
  private Debouncer keywordDebouncer = new Debouncer(KEYWORD_DEBOUNCE_DELAY,
      new Debouncer.DebouncedTask() {
        // Reads controller and thirdPartyUi when it runs, not when this field is initialised, so
        // it works even though controller is assigned later, provided it runs after the
        // constructor.
        public void call() {
          final String searchString = searchField.getText();
          // Empty text removes all keyword filters and adds none.
          if (searchString.isEmpty()) {
            controller.removeFilters(FilterCriterion.KEYWORD);
          } else {
            // Old KEYWORD filters are dropped before new ones are added, so the filter set always
            // mirrors the current text rather than accumulating.
            controller.removeFilters(FilterCriterion.KEYWORD);
            // StringUtils.split breaks on whitespace and skips empty tokens, so "usb  host" adds
            // two KEYWORD filters, "usb" and "host", while text made only of spaces passes the
            // isEmpty check yet adds no filter.
            for (String keyword : StringUtils.split(searchString)) {
              controller.addFilter(FilterCriterion.KEYWORD, keyword);
            }
          }
          // Keyword changes call filterUpdate with true, while the toggle buttons and reset below
          // pass false.
          thirdPartyUi.filterUpdate(true);
        }
      });

  private final FilterController controller;

  public FilterPanel(final ThirdPartyUI thirdPartyUi, FilterController controller) {
    this.thirdPartyUi = thirdPartyUi;
    this.controller = controller;

    // LinkedHashMap keeps insertion order, so the vendor pane is shown above the class pane; the
    // Class keys let updateVendorsPanel and updateClassesPanel look each one up.
    filterPanels.put(FilterVendorPanel.class,
        new FilterVendorPanel(thirdPartyUi, controller, "Pack Vendor"));
    filterPanels.put(FilterClassPanel.class,
        new FilterClassPanel(thirdPartyUi, controller, "Software Component Class"));

    Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, "Filters");
    titledBorder.setTitleColor(STGraphicChart.Black.getColor());
    setBorder(titledBorder);
    setLayout(new BorderLayout());
    // Width is capped at 300 with unbounded height; the preferred size starts at 300 by 800.
    setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
    setPreferredSize(new Dimension(300, 800));

    // Task panes stack in the order added: search first, then the filter panels in map order.
    JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
    taskPaneContainer.add(createSearchPanel());

    for (final AbstractPanel ap : filterPanels.values()) {
      taskPaneContainer.add(ap);
    }

    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    // The button row sits above the panes, and the whole column scrolls as one through scrollPane.
    mainPanel.add(createButtonsPanel(), BorderLayout.NORTH);
    mainPanel.add(taskPaneContainer, BorderLayout.CENTER);

    scrollPane = new STScrollPane(mainPanel);

    add(scrollPane, BorderLayout.CENTER);

  }

  public void updateVendorsPanel() {
    // Relies on the constructor having registered a FilterVendorPanel under its class key.
    filterPanels.get(FilterVendorPanel.class).updatePanel();
  }

  public void updateClassesPanel() {
    filterPanels.get(FilterClassPanel.class).updatePanel();
  }

  private JXTaskPane createSearchPanel() {

    // Key release rather than key typed triggers the debouncer, so edits made with keys such as
    // Backspace or Delete also schedule a new keyword search.
    searchField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        keywordDebouncer.executeAfterDelay();
      }
    });
    JXTaskPane searchSelectionPanel = new JXTaskPane();
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    JLabel label = new JLabel();
    label.setIcon(Icons.FILTER_SEARCH.getIcon(Icons.ICON_LARGER));
    panel.add(Box.createRigidArea(new Dimension(10, 0)));
    panel.add(label);
    panel.add(Box.createRigidArea(new Dimension(10, 0)));
    panel.add(searchField);
    panel.add(Box.createRigidArea(new Dimension(20, 0)));
    searchSelectionPanel.add(panel);
    searchSelectionPanel.setTitle("Search");
    return searchSelectionPanel;
  }

  /**
   * Clears state without notifying the UI; callers must call filterUpdate afterwards, as the reset
   * button does.
   */
  private void reset() {
    for (final AbstractPanel panel : filterPanels.values()) {
      panel.reset();
    }
    // setText fires no key event, so the debouncer is not triggered here; removeAllFilters below
    // also drops the KEYWORD filters.
    searchField.setText("");
    controller.removeAllFilters();
  }

  private JPanel createButtonsPanel() {
    final JPanel panel = new JPanel();
    panel.setMaximumSize(new Dimension(200, 50));
    panel.setBorder(new EmptyBorder(0, 0, 5, 0));
    // With rows set to 1, GridLayout derives the column count from the number of components, so
    // all six buttons added below share one row.
    panel.setLayout(new GridLayout(1, 5));

    // Each toggle listener reads the selected state after the click: selected adds the criterion,
    // deselected removes every filter of that criterion, and the list is then refreshed.
    final JToggleButton favoriteButton = createFavoriteButton();
    favoriteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (favoriteButton.isSelected()) {
          controller.addFilter(FilterCriterion.FAVORITE);
        } else {
          controller.removeFilters(FilterCriterion.FAVORITE);
        }
        thirdPartyUi.filterUpdate(false);
      }
    });
    // Insertion indexes 0 to 5 match the add order, so the row reads favourite, selected,
    // installed, MX compatible, MCU compatible, reset.
    panel.add(favoriteButton, 0);

    final JToggleButton selectedButton = createSelectedButton();
    selectedButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (selectedButton.isSelected()) {
          controller.addFilter(FilterCriterion.SELECTED);
        } else {
          controller.removeFilters(FilterCriterion.SELECTED);
        }
        thirdPartyUi.filterUpdate(false);
      }
    });
    panel.add(selectedButton, 1);

    final JToggleButton installedButton = createInstalledButton();
    installedButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (installedButton.isSelected()) {
          // Installed means two PACK_STATUS values, DOWNLOADED and DOWNLOADED_WITH_IP_MODE;
          // turning the toggle off removes all PACK_STATUS filters at once.
          controller.addFilter(FilterCriterion.PACK_STATUS, PackStatus.DOWNLOADED.toString());
          controller.addFilter(FilterCriterion.PACK_STATUS,
              PackStatus.DOWNLOADED_WITH_IP_MODE.toString());
        } else {
          controller.removeFilters(FilterCriterion.PACK_STATUS);
        }
        thirdPartyUi.filterUpdate(false);
      }
    });
    panel.add(installedButton, 2);

    final JToggleButton mxCompatibleButton = createMxCompatibleButton();
    mxCompatibleButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (mxCompatibleButton.isSelected()) {
          controller.addFilter(FilterCriterion.MX_COMPATIBLE);
        } else {
          controller.removeFilters(FilterCriterion.MX_COMPATIBLE);
        }
        thirdPartyUi.filterUpdate(false);
      }
    });
    panel.add(mxCompatibleButton, 3);

    final JToggleButton mcuCompatibleButton = createMcuCompatibleButton();
    mcuCompatibleButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (mcuCompatibleButton.isSelected()) {
          controller.addFilter(FilterCriterion.MCU_COMPATIBLE);
        } else {
          controller.removeFilters(FilterCriterion.MCU_COMPATIBLE);
        }
        thirdPartyUi.filterUpdate(false);
      }
    });
    panel.add(mcuCompatibleButton, 4);

    final JButton resetAllButton = createResetButton();
    resetAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // JToggleButton.setSelected fires no ActionEvent, so the listeners above do not run;
        // reset() removes their filters through removeAllFilters instead.
        favoriteButton.setSelected(false);
        selectedButton.setSelected(false);
        installedButton.setSelected(false);
        mxCompatibleButton.setSelected(false);
        mcuCompatibleButton.setSelected(false);
        reset();
        thirdPartyUi.filterUpdate(false);
      }
    });
    panel.add(resetAllButton, 5);

    return panel;
  }

  private JButton createResetButton() {
    JButton button = new JButton();
    configureButton(button, Icons.FILTER_RESET.getIcon(Icons.ICON_LARGE), "Reset all filters");
    return button;
  }

  private JToggleButton createFavoriteButton() {
    JToggleButton button = new JToggleButton();
    configureButton(button, Icons.PACK_FAVORITE.getIcon(Icons.ICON_LARGE), "See only favorite packs");
    return button;
  }

  private JToggleButton createSelectedButton() {
    JToggleButton button = new JToggleButton();
    configureButton(button, Icons.FILTER_SELECTED_COMPONENT.getIcon(Icons.ICON_LARGE), "See only selected components");
    return button;
  }

  private JToggleButton createInstalledButton() {
    JToggleButton button = new JToggleButton();
    configureButton(button, Icons.FILTER_DOWNLOADED_PACKS.getIcon(Icons.ICON_LARGE), "See only packs installed without errors");
    return button;
  }

  private JToggleButton createMxCompatibleButton() {
    JToggleButton button = new JToggleButton();
    configureButton(button, Icons.FILTER_MX_COMPATIBLE_PACKS.getIcon(Icons.ICON_LARGE), "See only packs compatible with this version of " + ThirdParty.getRunningTool());
    return button;
  }

  private JToggleButton createMcuCompatibleButton() {
    JToggleButton button = new JToggleButton();
    configureButton(button, Icons.FILTER_MCU_VERIFIED_PACKS.getIcon(Icons.ICON_LARGE), "See only packs compatible with the current MCU");
    return button;
  }

  /**
   * Strips border, background fill and focus so only the icon shows in a 32 by 32 area; the same
   * icon is used for the normal, rollover, selected and disabled states.
   */
  private void configureButton(AbstractButton button, Icon icon, String tooltipText) {
    button.setOpaque(false);
    button.setBorderPainted(false);
    button.setBorder(null);
    button.setPreferredSize(new Dimension(32, 32));
    button.setContentAreaFilled(false);
    button.setFocusPainted(false);
    button.setFocusable(false);
    button.setIcon(icon);
    button.setRolloverIcon(icon);
    button.setSelectedIcon(icon);
    button.setDisabledIcon(icon);
    button.setToolTipText(tooltipText);
  }
}
