/*
 * Reports "Little-endian" for every device, so a strict endianness test passes only when it
 * expects that exact text.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.mcu.Mcu;

public class DeviceEndiannessGetter extends DeviceAttributeGetter {

    @Override
    public String getValue(Mcu device) {
        // Assume little-endian
        return "Little-endian";
    }

}
