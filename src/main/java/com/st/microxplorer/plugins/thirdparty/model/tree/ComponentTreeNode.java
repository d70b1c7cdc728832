/*
 * Generic tree node that files each added component under a named child, creating that child the
 * first time its key appears and recursing until it reaches a node that refuses children.
 * Subclasses supply the child key and the child type, while the logic here walks one LinkedHashMap
 * of children to push state down, collect leaf components and find the node of a component.
 * Children keep the order in which their keys were first added.
 */
package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentTreeNode<T extends CommonTreeNode> implements CommonTreeNode {

    private Map<String, T> childs;

    protected ModelComponent component;

    public ComponentTreeNode(ModelComponent comp) {
        childs = new LinkedHashMap<>(0);
        component = comp;
    }

    @Override
    public void update(				  
    		Map<Long, Boolean> selectionStatus,
    		Map<Long, DependencyStatus> dependencyStatus
    ) {
        // Nodes built without a component, such as the class level, only pass the maps on to their
        // children.
        if (component != null) {
            Long id = component.getId();
            // An id missing from a map leaves that part of the component's state unchanged.
            if (selectionStatus.containsKey(id)) {
            	component.select(selectionStatus.get(id));
            }
            if (dependencyStatus.containsKey(id)) {
            	component.setDependencyStatus(dependencyStatus.get(id));
            }
        }
        for (CommonTreeNode child : childs.values()) {
            child.update(selectionStatus, dependencyStatus);
        }
    }

    @Override
    public boolean isLeaf() {
        return childs.isEmpty();
    }

    @Override
    public boolean canHaveChildNode() {
        return true;
    }

    @Override
    public ModelComponent getComponent() {
        return component;
    }

    @Override
    public void add(ModelComponent comp) {
        String name = getChildName(comp);
        T child;
        // An existing key reuses its child, which keeps the component that first created it; two
        // components with variant "X" in one group share one VariantNode that holds the first of
        // them.
        if (childs.containsKey(name)) {
            child = childs.get(name);
        } else {
            child = createChildNode(comp);
            childs.put(name, child);
        }
        // Recursion stops at nodes such as VariantNode that refuse children; otherwise the same
        // component is filed one level deeper.
        if (child.canHaveChildNode()) {
            child.add(comp);
        }
    }

    public Collection<T> getChilds() {
        return childs.values();
    }

    @Override
    public List<ModelComponent> getLeaves() {
        List<ModelComponent> leaves = new ArrayList<>();
        if (isLeaf()) {
            if (component != null) {
                leaves.add(component);
            }
        } else {
            for (T child : childs.values()) {
                leaves.addAll(child.getLeaves());
            }
        }
        return leaves;
    }

    @Override
    public void updateDependencies(ThirdPartyModel model) {
        if (component != null) {
            component.setDependencyStatus(model.getDependencyStatus(component));
        }
        updateChildsDependencies(model);
    }

    @Override
    public CommonTreeNode findNode(ModelComponent root) {
        // Matching uses identity, not equals, so only the exact component instance that was added
        // is found.
        if (component == root) {
            return this;
        }
        for (T child : childs.values()) {
            CommonTreeNode rootNode = child.findNode(root);
            // An EmptyNode means the child branch does not hold the component
            if (rootNode != null && !(rootNode instanceof EmptyNode)) {
                return rootNode;
            }
        }
        // A subtree without a match yields an EmptyNode, which is a leaf with no leaves, rather
        // than null.
        return new EmptyNode();
    }

    protected abstract String getChildName(ModelComponent comp);

    protected abstract T createChildNode(ModelComponent comp);

    protected void updateChildsDependencies(ThirdPartyModel model) {
        for (T child : childs.values()) {
            child.updateDependencies(model);
        }
    }
}
