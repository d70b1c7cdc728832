/*
 * Maps the plugin's visual meanings to entries of the shared IconsList and defines the sizes they
 * are requested at, so view classes ask for names like Icons.PACK_FAVORITE rather than raw
 * IconsList entries. Several names share one entry: ConfigIssue backs unknown packs, config
 * issues, dependencies without a solution, unsolved dependencies and missing required packs. Two
 * helpers pick an icon at a given size, one from a dependency resolution status and one from a
 * selection flag.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.thirdparty.model.DependencyResolutionStatus;

import javax.swing.Icon;

/**
 * Icons list
 *
 */
public final class Icons {

  /**
   * Base sizes 12, 18, 15 and 20 are passed through STGuiConst.resizeInt, and callers hand these
   * ints to getIcon.
   */
  public static final int ICON_SMALLER = STGuiConst.resizeInt(12.0);
  public static final int ICON_LARGE = STGuiConst.resizeInt(18.0);
  public static final int ICON_SMALL = STGuiConst.resizeInt(15.0);
  public static final int ICON_LARGER = STGuiConst.resizeInt(20.0);

  public static final IconsList EMPTY_SPACE = IconsList.Empty;
  /**
   * PACK_UNKNOWN and PACK_CONFIG_ISSUE both resolve to ConfigIssue, so the two cases look
   * identical on screen.
   */
  public static final IconsList PACK_UNKNOWN = IconsList.ConfigIssue;
  public static final IconsList PACK_CONFIG_ISSUE = IconsList.ConfigIssue;
  public static final IconsList PACK_TO_DOWNLOAD = IconsList.Download;
  public static final IconsList PACK_WITH_LABEL_IN_COMBO = IconsList.Butterfly;
  public static final IconsList PACK_WITH_LABEL_IN_PANEL = IconsList.MadeForSTM32;
  public static final IconsList PACK_INCOMPATIBLE = IconsList.PaneError;
  public static final IconsList PACK_FAVORITE = IconsList.FavoriteMarked;
  public static final IconsList PACK_NOT_FAVORITE = IconsList.FavoriteUnmarked;
  public static final IconsList PACK_NOT_AVAILABLE = IconsList.PeriphDisable;

  public static final IconsList PACK_NOT_VERIFIED_ON_MCU = IconsList.McuIncompatible;

  public static final IconsList COMPONENT_NOT_AVAILABLE = IconsList.PeriphDisable;
  public static final IconsList DEPENDENCY_WITHOUT_SOLUTION = IconsList.ConfigIssue;
  public static final IconsList DEPENDENCY_WITH_OTHER_SOLUTION = IconsList.PaneInfo;
  public static final IconsList DEPENDENCY_PROPOSED_SOLUTION = IconsList.Solution;
  public static final IconsList DEPENDENCY_SOLVED_SOLUTION = IconsList.SolutionOk;

  public static final IconsList DEPENDENCY_SOLVED = IconsList.ConfigOK;
  public static final IconsList DEPENDENCY_NOT_SOLVED = IconsList.ConfigIssue;

  public static final IconsList DEPENDENCY_SOLUTION_SELECTED = IconsList.ConfigOK;
  public static final IconsList DEPENDENCY_SOLUTION_PROPOSED = IconsList.Question;
  public static final IconsList DEPENDENCY_SOLUTION_NOT_USED = IconsList.Empty;

  public static final IconsList FILTER_RESET = IconsList.Reset;
  public static final IconsList FILTER_SEARCH = IconsList.Search;
  public static final IconsList FILTER_SELECTED_COMPONENT = IconsList.ModifiedListItem;
  public static final IconsList FILTER_DOWNLOADED_PACKS = IconsList.Downloaded;
  public static final IconsList FILTER_MX_COMPATIBLE_PACKS = IconsList.STCube;
  public static final IconsList FILTER_MCU_VERIFIED_PACKS = IconsList.PinoutView;

  public static final IconsList COMPONENT_TREE_EXPAND = IconsList.Expand;
  public static final IconsList COMPONENT_TREE_COLLAPSE = IconsList.Collapse;

  public static final IconsList REQUIRED_PACK_FOUND = IconsList.ConfigOK;
  public static final IconsList REQUIRED_PACK_MISSING = IconsList.ConfigIssue;

  private Icons() {
    // no public, no other instance
  }

  /**
   * A switch on an enum throws NullPointerException for a null status; any status other than the
   * four listed gets the Empty icon at the requested size.
   */
  public static Icon getResolutionIcon(final DependencyResolutionStatus status, final int size) {
    switch (status) {
    case SOLVED:
      return IconsList.ConfigOK.getIcon(size);

    case SOLVED_WITH_INTERNAL_SOLUTION:
      return IconsList.ThirdPartiesInternalSolution.getIcon(size);

    case SOLVED_WITHOUT_INTERNAL_SOLUTION:
      return IconsList.ThirdPartiesExternalSolution.getIcon(size);

    case NOT_SOLVED:
      return IconsList.ConfigIssue.getIcon(size);

    default:
      return IconsList.Empty.getIcon(size);
    }
  }

  /**
   * Selected gives the ConfigOK icon; otherwise the Empty icon is returned at the same size.
   */
  public static Icon getApiUsageIcon(final boolean selected, final int size) {
    if (selected) {
      return IconsList.ConfigOK.getIcon(size);
    } else {
      return IconsList.Empty.getIcon(size);
    }
  }
}
