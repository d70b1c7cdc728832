/*
 * Second level of the component tree, which sorts components into GroupNode children keyed by
 * bundle and group.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

public class ClassNode extends ComponentTreeNode<GroupNode> {

    public ClassNode(ModelComponent comp) {
        // The component is dropped, so this node's own component stays null and update and
        // getLeaves never act on it.
        super(null);
    }

    @Override
    protected String getChildName(ModelComponent comp) {
        // Bundle "B" with group "G" gives the key "B/G", so any two components with the same pair
        // share one GroupNode.
        return comp.getBundle() + "/" + comp.getGroup();
    }

    @Override
    protected GroupNode createChildNode(ModelComponent comp) {
        return new GroupNode(comp);
    }

    @Override
    public void updateDependencies(ThirdPartyModel model) {
        updateChildsDependencies(model);
    }
}
