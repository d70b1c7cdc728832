/*
 * Lays out the software-pack component selector as one Swing panel and keeps it in step with the
 * model. Filters sit on the left, details and warnings on the right, and the component tree sits
 * in the centre with the dependency view below it; all three side panes are collapsible, and a
 * button row runs along the bottom. Model and migration callbacks lead into updateAllPanels or
 * updateDetailsAndDependencies. Two debouncers merge bursts of filter edits (800 ms) and state
 * changes (50 ms) into single refreshes. The last item shown is kept so the details and dependency
 * panes survive refreshes, and a static map shared by every instance records the pack version
 * chosen for each pack.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableListener;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.util.Debouncer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXCollapsiblePane;

public final class ThirdPartyUI extends JPanel
    implements Observer, Migration.MigrationProcessListener {

  /**
   * Colour as an "#rrggbb" string built by getColorHexCode, so other views can put it into
   * HTML-style text.
   */
  public static final String RGB_HEX_CLASS_COLOR = getColorHexCode(STGraphicChart.LightBlue.getColor());

  /**
   * Same "#rrggbb" form as the constant above, built from a different chart colour.
   */
  public static final String RGB_HEX_INCOMPATIBLE_COLOR = getColorHexCode(STGraphicChart.LightGray.getColor());

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = -1983057430250128744L;

  /**
   * Filter debounce delay in milliseconds (when the user is typing in a filter or if filters update callbacks are called successively)
   */
  private static final int FILTER_DEBOUNCE_DELAY = 800;

  /**
   * The delay to wait before update the GUI in case of state (selection, download, erro..) change
   */
  private static final int STATE_UPDATE_DEBOUNCE_DELAY = 50;

  /**
   * Logs layout steps, status-change flags, the chosen pack versions and refresh failures at debug
   * or error level.
   */
  private static final org.apache.log4j.Logger LOGGER =
      Logger.getLogger(ThirdPartyUI.class.getName());

  /**
   * Static, so every ThirdPartyUI reads and writes the same versions through the static getter and
   * setter; the constructor clears it, so a new UI starts with no remembered choices.
   */
  private static final Map<String, String> SELECTED_PACK_VERSIONS = new HashMap<>();

  /**
   * Package-private so ThirdPartyDialog can call cancelSelection on it when its window is closed.
   */
  final FilterController controller;


  /**
   * The statefull data model
   */
  final AbstractModel model;
  /**
   * Global panel (Main + Button panel)
   */
  private final JPanel globalPanel = new JPanel();

  /**
   * The default mouse cursor
   */
  private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

  /**
   * The wait mouse cursor
   */
  private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

  /**
   * Main panel
   */
  private final JPanel mainPanel = new JPanel();
  /**
   * The filter panel with all the filters widgets
   */
  private FilterPanel filterPanel;
  /**
   * The dependencies panel
   */
  private DependenciesPanel dependencyPanel;
  /**
   * The details warning panel
   */
  private DetailsWarningPanel detailsWarningPanel;
  /**
   * The button panel (Ok and Cancel)
   */
  private JPanel buttonPanel;
  /**
   * The ok button
   */
  private JButton okButton = new JButton("Ok");
  /**
   * The cancel button
   */
  private JButton cancelButton = new JButton("Cancel");
  /**
   * The component tree panel
   */
  private ComponentTreePanel componentTreePanel;
  /**
   * Filter collapsible panel
   */
  private JXCollapsiblePane collapsibleFilters;

  /**
   * Details collapsible panel
   */
  private JXCollapsiblePane collapsibleDetails;

  /**
   * Dependencies collapsible panel
   */
  private JXCollapsiblePane collapsibleDependencies;

  /**
   * The parent dialog
   */
  private JDialog dialog = null;
  /**
   * The item displayed in details and dependency panel
   */
  private AbstractItem lastItemDisplayedInDetailsAndDependencyPanel = null;

  /**
   * Set by statusChanged and cleared only after the debounced task has refreshed the tree. Because
   * the flag is OR-ed, several events arriving within the delay lead to one refresh.
   */
  private boolean updateComponentPanel = false;
  /**
   * Same pattern as the flag above, but only dependency changes set it, and it drives a refresh of
   * the dependency panel.
   */
  private boolean updateDependencyPanel = false;

  /**
   * Debounced filter update
   */
  private Debouncer filterDebouncer = new Debouncer(FILTER_DEBOUNCE_DELAY, new Debouncer.DebouncedTask() {
    @Override
    public void call() {
      // Runs once the filter delay has passed, rebuilding the tree from the controller's filtered
      // data before the class and vendor lists are refreshed.
      componentTreePanel.update(controller);
      filterPanel.updateClassesPanel();
      filterPanel.updateVendorsPanel();
      // Restores the cursor that filterUpdate changed to the wait cursor.
      componentTreePanel.setCursor(defaultCursor);
      // With the item cleared, the call below takes its reset branch and empties the details pane,
      // the dependency pane and the tree selection.
      lastItemDisplayedInDetailsAndDependencyPanel = null;
      updateDetailsAndDependencies();
    }
  });


  /**
   * Debounced update for component tree panel and dependencies panel
   */
  private Debouncer statusUpdateDebouncer =
      new Debouncer(STATE_UPDATE_DEBOUNCE_DELAY, new Debouncer.DebouncedTask() {
        @Override
        public void call() {
          // Each panel is refreshed only if some statusChanged call flagged it since the last run;
          // its flag is then cleared for the next burst.
          if (updateComponentPanel) {
            componentTreePanel.update();
            updateComponentPanel = false;
          }
          if (updateDependencyPanel) {
            dependencyPanel.refresh();
            updateDependencyPanel = false;
          }
        }
      });

  /**
   * Constructor
   *
   * @param model statefull data model
   */
  public ThirdPartyUI(AbstractModel model) {
    // The controller must exist and be queried before buildPanels, because FilterPanel and
    // DetailsWarningPanel receive it and the debounced tasks read from it.
    this.model = model;
    controller = new FilterController(model);
    controller.queryModel();
    // Clears the static map, so versions chosen in an earlier UI are forgotten.
    SELECTED_PACK_VERSIONS.clear();
    LOGGER.debug(getClass().getName());
    LOGGER.debug(System.getProperty("user.name"));
    setMinimumSize(new Dimension(800, 600));
    buildPanels();

    // Registers as the migration listener last, once the buttons that the migration callbacks
    // disable exist.
    Migration.setProcessListener(this);
  }

  /**
   * Set the dialog reference
   *
   * @param dialog dialog
   */
  public void setDialog(JDialog dialog) {
    // Stays null until ThirdPartyDialog sets it; the Ok and Cancel handlers test for null before
    // they hide it.
    this.dialog = dialog;
  }

  /**
   * Build all panels
   */
  public void buildPanels() {
    setLayout(new BorderLayout());

    globalPanel.setLayout(new BorderLayout());

    // Must run before the two adds below, because it is what creates buttonPanel and fills
    // mainPanel.
    buildMainAndButtonPanels();
    globalPanel.add(mainPanel, BorderLayout.CENTER);
    globalPanel.add(buttonPanel, BorderLayout.SOUTH);

    add(globalPanel, BorderLayout.CENTER);
  }

  /**
   * Build the main panel and the button panel
   */
  private void buildMainAndButtonPanels() {
    LOGGER.debug("buildMainPanel");

    // Panels definition
    filterPanel = new FilterPanel(this, controller);
    componentTreePanel = new ComponentTreePanel();
    // Routes tree events to the controller or to the details and dependency panes.
    componentTreePanel.addListener(new ComponentTreeTableListener() {
      @Override
      public void changeComponentState(Long componentId, boolean selected) {
        controller.changeComponentState(componentId, selected);
      }

      @Override
      public void downloadPack(String packFullName) {
        controller.downloadPack(packFullName);
      }

      @Override
      public void showDetailsAndDependencies(AbstractItem item) {
        // This goes to the AbstractItem overload, which records the item as the one on display.
        updateDetailsAndDependencies(item);
      }

      @Override
      public void showDetailsAndDependencies(ApiItem item) {
        // This goes to the ApiItem overload, which shows the item but does not change the
        // remembered item.
        updateDetailsAndDependencies(item);
      }

      @Override
      public void changePackVersion(PackItem newVersion, PackItem oldVersion) {
        // Disables the old version in the controller. If the panes show an item from the old pack,
        // they switch to the new version, so a component from v1 is replaced by the v2 pack item.
        // The cast chooses the AbstractItem overload, which records newVersion; without it, the
        // PackItem overload would be picked and the remembered item would not change.
        controller.disablePackVersion(oldVersion.getPackFullName());
        if (lastItemDisplayedInDetailsAndDependencyPanel != null
            && lastItemDisplayedInDetailsAndDependencyPanel.getPackFullName()
            .equals(oldVersion.getPackFullName())) {
          updateDetailsAndDependencies((AbstractItem) newVersion);
        }
      }
    });
    dependencyPanel = new DependenciesPanel(this);
    detailsWarningPanel = new DetailsWarningPanel(controller, this);

    // main panel
    mainPanel.setLayout(new BorderLayout());

    // Filters
    collapsibleFilters = new JXCollapsiblePane();
    collapsibleFilters.setLayout(new BorderLayout());
    collapsibleFilters.add(filterPanel, BorderLayout.CENTER);
    collapsibleFilters.setAnimated(false);
    collapsibleFilters.setDirection(JXCollapsiblePane.Direction.LEFT);

    // JXCollapsiblePane's own "toggle" action reads the expandIcon and collapseIcon values; the
    // same Action is handed to a button later, so the button toggles the pane and shows these
    // icons.
    final Action toggleFiltersAction = collapsibleFilters.getActionMap().get("toggle");
    toggleFiltersAction.putValue("expandIcon",
        Icons.COMPONENT_TREE_EXPAND.getIcon(Icons.ICON_SMALLER));
    toggleFiltersAction
        .putValue("collapseIcon", Icons.COMPONENT_TREE_COLLAPSE.getIcon(Icons.ICON_SMALLER));

    // The filter pane is docked WEST and its direction is LEFT, so it folds toward the left edge.
    mainPanel.add(collapsibleFilters, BorderLayout.WEST);

    // Details
    collapsibleDetails = new JXCollapsiblePane();
    collapsibleDetails.setLayout(new BorderLayout());
    collapsibleDetails.add(detailsWarningPanel, BorderLayout.CENTER);
    collapsibleDetails.setAnimated(false);
    collapsibleDetails.setDirection(JXCollapsiblePane.Direction.RIGHT);

    final Action toggleDetailsAction = collapsibleDetails.getActionMap().get("toggle");
    toggleDetailsAction.putValue("expandIcon",
        Icons.COMPONENT_TREE_EXPAND.getIcon(Icons.ICON_SMALLER));
    toggleDetailsAction.putValue("collapseIcon",
        Icons.COMPONENT_TREE_COLLAPSE.getIcon(Icons.ICON_SMALLER));

    // The details pane is docked EAST and folds toward the right edge.
    mainPanel.add(collapsibleDetails, BorderLayout.EAST);

    // Dependencies
    JPanel centerPanel = new JPanel();

    centerPanel.setLayout(new BorderLayout());
    centerPanel.add(componentTreePanel, BorderLayout.CENTER);

    collapsibleDependencies = new JXCollapsiblePane();
    collapsibleDependencies.setLayout(new BorderLayout());
    collapsibleDependencies.add(dependencyPanel, BorderLayout.CENTER);
    collapsibleDependencies.setAnimated(false);
    collapsibleDependencies.setDirection(JXCollapsiblePane.Direction.DOWN);

    final Action toggleDependenciesAction = collapsibleDependencies.getActionMap().get("toggle");
    toggleDependenciesAction
        .putValue("expandIcon", Icons.COMPONENT_TREE_EXPAND.getIcon(Icons.ICON_SMALLER));
    toggleDependenciesAction
        .putValue("collapseIcon", Icons.COMPONENT_TREE_COLLAPSE.getIcon(Icons.ICON_SMALLER));

    // The dependency pane sits under the tree and folds downward.
    centerPanel.add(collapsibleDependencies, BorderLayout.SOUTH);

    // Center panel
    mainPanel.add(centerPanel, BorderLayout.CENTER);

    // All three panes start expanded; updateAllPanels calls this again when it resets.
    resetCollapsiblePanels();

    // Button panel
    buildButtonsPanel(toggleFiltersAction, toggleDetailsAction, toggleDependenciesAction);
  }

  private void resetCollapsiblePanels() {
    collapsibleFilters.setCollapsed(false);
    collapsibleDetails.setCollapsed(false);
    collapsibleDependencies.setCollapsed(false);
  }

  /**
   * Build the button panel
   */
  private void buildButtonsPanel(final Action toggleFiltersAction,
      final Action toggleDetailsAction, final Action toggleDependenciesAction) {
    // Panel
    buttonPanel = new JPanel();
    // Horizontal row: the three toggle buttons on the left, glue pushing Ok and Cancel to the
    // right, and a 10-pixel gap between those two.
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

    // Toggle filters button
    JButton toggleFiltersButton = new JButton(toggleFiltersAction);
    toggleFiltersButton.setText("Show/hide filters");

    // Toggle details button
    JButton toggleDetailsButton = new JButton(toggleDetailsAction);
    toggleDetailsButton.setText("Show/hide details");

    // Toggle dependencies button
    JButton toggleDependenciesButton = new JButton(toggleDependenciesAction);
    toggleDependenciesButton.setText("Show/hide dependencies");

    // Ok button
    okButton.setToolTipText("Add selected software components to current project");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Hides the dialog first, then commits the selection through the controller.
        if (dialog != null) {
          dialog.setVisible(false);
        }
        controller.commitSelection();
      }
    });

    // Cancel button
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Hides the dialog, then discards the selection, just as closing ThirdPartyDialog's window
        // does.
        if (dialog != null) {
          dialog.setVisible(false);
        }
        controller.cancelSelection();
      }
    });

    buttonPanel.add(toggleFiltersButton);
    buttonPanel.add(toggleDetailsButton);
    buttonPanel.add(toggleDependenciesButton);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(cancelButton);
  }

  /**
   * Update all panels
   */
  public void updateAllPanels(final boolean updateData, final boolean reset) {
    // With reset, filters, tree state and pane layout go back to their defaults; with updateData,
    // the model is queried again; the views are rebuilt in every case. ThirdPartyDialog.show
    // passes (true, false), which keeps the current filters, while modelReset passes (true, true).
    if (reset) {
      controller.removeAllFilters();
      componentTreePanel.reset();
      resetCollapsiblePanels();
    }

    if (updateData) {
      controller.queryModel();
    }

    componentTreePanel.update(controller);
    filterPanel.updateClassesPanel();
    filterPanel.updateVendorsPanel();
    updateDetailsAndDependencies();
  }

  @Override
  public void modelUpdated() {
    // Runs the refresh on the event dispatch thread. Other threads wait for it through
    // invokeAndWait; if that fails, only a log line is written and the panels keep their old
    // content.
    if (SwingUtilities.isEventDispatchThread()) {
      updateAllPanels(true, false);
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            updateAllPanels(true, false);
          }
        });
      } catch (InvocationTargetException | InterruptedException e) {
        LOGGER.error("Cannot refresh third party UI: " + e.getMessage());
      }
    }
  }

  @Override
  public void statusChanged(final Map<Long, Boolean> statesChanged,
      final Map<Long, DependencyStatus> dependenciesChanged) {
    // For example, states {5=true} with no dependency changes sets only the component flag. The
    // details pane updates at once, while the tree and dependency panel wait for the 50 ms
    // debounce.
    updateComponentPanel |= !statesChanged.isEmpty() || !dependenciesChanged.isEmpty();
    updateDependencyPanel |= !dependenciesChanged.isEmpty();
    LOGGER.debug("Status changed: " + updateComponentPanel + "|" + updateDependencyPanel);
    updateDetailsAndDependencies();
    statusUpdateDebouncer.executeAfterDelay();
  }

  @Override
  public void modelReset() {
    // A full refresh: filters are cleared, the tree is reset, the panes expand and the model is
    // queried again.
    updateAllPanels(true, true);
  }

  /**
   * Select and expand the component tree row of the selected component
   *
   * @param componentId Id of the selected component
   */
  public void highlight(Long componentId) {
    componentTreePanel.highlight(componentId);
  }

  /**
   * Cancel component tree row highlighting
   */
  public void cancelHighlight() {
    componentTreePanel.cancelHighlight();
  }

  /**
   * Filters update
   *
   * @param delayed true if update should be debounced
   */
  public void filterUpdate(boolean delayed) {
    // The wait cursor stays until the debounced filter task puts the default one back.
    componentTreePanel.setCursor(waitCursor);
    if (delayed) {
      filterDebouncer.executeAfterDelay();
    } else {
      // Asks the debouncer to run the filter task without waiting for the delay.
      filterDebouncer.executeWithoutDelay();
    }
  }

  @Override
  public void migrationStarted() {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // While a migration runs, the selection can be neither committed nor cancelled.
    okButton.setEnabled(false);
    cancelButton.setEnabled(false);
  }

  @Override
  public void migrationTried() {
    // Restores only the cursor; Ok and Cancel stay disabled until migrationEnded.
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  @Override
  public void migrationEnded() {
    okButton.setEnabled(true);
    cancelButton.setEnabled(true);
    // The refresh that follows is queued on the event dispatch thread so the data the migration
    // produced is shown.
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // update data coming from asynch migration
    SwingUtilities.invokeLater(() -> updateAllPanels(true, false));
  }

  /**
   * ThirdPartyDialog.show calls this before it refreshes and shows the dialog.
   */
  public void resetModelModificationList() {
    model.resetModificationList();
  }

  /**
   * Update the details and dependency panel
   */
  private void updateDetailsAndDependencies() {
    // The remembered item is shown again only while its pack is still selected; otherwise it is
    // forgotten and both panes and the tree selection are cleared.
    if (lastItemDisplayedInDetailsAndDependencyPanel != null
        && lastItemDisplayedInDetailsAndDependencyPanel.packIsSelected()) {
      updateDetailsAndDependencies(lastItemDisplayedInDetailsAndDependencyPanel);
    } else {
      lastItemDisplayedInDetailsAndDependencyPanel = null;
      detailsWarningPanel.reset();
      dependencyPanel.reset();
      componentTreePanel.clearSelection();
    }
  }

  /**
   * Update the details and dependency panel
   */
  private void updateDetailsAndDependencies(AbstractItem item) {
    // The item is recorded before the runtime-type dispatch, so any other subtype is recorded but
    // not displayed.
    lastItemDisplayedInDetailsAndDependencyPanel = item;

    if (item instanceof ComponentItem) {
      updateDetailsAndDependencies((ComponentItem) item);
    } else if (item instanceof PackItem) {
      updateDetailsAndDependencies((PackItem) item);
    } else if (item instanceof BundleItem) {
      updateDetailsAndDependencies((BundleItem) item);
    }
  }

  private void updateDetailsAndDependencies(PackItem item) {
    detailsWarningPanel.update(item, item.getDependencyStatus());
    dependencyPanel.update(item);
  }

  private void updateDetailsAndDependencies(BundleItem item) {
    detailsWarningPanel.update(item, item.getDependencyStatus());
    dependencyPanel.update(item);
  }

  private void updateDetailsAndDependencies(ApiItem item) {
    detailsWarningPanel.update(item);
    dependencyPanel.update(item);
  }

  private void updateDetailsAndDependencies(ComponentItem item) {
    // With variants, the first selected variant's dependency tree is shown, looked up by the
    // variant id. If no variant is selected, the component is shown with status OK and no tree.
    // Without variants, the tree is looked up by the component's own id.
    List<VariantItem> variants = item.getVariants();

    if (!variants.isEmpty()) {
      boolean found = false;
      for (VariantItem variant : variants) {
        if (!variant.isSelected()) {
          continue;
        }

        found = true;
        Long variantId = variant.getId();
        ComponentDependencyTree dependencyTree = controller.getDependencyTree(variantId, true);

        // No tree for the variant leaves both panes empty.
        if (dependencyTree == null) {
          detailsWarningPanel.reset();
          dependencyPanel.reset();
        } else {
          detailsWarningPanel.update(variant,
              dependencyTree.getComponent().getDependencyStatus());
          dependencyPanel.update(dependencyTree);
        }
        break;
      }
      if (!found) { // No variant of the component is selected
        detailsWarningPanel.update(item, DependencyStatus.OK);
        dependencyPanel.update(item);
      }
      return;
    }

    // The remembered item is the same item here, because the AbstractItem overload stored it just
    // before it dispatched.
    ComponentDependencyTree dependencyTree =
        controller.getDependencyTree(lastItemDisplayedInDetailsAndDependencyPanel
            .getId(), true);
    if (dependencyTree == null) {
      detailsWarningPanel.reset();
      dependencyPanel.reset();
    } else {
      detailsWarningPanel.update(item, dependencyTree.getComponent()
          .getDependencyStatus());
      dependencyPanel.update(dependencyTree);
    }
  }

  /**
   * Returns null for a pack name that has no recorded version.
   */
  public static String getSelectedPackVersion(String globalPackName) {
    return SELECTED_PACK_VERSIONS.get(globalPackName);
  }

  /**
   * Replaces any version recorded earlier for the same pack name.
   */
  public static void setSelectedPackVersion(String globalPackName, String version) {
    SELECTED_PACK_VERSIONS.put(globalPackName, version);
    LOGGER.debug(globalPackName + "=" + version);
  }

  private static String getColorHexCode(final Color color) {
    // getRGB packs alpha into the top byte; for an opaque colour 0xFF3366CC, toHexString gives
    // "ff3366cc", substring(2) gives "3366cc", and the result is "#3366cc".
    return "#" + Integer.toHexString(color.getRGB()).substring(2);
  }
}
