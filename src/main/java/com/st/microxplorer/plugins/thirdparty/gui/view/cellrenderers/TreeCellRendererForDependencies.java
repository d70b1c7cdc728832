/*
 * Renders the dependency tree, taking text from the default tree renderer and choosing the icon by
 * node type and selection state. Required and accepted dependency nodes show solved or not solved,
 * scanning their pack children for a selected solution when needed; solution nodes show whether
 * they are selected, not used because their pack is selected, or only proposed; pack and mode
 * nodes show a solved icon when selected. Nodes of none of the listed types show no icon.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers;

import com.st.microxplorer.plugins.thirdparty.gui.view.Icons;
import com.st.microxplorer.plugins.thirdparty.gui.view.ModeSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AbstractDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AcceptedDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencyNodeStatus;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencySolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.NoSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.OtherSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.PackSolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.RequiredDependencyNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Tree Renderer for the dependency tree.
 */
public final class TreeCellRendererForDependencies extends
DefaultTreeCellRenderer {

  public TreeCellRendererForDependencies() {
    // With the default leaf and folder icons cleared the superclass sets no icon, so only the
    // setIcon calls below give a node an icon.
    setLeafIcon(null);
    setOpenIcon(null);
    setClosedIcon(null);
  }

  @Override
  public Component getTreeCellRendererComponent(final JTree tree,
      final Object value,
      final boolean sel,
      final boolean expanded,
      final boolean leaf,
      final int row,
      final boolean hasFocus) {
    // Called first so it sets text, colours and selection look; the icon set afterwards replaces
    // the null icon it leaves.
    super.getTreeCellRendererComponent(tree,
        value,
        sel,
        expanded,
        leaf,
        row,
        hasFocus);
    final int iconSize = Icons.ICON_SMALL;

    if (value instanceof RequiredDependencyNode) {
      renderRequiredDependencyNode((RequiredDependencyNode) value, iconSize);
    } else if (value instanceof AcceptedDependencyNode) {
      renderAcceptedDependencyNode((AcceptedDependencyNode) value, iconSize);
    } else if (value instanceof DependencySolutionNode) {
      final DependencySolutionNode node = (DependencySolutionNode) value;
      // The parent must be a PackSolutionNode, otherwise this cast throws ClassCastException.
      final PackSolutionNode packNode = (PackSolutionNode) node.getParent();
      setSolutionIcon(node.getSelected(), packNode.getSelected(), iconSize);
    } else if (value instanceof NoSolutionNode) {
      setIcon(Icons.DEPENDENCY_WITHOUT_SOLUTION.getIcon(iconSize));
    } else if (value instanceof OtherSolutionNode) {
      setIcon(Icons.DEPENDENCY_WITH_OTHER_SOLUTION.getIcon(iconSize));
    } else if (value instanceof PackSolutionNode) {
      final PackSolutionNode node = (PackSolutionNode) value;
      if (node.getSelected()) {
        setIcon(Icons.DEPENDENCY_SOLVED_SOLUTION.getIcon(iconSize));
      } else {
        setIcon(Icons.DEPENDENCY_PROPOSED_SOLUTION.getIcon(iconSize));
      }
    } else if (value instanceof ModeSolutionNode) {
      final ModeSolutionNode node = (ModeSolutionNode) value;
      // An unselected mode node keeps the null icon left by the superclass.
      if(node.isSelected()) {
        setIcon(Icons.DEPENDENCY_SOLVED_SOLUTION.getIcon(iconSize));
      }
    }
    return this;
  }


  private void renderRequiredDependencyNode(final RequiredDependencyNode node,
      final int iconSize) {
    final DependencyNodeStatus status = node.getStatus();
    // A status of MISSING_COMPONENTS always shows not solved, without looking at the children.
    if (DependencyNodeStatus.MISSING_COMPONENTS.equals(status)) {
      setStatusIcon(false, iconSize);
    } else {
      final int firstLevelchildCount = node.getChildCount();
      // A lone OtherSolutionNode child gets the other-solution icon instead of a solved or
      // not-solved one.
      if (firstLevelchildCount == 1 &&
          node.getChildAt(0) instanceof OtherSolutionNode) {

        setIcon(Icons.DEPENDENCY_WITH_OTHER_SOLUTION.getIcon(iconSize));
      } else {
        setStatusIcon(node, iconSize);
      }
    }
  }


  private void renderAcceptedDependencyNode(final AcceptedDependencyNode node,
      final int iconSize) {
    // A leaf has no pack children to scan, so its icon depends only on whether its status is
    // MISSING_COMPONENTS.
    if (node.isLeaf()) {
      setStatusIcon(node.getStatus() == DependencyNodeStatus.MISSING_COMPONENTS,
          iconSize);
    } else {
      setStatusIcon(node, iconSize);
    }
  }


  /**
   * Children are treated as pack nodes and grandchildren are cast to DependencySolutionNode, so
   * any other grandchild type throws. The result is solved once any grandchild is selected: packs
   * [P1: S1 unselected] and [P2: S2 selected] give solved, and a node with no children gives not
   * solved. The break leaves only the inner loop; later packs are still visited but cannot reset
   * the flag.
   */
  private void setStatusIcon(final AbstractDependencyNode node,
      final int iconSize) {
    boolean solved = false;

    for (int j = 0; j < node.getChildCount(); j++) {
      final TreeNode packNode = node.getChildAt(j);

      for (int k = 0; k < packNode.getChildCount(); k++) {
        final DependencySolutionNode solutionNode =
            (DependencySolutionNode) packNode.getChildAt(k);
        if (solutionNode.getSelected()) {
          solved = true;
          break;
        }
      }
    }
    setStatusIcon(solved, iconSize);
  }


  private void setStatusIcon(final boolean isSelected,
      final int iconSize) {
    if (isSelected) {
      setIcon(Icons.DEPENDENCY_SOLVED.getIcon(iconSize));
    } else {
      setIcon(Icons.DEPENDENCY_NOT_SOLVED.getIcon(iconSize));
    }
  }


  private void setSolutionIcon(final boolean isSelected,
      final boolean packIsSelected,
      final int iconSize) {
    // Example: an unselected solution under a selected pack shows the not-used icon; if neither is
    // selected it shows the proposed icon.
    if (isSelected) {
      setIcon(Icons.DEPENDENCY_SOLUTION_SELECTED.getIcon(iconSize));
    } else if (packIsSelected) {
      setIcon(Icons.DEPENDENCY_SOLUTION_NOT_USED.getIcon(iconSize));
    } else {
      setIcon(Icons.DEPENDENCY_SOLUTION_PROPOSED.getIcon(iconSize));
    }
  }
}
