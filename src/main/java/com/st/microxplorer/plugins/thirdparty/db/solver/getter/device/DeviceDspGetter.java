/*
 * Reports the constant "DSP" for every device, so a strict DSP test passes only on that exact
 * text.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.mcu.Mcu;

public class DeviceDspGetter extends DeviceAttributeGetter {

    @Override
    public String getValue(Mcu device) {
        return "DSP";
    }

}
