/*
 * Returns a component's variant string, the getter create() picks for the VARIANT attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

/**
 * Getter for component variant
 */
public class ComponentVariantGetter extends ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getVariant();
    }
}
