/*
 * Component row chosen with a check box. Version and dependency status come directly from the
 * ComponentItem. Each call builds a new check box that reflects the item's current selection.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class ComponentWithoutVariantNode extends ComponentNode {

    public ComponentWithoutVariantNode(ComponentItem component) {
        super(component);
    }

    public JCheckBox getCheckBox() {
        ComponentItem component = (ComponentItem) getUserObject();
        JCheckBox checkbox = new JCheckBox();
        checkbox.setSelected(component.isSelected());
        return checkbox;
    }

    @Override
    protected DependencyStatus getDependencyStatus() {
        return component.getDependencyStatus();
    }

    @Override
    public String getVersion() {
        return component.getVersion();
    }

    @Override
    public Component getComponentForRenderer() {
        // A new centred check box is built per call and disabled when the component is not
        // enabled, so no box is shared between cells.
        JCheckBox box = getCheckBox();
        box.setHorizontalAlignment(SwingConstants.CENTER);
        box.setEnabled(component.isEnabled());
        return box;
    }
}
