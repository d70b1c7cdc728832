/*
 * Reports one fixed vendor string for every device, and DeviceVendorMatcher compares it with the
 * expected value after dropping any colon suffix.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.mcu.Mcu;

public class DeviceVendorGetter extends DeviceAttributeGetter {

    @Override
    public String getValue(Mcu device) {
        // Assume device is from STMicroelectronics
        return "STMicroelectronics";
    }
}
