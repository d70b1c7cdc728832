/*
 * Maps each device attribute to a getter that reads or derives its value from an Mcu, and
 * DeviceMatcher feeds that value to a ValueMatcher.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.mcu.Mcu;

public abstract class DeviceAttributeGetter {

    /**
     * Returns Object because the core getter yields a list of strings while every other getter
     * yields a string.
     */
    public abstract Object getValue(Mcu device);

    public static DeviceAttributeGetter create(DeviceAttribute attr) {
        switch(attr) {
            case CORE:
                return new DeviceCoreGetter();
            case VENDOR:
                return new DeviceVendorGetter();
            case ENDIAN:
                return new DeviceEndiannessGetter();
            case FPU:
                return new DeviceFpuGetter();
            case TZ:
                return new DeviceTzGetter();
            case DSP:
                return new DeviceDspGetter();
            case FAMILY:
                return new DeviceFamilyGetter();
            case SUBFAMILY:
                return new DeviceSubFamilyGetter();
            // NAME shares the default branch, so any constant without its own case falls back to
            // the name getter.
            case NAME:
            default:
                return new DeviceNameGetter();
        }
    }
}
