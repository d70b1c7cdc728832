/*
 * Defines the single processor attribute, the "Pname" test, which ProcessorNameGetter resolves to
 * the context's core name and which is compared strictly.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

public enum ProcessorAttribute {
    NAME("Pname", TestMatcherType.STRICT);

    public final String id;
    public final TestMatcherType matcherType;

    ProcessorAttribute(String id, TestMatcherType matcherType) {
        this.id = id;
        this.matcherType = matcherType;
    }
}
