/*
 * Turns an expected value and a matcher type into the ValueMatcher used by every attribute
 * matcher; STRICT and any type without its own case get exact matching.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

public final class ValueMatcherBuilder {

    private ValueMatcherBuilder() {
    }

    public static ValueMatcher create(String expectedValue, TestMatcherType type) {
        switch (type) {
            case WILDCARD:
                return new WildcardMatcher(expectedValue);
            case VERSION: {
                    // A colon makes a range: "1.0:2.0" splits at the first colon into start "1.0"
                    // and end "2.0", and text without a colon gets a single-version matcher.
                    final int separatorIndex = expectedValue.indexOf(':');
                    if (separatorIndex > -1) {
                        final String rangeStart = expectedValue.substring(0, separatorIndex);
                        final String rangeEnd = expectedValue.substring(separatorIndex + 1);
                        return new RangeVersionMatcher(rangeStart, rangeEnd);
                    } else {
                        return new VersionMatcher(expectedValue);
                    }
                }
            case DEVICE_VENDOR:
                return new DeviceVendorMatcher(expectedValue);
            case STRICT_IN_LIST:
                return new StrictInListMatcher(expectedValue);
            case STRICT:
            default:
                return new StrictMatcher(expectedValue);
        }
    }
}
