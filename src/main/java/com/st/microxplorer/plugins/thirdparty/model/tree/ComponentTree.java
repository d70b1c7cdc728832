package com.st.microxplorer.plugins.thirdparty.model.tree;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A model to describe third party drivers/middleware delivered by a pack.
 *
 * <p>Components are arranged by their <i>class</i>, then by <i>bundle</i> and <i>group</i>,
 * then by <i>subgroup</i> (not always defined) and <i>variant</i>.
 *
 * <ul>
 *   <li>Components's children will refer to the next group item to be displayed in the tree.</li>
 *   <li>Leaves will refer to the actual component to be selected.</li>
 *   <li>A <i>group</i> is composed of sub-groups or variants.</li>
 *   <li>A sub-groups can be composed only of variants.</li>
 *   <li>A variant cannot have children.</li>
 *
 * </ul>
 *
 * <p>The selected leaves below a given component can be gathered from the tree.
 *
 */
public class ComponentTree extends ComponentTreeNode<ClassNode> {

    /**
     * The pack whose components this tree was built from.
     */
    private final ModelPack pack;

    public ComponentTree(ModelPack pack) {
        // The root carries no component, so findNode(null) matches the root first.
        super(null);
        this.pack = pack;
    }

    public ModelPack getPack() {
        return pack;
    }

    @Override
    protected String getChildName(ModelComponent comp) {
        // First level: one ClassNode per distinct pdsc class.
        return comp.getPdscClass();
    }

    @Override
    protected ClassNode createChildNode(ModelComponent comp) {
        return new ClassNode(comp);
    }

    @Override
    public void updateDependencies(ThirdPartyModel model) {
        updateChildsDependencies(model);
    }

    /**
     * Returns the selected components under root. If root itself is a leaf, it is returned whether
     * or not it is selected.
     */
    public List<ModelComponent> getSelectedLeaves(ModelComponent root) {
        List<ModelComponent> selectedLeaves = new ArrayList<>();
        // With a null root this is the whole tree, so every selected component is returned.
        CommonTreeNode rootNode = findNode(root);
        // A root not found in the tree yields an EmptyNode, which counts as a leaf, so root alone
        // is returned.
        if (rootNode.isLeaf()) {
            selectedLeaves.add(root);
        } else {
            for (ModelComponent leaf : rootNode.getLeaves()) {
                if (leaf.isSelected()) {
                    selectedLeaves.add(leaf);
                }
            }
        }
        return selectedLeaves;
    }
}
