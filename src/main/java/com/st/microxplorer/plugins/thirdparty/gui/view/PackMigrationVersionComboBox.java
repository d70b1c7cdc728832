/*
 * Combo box listing pack versions for migration below a "Select a version" prompt, with the
 * versions before the first unusable one above a single separator and the rest below it. The
 * renderer draws each MigrationVersion as a row with its name, warning icons and status text,
 * passes Component items such as the separator through unchanged, and shows anything else as a
 * plain label. The custom model refuses to select the separator or any version that is not
 * installed, so the current choice stays when one of those is clicked.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * GUI entry to select a version for packs migration.
 *
 */
public class PackMigrationVersionComboBox extends JComboBox<Object> {

  /**
   * Items reaching the renderer are the prompt String, a JSeparator or a MigrationVersion; a new
   * row panel is built on every call for a MigrationVersion.
   */
  private class PackMigrationVersionComboBoxRenderer implements ListCellRenderer<Object> {
    @Override
    public Component getListCellRendererComponent(JList<? extends Object> list, Object item, int index,
        boolean isSelected, boolean cellHasFocus) {
      if (item instanceof Component) {
        return(Component)item;
      }
      if (item instanceof MigrationVersion) {
        return(new PackMigrationVersionEntry((MigrationVersion)item));
      }
      JLabel defaultLabel = new JLabel(item.toString());
      defaultLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      return(defaultLabel);
    }
  }

  private static class PackMigrationVersionEntry extends JPanel {
    public PackMigrationVersionEntry(MigrationVersion version) {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setAlignmentY(0.5f);
      add(new JLabel(version.toString()));
      // Icons follow the name in a fixed order, incompatible first and then to-download, each
      // preceded by a 5-pixel strut.
      if (!version.isCompatibleWithMx) {
        add(Box.createHorizontalStrut(5));
        add(new JLabel(Icons.PACK_INCOMPATIBLE.getIcon(Icons.ICON_SMALL)));
      }
      if (!version.isInstalled) {
        add(Box.createHorizontalStrut(5));
        add(new JLabel(Icons.PACK_TO_DOWNLOAD.getIcon(Icons.ICON_SMALL)));
        // JPanel is opaque by default, so this gray background marks rows for versions that are
        // not installed.
        setBackground(STGraphicChart.VeryLightGray.getColor());
      }
      MigrationVersion.Status status = version.getStatus();
      // NONE shows no status text and sets no tooltip; for versions not installed the tooltip is
      // HTML so the install hint sits on its own line.
      if (status != MigrationVersion.Status.NONE) {
        add(Box.createHorizontalStrut(5));
        add(new JLabel("("+status.shortText+")"));
        if (version.isInstalled) {
          setToolTipText(status.tooltip);
        } else {
          setToolTipText("<html><body>" +
              status.tooltip +
              "<br/>" +
              "Please install this pack to be able to proceed." +
          "</body></html>");
        }
      }
      setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }
  }

  private static final Logger LOGGER = LogManager.getLogger(PackMigrationVersionComboBox.class);

  private static final String MIGRATION_COMBO_SELECT_TARGET = "Select a version";

  public PackMigrationVersionComboBox(List<MigrationVersion> versions) {
    setFocusable(false);
    setRenderer(new PackMigrationVersionComboBoxRenderer());
    setModel(new DefaultComboBoxModel<Object>() {
      @Override
      public void setSelectedItem(Object item) {
        // Separator selections are dropped entirely and a version that is not installed returns
        // early; everything else, including the prompt string, is selected normally.
        if (!(item instanceof JSeparator)) {
          if (item instanceof MigrationVersion) {
            MigrationVersion version = (MigrationVersion)item;
            if (!version.isInstalled) {
              return;
            }
          }
          super.setSelectedItem(item);
        }
      }
    });
    addItem(MIGRATION_COMBO_SELECT_TARGET);
    // Starts true so the separator goes in before the first version that cannot be used; once
    // false it never resets, so there is at most one separator. For versions A usable, B not, C
    // usable, the list reads prompt, A, separator, B, C.
    boolean previousCanBeUsedForMigration = true;
    for (MigrationVersion version : versions) {
      if (!version.canBeUsedForMigration) {
        if (previousCanBeUsedForMigration) {
          addItem(new JSeparator());
        }
        previousCanBeUsedForMigration = false;
      }
      addItem(version);
    }
    // The prompt is selected before the item listener is attached, so this initial selection is
    // not logged.
    setSelectedItem(MIGRATION_COMBO_SELECT_TARGET);
    addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Logs the combo's identity hash in hex and the ItemEvent state, 1 for SELECTED or 2 for
        // DESELECTED.
        LOGGER.debug(Integer.toHexString(System.identityHashCode(PackMigrationVersionComboBox.this)) + "/" + e.getStateChange());
      }
    });
  }
}
