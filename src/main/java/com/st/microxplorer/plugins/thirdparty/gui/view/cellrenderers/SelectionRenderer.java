/*
 * Renders the selection column: nodes with variants supply their own renderer component, and nodes
 * without variants show their check box, centred, with a tooltip and enabled state derived from
 * the component's pack. Any other value gets the renderer itself.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the select column. The rendered object depends on the type of
 * content. Currently supported objects are booleanComboBox for variant node and
 * a simple checkbox for non variant node.
 */
public class SelectionRenderer extends DefaultTableCellRenderer {

  /**
   * Tooltip texts for check boxes whose pack is not installed, or not usable on the current MCU.
   */
  public static final String PACK_TO_INSTALL_MESSAGE =
      "The pack has to be installed (without errors) "
          + "to select that component";

  public static final String PACK_NOT_VERIFIED =
      "The pack cannot be used on the current MCU";

  @Override
  public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    if (value instanceof ComponentWithVariantsNode) {
      final ComponentWithVariantsNode node = (ComponentWithVariantsNode) value;
      return node.getComponentForRenderer();
    } else if (value instanceof ComponentWithoutVariantNode) {
      final ComponentWithoutVariantNode node = (ComponentWithoutVariantNode) value;
      final ComponentItem component = (ComponentItem) node.getUserObject();
      final JCheckBox box = node.getCheckBox();
      box.setHorizontalAlignment(SwingConstants.CENTER);
      // Not downloaded takes precedence over not verified: a pack that is both shows only the
      // install message.
      if (!component.packIsDownloaded()) {
        box.setToolTipText(PACK_TO_INSTALL_MESSAGE);
      } else if (!component.packIsVerifiedOnCurrentMcu()) {
        box.setToolTipText(PACK_NOT_VERIFIED);
      }
      // The box is disabled if the pack is integrated, the component is disabled, or the pack is
      // not downloaded or not verified; this renderer never re-enables the box or clears its
      // tooltip.
      if (component.packIsIntegrated() || !component.isEnabled() ||
          !component.packIsDownloaded() ||
          !component.packIsVerifiedOnCurrentMcu()) {
        box.setEnabled(false);
      }
      return box;
    } else {
      return this;
    }
  }
}
