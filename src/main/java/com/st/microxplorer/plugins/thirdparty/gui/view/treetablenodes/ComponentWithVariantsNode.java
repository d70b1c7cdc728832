/*
 * Component row whose choice is made among variants. The selection cell is a VariantComboBox: a
 * fresh one for each render, and one bound to the tree table for editing. The version and
 * dependency status are those of the first selected variant found.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;

import javax.swing.JComboBox;

public class ComponentWithVariantsNode extends ComponentNode {

    public ComponentWithVariantsNode(ComponentItem component) {
        super(component);
    }

    public JComboBox<Object> getComboBoxForEditor(ComponentTreeTable treeTable) {
        // The user object is the same ComponentItem that the base class stores in the component
        // field.
        ComponentItem component = (ComponentItem) getUserObject();
        return new VariantComboBox(component, treeTable);
    }

    @Override
    public Component getComponentForRenderer() {
        return new VariantComboBox(component);
    }

    @Override
    protected DependencyStatus getDependencyStatus() {
        for (VariantItem item : component.getVariants()) {
            if (item.isSelected()) {
                return item.getDependencyStatus();
            }
        }

        // With no selected variant this returns null, as the base class contract allows.
        // getVersion returns "" in the same case.
        return null;
    }

    @Override
    public String getVersion() {
        for (VariantItem variant : component.getVariants()) {
            if (variant.isSelected()) {
                return variant.getVersion();
            }
        }

        return "";
    }
}
