/*
 * Keeps at most one node selected and makes setSelectionPath silently drop any path that
 * AbstractDependencyNode does not consider selectable, leaving the previous selection in place.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AbstractDependencyNode;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Used to handle node selection
 */
public class DependencyTreeSelectionModel extends DefaultTreeSelectionModel 
{
	
	public DependencyTreeSelectionModel()
	{
		setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

    @Override
    public void setSelectionPath(final TreePath path) 
    {
        if (AbstractDependencyNode.isSelectablePath(path))
        {
            super.setSelectionPath(path);
        }
    }

}
