/*
 * Leaf of the component tree that holds one selectable component. It refuses children and ignores
 * add, so its child map stays empty and the inherited update, getLeaves and findNode act only on
 * its component.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class VariantNode  extends ComponentTreeNode<CommonTreeNode>
                          implements GroupChildNode {

    public VariantNode(ModelComponent comp) {
        super(comp);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean canHaveChildNode() {
        return false;
    }

    @Override
    public ModelComponent getComponent() {
        return component;
    }

    @Override
    public boolean isSubGroup() {
        return false;
    }

    @Override
    public boolean isVariant() {
        return true;
    }

    @Override
    public void add(ModelComponent comp) {
    }

    @Override
    protected String getChildName(ModelComponent comp) {
        return null;
    }

    @Override
    protected CommonTreeNode createChildNode(ModelComponent comp) {
        return null;
    }
}
