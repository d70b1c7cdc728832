/*
 * Contract for every node of the component tree, including the EmptyNode placeholder: nodes take
 * components through add, apply selection and dependency maps keyed by component id through
 * update, and return their leaf components or the node that holds a given component.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.List;
import java.util.Map;

public interface CommonTreeNode {

    public void update(Map<Long, Boolean> selectionStatus, Map<Long, DependencyStatus> dependencyStatus);

    public boolean isLeaf();

    public boolean canHaveChildNode();

    public ModelComponent getComponent();

    public void add(ModelComponent comp);

    public List<ModelComponent> getLeaves();

    public void updateDependencies(ThirdPartyModel model);

    public CommonTreeNode findNode(ModelComponent root);
}
