/*
 * Third tree level, which puts a group's components under SubGroupNode children when a subgroup is
 * named and otherwise straight under VariantNode children.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class GroupNode extends ComponentTreeNode<GroupChildNode> {

    public GroupNode(ModelComponent comp) {
        super(comp);
    }

    @Override
    protected String getChildName(ModelComponent comp) {
        // getSubGroup must not return null here; a non-empty value becomes the key, otherwise the
        // variant does.
        if (!comp.getSubGroup().isEmpty()) {
            return comp.getSubGroup();
        } else {
            return comp.getVariant();
        }
    }

    @Override
    protected GroupChildNode createChildNode(ModelComponent comp) {
        if (!comp.getSubGroup().isEmpty()) {
            return new SubGroupNode(comp);
        } else {
            return new VariantNode(comp);
        }
    }
}
