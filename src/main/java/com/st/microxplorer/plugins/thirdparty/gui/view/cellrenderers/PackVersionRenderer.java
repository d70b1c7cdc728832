/*
 * Renders the pack version column: a pack row shows the combo box supplied by its node, while
 * bundle, component and API rows get a version label built here, formatted as incompatible when
 * the item's pack is not verified on the current MCU. API list rows, components whose parent
 * bundle reports a non-empty version, and any other value return the renderer itself.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiListNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.BundleNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Renderer for the pack version column
 * <p>
 * This column shows combo list for packs, and labels for bundles, components
 * and apis.
 */
public class PackVersionRenderer extends DefaultTableCellRenderer {

  private static final Logger LOGGER = LogManager
      .getLogger(PackVersionRenderer.class);

  @Override
  public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    if (value instanceof PackNode) {
      final PackNode node = (PackNode) value;
      return node.getComboBoxForRenderer();
    } else if (value instanceof BundleNode) {
      final BundleNode node = (BundleNode) value;
      final BundleItem bundle = (BundleItem) node.getUserObject();
      return createVersionLabel(bundle.getVersion(),
          bundle.packIsVerifiedOnCurrentMcu());
    } else if (value instanceof ComponentNode) {
      final ComponentNode componentNode = (ComponentNode) value;

      // Only the direct parent is checked; a component under a bundle with an empty version, or
      // under any other parent, gets its own version label.
      final TreeTableNode parent = componentNode.getParent();

      // if is a component under an unique variant bundle
      if (parent instanceof BundleNode &&
          !((BundleNode) parent).getVersion().isEmpty()) {
        return this;
      }

      final ComponentItem item =
          (ComponentItem) componentNode.getUserObject();
      return createVersionLabel(componentNode.getVersion(),
          item.packIsVerifiedOnCurrentMcu());
    } else if (value instanceof ApiListNode) {
      return this;
    } else if (value instanceof ApiNode) {
      final ApiNode node = (ApiNode) value;
      return createVersionLabel(node.getVersion(),
          node.packIsVerifiedOnCurrentMcu());
    } else {
      // Values of any other type are only logged at debug level by simple class name; null values
      // are not logged.
      if (null != value) {
        LOGGER.debug(value.getClass()
            .getSimpleName());
      }
      return this;
    }
  }


  private static JLabel createVersionLabel(final String version,
      final boolean packIsVerifiedOnCurrentMcu) {
    final JLabel versionLabel = new JLabel(version);
    // A 2-pixel empty border on every side pads the version text; a new label is created per call,
    // so incompatible formatting never carries into other rows.
    versionLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    if (!packIsVerifiedOnCurrentMcu) {
      PackVersionEntry.formatAsIncompatible(versionLabel);
    }
    return versionLabel;
  }
}
