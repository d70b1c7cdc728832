/*
 * Lists the component attributes a condition test can name, pairing each attribute key with its
 * matcher type. The two version attributes use VERSION matching, and the rest use WILDCARD.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.component;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

/**
 * Enum for component attributes
 */
public enum ComponentAttribute {

    VENDOR("Cvendor", TestMatcherType.WILDCARD),
    BUNDLE("Cbundle", TestMatcherType.WILDCARD),
    CLASS("Cclass", TestMatcherType.WILDCARD),
    GROUP("Cgroup", TestMatcherType.WILDCARD),
    VERSION("Cversion", TestMatcherType.VERSION),
    SUB("Csub", TestMatcherType.WILDCARD),
    VARIANT("Cvariant", TestMatcherType.WILDCARD),
    API_VERSION("Capiversion", TestMatcherType.VERSION);

    public final String id;
    /**
     * Chooses how a test value is compared with the attribute value read from a component.
     */
    public final TestMatcherType matcherType;

    ComponentAttribute(String id, TestMatcherType type) {
        this.id = id;
        this.matcherType = type;
    };
}
