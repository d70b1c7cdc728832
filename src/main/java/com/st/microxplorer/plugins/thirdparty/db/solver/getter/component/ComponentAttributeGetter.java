/*
 * Reads one attribute of a ModelComponent as a string, with create() mapping each
 * ComponentAttribute to its subclass.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public abstract class ComponentAttributeGetter {

    public abstract String getValue(ModelComponent component);

    /**
     * CLASS has no case of its own and reaches the default ComponentClassGetter. A null attribute
     * throws NullPointerException at the switch.
     */
    public static ComponentAttributeGetter create(ComponentAttribute attribute) {
        switch (attribute) {
            case VENDOR: return new ComponentVendorGetter();
            case BUNDLE: return new ComponentBundleGetter();
            case GROUP: return new ComponentGroupGetter();
            case VERSION: return new ComponentVersionGetter();
            case SUB: return new ComponentSubGroupGetter();
            case VARIANT: return new ComponentVariantGetter();
            case API_VERSION: return new ComponentApiVersionGetter();
            default: return new ComponentClassGetter();
        }
    }
}
