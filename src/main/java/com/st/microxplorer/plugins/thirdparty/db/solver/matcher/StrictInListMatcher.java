/*
 * Passes when the value is a list holding a string equal to the expected value, such as a device's
 * list of cores.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import java.util.List;

public class StrictInListMatcher implements ValueMatcher {

    private final String expectedValue;

    public StrictInListMatcher(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    @Override
    public boolean matches(final Object value) {
        // We make the assumption that the searched item is a string
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof String) {
                    if (expectedValue.equals(item)) {
                        return true;
                    }
                }
            }
        }
        // A non-list value, an empty list, or a list with no equal string item all give false.
        return false;
    }

}
