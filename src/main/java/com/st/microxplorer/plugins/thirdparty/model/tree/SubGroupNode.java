/*
 * Subgroup level under a group, which files each component into a VariantNode keyed by its variant
 * name and reports itself as a subgroup.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class SubGroupNode extends ComponentTreeNode<VariantNode>
                                             implements GroupChildNode {

    public SubGroupNode(ModelComponent comp) {
        super(comp);
    }

    @Override
    protected String getChildName(ModelComponent comp) {
        // Components with the same variant name share one VariantNode, which keeps the first of
        // them.
        return comp.getVariant();
    }

    @Override
    protected VariantNode createChildNode(ModelComponent comp) {
        return new VariantNode(comp);
    }

    @Override
    public boolean isSubGroup() {
        return true;
    }

    @Override
    public boolean isVariant() {
        return false;
    }
}
