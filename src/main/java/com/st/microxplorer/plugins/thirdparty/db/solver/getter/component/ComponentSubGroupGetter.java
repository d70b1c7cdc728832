/*
 * Returns a component's subgroup string, the getter create() picks for the SUB attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

/**
 * Getter for component subgroup
 */
public class ComponentSubGroupGetter extends ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getSubGroup();
    }
}
