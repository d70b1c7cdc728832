/*
 * Lets a group hold both subgroup and variant children and tell them apart.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

public interface GroupChildNode extends CommonTreeNode {
    public boolean isSubGroup();
    public boolean isVariant();
}
