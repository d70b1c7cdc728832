/*
 * Supplies the device's family name as the value for wildcard family tests.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.mcu.Mcu;

public class DeviceFamilyGetter extends DeviceAttributeGetter {

    @Override
    public String getValue(Mcu device) {
        return device.getFamily();
    }
}
