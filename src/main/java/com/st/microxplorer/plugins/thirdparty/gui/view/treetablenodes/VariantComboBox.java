/*
 * A table-cell combo box for choosing one variant of a component. Its list starts with a "Not
 * selected" entry, followed by the component's variants. The editor constructor installs a
 * renderer that greys out and explains variants that cannot be used, then preselects the first
 * selected variant. The renderer constructor only shows one text item naming the current choice.
 * Selection by item and by index both go through selectItemIfPossible, so a variant whose pack is
 * not installed, not verified on the current MCU, or disabled is never made the selected item.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class VariantComboBox extends JComboBox<Object> {
  private static final String NOT_SELECTED = "Not selected";

  // ---Renderer---------------------------------------------------------------

  private static class VariantComboBoxRenderer extends JLabel implements ListCellRenderer<Object> {

    /**
     * Wraps the renderer the combo box already had, so its rendering is kept and only the tooltip,
     * colour and highlight are added on top.
     */
    private transient ListCellRenderer defaultRenderer;
    private final ComponentTreeTable treeTable;

    public VariantComboBoxRenderer(final ListCellRenderer defaultRenderer,
                                   final ComponentTreeTable treeTable) {
      this.defaultRenderer = defaultRenderer;
      this.treeTable = treeTable;
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends Object> list, final Object value,
                                                  final int index, final boolean isSelected, final boolean cellHasFocus) {
      // The delegate may return the same component for every row, so the tooltip is cleared first;
      // otherwise a warning from an earlier variant would stay on a usable one.
      Component c = defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      ((JComponent) c).setToolTipText(null);
      if (value instanceof VariantItem) {
        VariantItem variant = (VariantItem) value;
        // These checks run in this order, MCU verification, then pack installation, then deny
        // rules, and only the first failing reason is shown.
        if (!variant.packIsVerifiedOnCurrentMcu()) {
          ((JComponent) c).setToolTipText("The pack cannot be used on the current MCU");
          c.setForeground(STGraphicChart.VeryLightGray.getColor());
        }
        else if (!variant.packIsDownloaded()) {
          ((JComponent) c).setToolTipText("The pack has to be installed (without errors) to select that component");
          c.setForeground(STGraphicChart.VeryLightGray.getColor());
        }
        else if (!variant.isEnabled()) {
          StringBuilder tooltipText = new StringBuilder("<html><body>" +
              "This component is disabled because the following are selected:<br/>");
          // Only deniers that are currently selected are listed.
          for (AbstractItem denier : variant.getDeniers()) {
            if (denier.isSelected()) {
              addDenierToTooltip(tooltipText, denier);
            }
          }
          tooltipText.append("</body></html>");

          ((JComponent) c).setToolTipText(tooltipText.toString());
          c.setForeground(STGraphicChart.VeryLightGray.getColor());
        }

        if (treeTable.variantIsHighlighted(variant)) {
          c.setBackground(ComponentTreeTable.HIGHLIGHT_COLOR);
        }
      }

      return c;
    }

    /**
     * Appends one HTML line per denier. For example, a VariantItem with group Net, empty subgroup,
     * variant Lite, pack PackA and empty bundle gives "- Net / Lite (PackA)<br/>".
     */
    private static void addDenierToTooltip(final StringBuilder tooltipText,
                                           final AbstractItem denier) {
      tooltipText.append("- ");
      tooltipText.append(denier.getGroup());

      String subgroup = denier.getSubGroup();
      if (!subgroup.isEmpty()) {
        tooltipText.append(subgroup);
      }
      if (denier instanceof VariantItem) {
        tooltipText.append(" / ");
        tooltipText.append(denier.getVariant());
      }

      tooltipText.append(" (");
      tooltipText.append(denier.getPackFullName());
      String bundle = denier.getBundle();
      if (!bundle.isEmpty()) {
        tooltipText.append(" / ");
        tooltipText.append(bundle);
      }
      tooltipText.append(")<br/>");
    }

  }

  // ---Combo box---------------------------------------------------------------

  public VariantComboBox(final ComponentItem component, final ComponentTreeTable treeTable) {
    buildForEditor(component, treeTable);
  }

  public VariantComboBox(final ComponentItem component) {
    buildForRenderer(component);
  }

  /**
   * Both overrides send selection through the filter below, so when a variant is refused, the
   * previous selection stays.
   */
  @Override
  public void setSelectedItem(final Object o) {
    selectItemIfPossible(o);
  }

  @Override
  public void setSelectedIndex(final int index) {
    // With the default model, an out-of-range index such as -1 yields null. Null is not a
    // VariantItem, so it is passed to the superclass and clears the selection.
    selectItemIfPossible(getModel().getElementAt(index));
  }

  // ---Construction-----------------------------------------------------------

  private void buildForEditor(final ComponentItem component, final ComponentTreeTable treeTable) {
    // Set renderer with tooltips
    setRenderer(new VariantComboBoxRenderer(getRenderer(), treeTable));
    setFocusable(false);

    // Add 'not selected option'
    List<Object> variants = new ArrayList<>(component.getVariants());
    // Index 0 always means no variant, and it is the fallback selected just below.
    variants.add(0, NOT_SELECTED);

    // Set new options in combo box
    Object[] variantList = new Object[variants.size()];
    ComboBoxModel<Object> model = new DefaultComboBoxModel<Object>(
        variants.toArray(variantList));

    setModel(model);

    // Initial selection
    setSelectedIndex(0);
    // Index 0 was selected first, so if the first selected variant is refused, the box keeps
    // showing NOT_SELECTED. The loop still stops at that first selected variant.
    for (VariantItem variant: component.getVariants()) {
      if (variant.isSelected()) {
        setSelectedItem(variant);
        break;
      }
    }
  }

  /**
   * Shows the first selected variant's text, or NOT_SELECTED when none is selected, as a single
   * plain item with no custom renderer.
   */
  private void buildForRenderer(final ComponentItem component) {
    setFocusable(false);
    // Find component displayed text
    String displayedText = NOT_SELECTED;
    for (VariantItem variant : component.getVariants()) {
      if (variant.isSelected()) {
        displayedText = variant.toString();
        break;
      }
    }

    // Add it to combo box
    addItem(displayedText);
  }


  /**
   * Any item that is not a VariantItem, such as the NOT_SELECTED string or null, is always
   * accepted. A variant must pass the same three checks the renderer greys out. Returns whether
   * the item was accepted.
   */
  private boolean selectItemIfPossible(final Object item) {
    if (item instanceof VariantItem) {
      VariantItem variant = (VariantItem) item;
      if (variant.packIsDownloaded()
          && variant.packIsVerifiedOnCurrentMcu()
          && variant.isEnabled()) {
        super.setSelectedItem(variant);
        return true;
      }
      return false;
    }
    // NOT_SELECTED
    super.setSelectedItem(item);
    return true;
  }

}
