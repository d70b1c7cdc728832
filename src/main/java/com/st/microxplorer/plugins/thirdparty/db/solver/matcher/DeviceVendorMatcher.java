/*
 * Compares a device's vendor string with the expected vendor, ignoring any text after a colon in
 * the expected value.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

public class DeviceVendorMatcher implements ValueMatcher {

    private final String expectedValue;

    public DeviceVendorMatcher(String expectedValue) {
        // The vendor value may carry a ':' suffix, which is dropped
        int separatorIndex = expectedValue.indexOf(':');
        // Only a colon at index 2 or later is cut: "ABC:5" becomes "ABC", while "A:5" is kept
        // whole.
        this.expectedValue = (separatorIndex > 1) ? expectedValue.substring(0, separatorIndex) : expectedValue;
    }

    @Override
    public boolean matches(Object value) {
        return expectedValue.equals(value);
    }

}
