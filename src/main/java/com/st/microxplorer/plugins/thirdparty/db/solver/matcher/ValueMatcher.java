/*
 * Tests one attribute value, a string or a list, against an expected value.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

public interface ValueMatcher {
    boolean matches(Object value);
}
