/*
 * Draws the first column of the component tree table as a horizontal panel holding a label, whose
 * text is the node's ITEM column value and whose icon depends on the node type and its pack state.
 * Packs get an icon from their download status and dependency resolution, plus a migration icon
 * when applicable; bundles and components show their resolution, and APIs and API lists show
 * whether APIs are selected. Items whose pack is not verified on the current MCU are formatted as
 * incompatible. A new panel and label are built on every call, so nothing carries over between
 * rows.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.Icons;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiListNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.BundleNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.plugins.thirdparty.model.DependencyResolutionStatus;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * Renderer for the first column in the main treeTable. It draws proper icon and
 * tooltip depending on the underlying pack status and components resolution
 * status.
 */
public class FirstColumnCellRenderer implements TreeCellRenderer {

  /**
   * Single size passed to every icon lookup in this renderer.
   */
  private static final int ICON_SIZE = Icons.ICON_SMALL;

  @Override
  public Component getTreeCellRendererComponent(final JTree tree,
      final Object value,
      final boolean selected,
      final boolean expanded,
      final boolean leaf,
      final int row,
      final boolean hasFocus) {

    // The panel takes the tree's background and the label the tree's foreground, so the cell
    // matches the tree's colours.
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.setAlignmentY(0.5f);
    panel.setBackground(tree.getBackground());

    final JLabel result = new JLabel();
    panel.add(result);

    result.setForeground(tree.getForeground());

    // Fixed tooltip for node rows; it is only applied to tree table nodes, so any other value gets
    // a panel whose label has no text, icon or tooltip.
    String tooltipText = "Click to have more details";

    if (value instanceof AbstractMutableTreeTableNode) {
      // The cast requires the ITEM column value to be a String or null; any other type throws
      // ClassCastException.
      result.setText((String) ((AbstractMutableTreeTableNode) value).getValueAt(
          TreeTableColumn.ITEM.ordinal()));
      if (value instanceof PackNode) {
        updateLabelForPack((PackNode) value, result, panel);
      } else if (value instanceof BundleNode) {
        updateLabelForBundle((BundleNode) value, result);
      } else if (value instanceof ComponentNode) {
        updateLabelForComponent((ComponentNode) value, result);
      } else if (value instanceof ApiListNode) {
        updateLabelForApiList((ApiListNode) value, result);
      } else if (value instanceof ApiNode) {
        updateLabelForApi((ApiNode) value, result);
      }
      result.setToolTipText("<html>" +
          tooltipText +
          "</html>");
    }

    return panel;
  }

  private static void updateLabelForPack(final PackNode node,
      final JLabel result,
      final JPanel panel) {
    final PackItem pack = node.getSelectedPack();
    // Only verified packs get a status or migration icon; unverified ones skip both and show the
    // not-verified icon instead.
    if (pack.packIsVerifiedOnCurrentMcu()) {
      switch (pack.getPackStatus()) {
      case DOWNLOADED:
      case DOWNLOADED_WITH_IP_MODE:
      {
        final DependencyStatus status = pack.getDependencyStatus();
        final DependencyResolutionStatus resolution = status.getResolution();
        // With an EMPTY resolution there is no dependency result to show, so the icon tells
        // whether any API of the pack is selected; otherwise the resolution icon is used.
        if (DependencyResolutionStatus.EMPTY.equals(resolution)) {
          result.setIcon(Icons.getApiUsageIcon(pack.hasSelectedApis(),
              ICON_SIZE));
        } else {
          result.setIcon(Icons.getResolutionIcon(resolution,
              ICON_SIZE));
        }
      }
      break;
      default:
        // Packs in any status other than the two downloaded ones get the EMPTY_SPACE icon.
        result.setIcon(Icons.EMPTY_SPACE.getIcon(ICON_SIZE));
        break;
      }
      if (pack.packIsSelected() &&
          pack.canBeMigrated()) {
        // The 5-pixel strut separates the migration icon from the label; the migration tooltip
        // goes on the panel, while the generic tooltip stays on the label.
        panel.add(Box.createHorizontalStrut(5));
        final JLabel migration = new JLabel(
            IconsList.PackMigration.getIcon(ICON_SIZE));
        panel.setToolTipText(
            "<html><body>This pack can be migrated to a newer version.<br/>" +
                "Please open the detail panel to access to the migration process.</body></html>");
        panel.add(migration);
      }
    } else {
      result.setIcon(Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(ICON_SIZE));
      PackVersionEntry.formatAsIncompatible(result);
    }
  }


  private static void updateLabelForBundle(final BundleNode node,
      final JLabel result) {
    // The user object must be a BundleItem; the icon reflects only its dependency resolution, and
    // unverified packs also get incompatible formatting.
    final BundleItem bundle =
        (BundleItem) node.getUserObject();
    result.setIcon(Icons.getResolutionIcon(
        bundle.getDependencyStatus().getResolution(), ICON_SIZE));
    if (!bundle.packIsVerifiedOnCurrentMcu()) {
      PackVersionEntry.formatAsIncompatible(result);
    }
  }


  private static void updateLabelForComponent(final ComponentNode node,
      final JLabel result) {
    final ComponentItem component =
        (ComponentItem) node.getUserObject();
    result.setIcon(Icons.getResolutionIcon(
        component.getDependencyStatus().getResolution(),
        ICON_SIZE));
    if (!component.packIsVerifiedOnCurrentMcu()) {
      PackVersionEntry.formatAsIncompatible(result);
    }
  }


  private static void updateLabelForApi(final ApiNode node,
      final JLabel result) {
    result.setIcon(Icons.getApiUsageIcon(node.isSelected(), ICON_SIZE));
    if (!node.packIsVerifiedOnCurrentMcu()) {
      PackVersionEntry.formatAsIncompatible(result);
    }
  }


  private static void updateLabelForApiList(final ApiListNode node,
      final JLabel result) {
    // API lists only show whether any of their APIs is selected; unlike the other node types they
    // are never formatted as incompatible.
    result.setIcon(Icons.getApiUsageIcon(node.hasSelectedApis(), ICON_SIZE));
  }
}
