/*
 * Renders one pack version as a horizontal row: the version text followed by status icons for
 * incompatibility, download state, label and favourite, each trailed by a fixed strut. Versions
 * not verified on the current MCU show their text in light gray italics through
 * formatAsIncompatible, which other views can also call. The same tooltip from PackNode is set on
 * both the text label and the whole row.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.components.swing.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PackVersionEntry extends JPanel {

  private static final int HORIZONTAL_SPACE = 4;

  public PackVersionEntry(final PackItem pack) {

    BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
    setLayout(layout);
    setAlignmentY(0.5f);

    JLabel versionLabel = new JLabel(pack.getPackVersion());
    versionLabel.setToolTipText(PackNode.getTooltip(pack));
    add(versionLabel);
    add(Box.createHorizontalStrut(HORIZONTAL_SPACE));

    if (!pack.packIsCompatible()) {
      addIcon(Icons.PACK_INCOMPATIBLE.getIcon(Icons.ICON_SMALLER));
    }

    if (!pack.packIsVerifiedOnCurrentMcu()) {
      formatAsIncompatible(versionLabel);
    }

    // Only three groups add an icon: DOES_NOT_EXIST, the two not-downloaded states, and
    // DOWNLOADED_WITH_ERRORS; any other status adds nothing.
    switch (pack.getPackStatus()) {
      case DOES_NOT_EXIST:
        addIcon(Icons.PACK_UNKNOWN.getIcon(Icons.ICON_SMALLER));
        break;
      case MUST_BE_DOWNLOADED:
      case NOT_DOWNLOADED:
        addIcon(Icons.PACK_TO_DOWNLOAD.getIcon(Icons.ICON_SMALLER));
        break;
      case DOWNLOADED_WITH_ERRORS:
        addIcon(Icons.COMPONENT_NOT_AVAILABLE.getIcon(Icons.ICON_SMALLER));
        break;
      default:
        // Do nothing
        break;
    }

    if (pack.hasLabel()) {
      addIcon(Icons.PACK_WITH_LABEL_IN_COMBO.getIcon(Icons.ICON_SMALLER));
    }

    if (pack.isInPreferences()) {
      addIcon(Icons.PACK_FAVORITE.getIcon(Icons.ICON_SMALLER));
    }

    setToolTipText(PackNode.getTooltip(pack));
  }

  /**
   * Every icon is followed by a 4-pixel strut, so the row always ends with trailing space.
   */
  private void addIcon(Icon icon) {
    add((new JLabel(icon)));
    add(Box.createHorizontalStrut(HORIZONTAL_SPACE));
  }

  /**
   * Keeps the font family and size but sets the style to italic alone, so a bold label loses its
   * bold.
   */
  public static void formatAsIncompatible(JLabel result) {
    Font originalFont = result.getFont();
    result.setFont(new Font(originalFont.getName(), Font.ITALIC, originalFont.getSize()));
    result.setForeground(STGraphicChart.LightGray.getColor());
  }
}
