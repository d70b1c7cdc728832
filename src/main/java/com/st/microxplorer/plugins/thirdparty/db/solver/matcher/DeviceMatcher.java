/*
 * Tests an Mcu against one device attribute condition, pairing the getter chosen for the attribute
 * with a value matcher built once from the expected text and the attribute's matcher type.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttributeGetter;

public class DeviceMatcher  extends GenericMatcher {

    private final String value;
    private final ValueMatcher matcher;
    private final DeviceAttribute attribute;
    private final DeviceAttributeGetter getter;

    public DeviceMatcher(DeviceAttribute attr, String value) {
        super(attr.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attr.matcherType);
        this.attribute = attr;
        this.getter = DeviceAttributeGetter.create(attr);
    }

    /**
     * For CORE the getter returns a list, which goes to a list matcher; other attributes pass a
     * single string.
     */
    public boolean matches(Mcu device) {
        return matcher.matches(getter.getValue(device));
    }

    public DeviceAttribute getAttribute() {
        return this.attribute;
    }

    public String getValue() {
        return this.value;
    }
}
