/*
 * Placeholder node returned when a search finds no match: it holds no component or children,
 * ignores update and add, is a leaf with no leaves, and answers any search with another empty
 * node.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyNode implements CommonTreeNode {

    @Override
    public void update(Map<Long, Boolean> selectionStatus, Map<Long, DependencyStatus> dependencyStatus) {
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
    public ModelThirdPartyComponent getComponent() {
        return null;
    }

    @Override
    public void add(ModelComponent comp) {
    }

    @Override
    public List<ModelComponent> getLeaves() {
        return Collections.emptyList();
    }

    @Override
    public void updateDependencies(ThirdPartyModel model) {
    }

    @Override
    public CommonTreeNode findNode(ModelComponent root) {
        return new EmptyNode();
    }
}
