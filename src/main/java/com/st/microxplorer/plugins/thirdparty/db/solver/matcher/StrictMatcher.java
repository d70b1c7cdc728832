/*
 * Passes only when the value is a String equal to the expected one, case included; null or any
 * other type never matches.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

class StrictMatcher implements ValueMatcher {

    private final String expectedValue;

    public StrictMatcher(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    @Override
    public boolean matches(Object value) {
        return expectedValue.equals(value);
    }

}
