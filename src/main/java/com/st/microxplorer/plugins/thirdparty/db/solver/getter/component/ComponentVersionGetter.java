/*
 * Returns a component's version string, the getter create() picks for the VERSION attribute.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

/**
 * Getter for component version
 */
public class ComponentVersionGetter extends ComponentAttributeGetter {
    @Override
    public String getValue(ModelComponent component) {
        return component.getVersion();
    }
}
