package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

/**
 * Chosen per attribute, and ValueMatcherBuilder turns each one into a concrete matcher.
 */
public enum TestMatcherType {
    STRICT,
    WILDCARD,
    VERSION,            // accept version number
    DEVICE_VENDOR,      // accept vendor string with numerical value
    STRICT_IN_LIST;     // test strict matching in a list of acceptable values
}
