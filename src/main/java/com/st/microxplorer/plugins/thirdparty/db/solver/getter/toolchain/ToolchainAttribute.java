/*
 * Defines the two toolchain attributes a test can name, compiler and options, with their ids; both
 * use strict equality, so values must match exactly, case included.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

public enum ToolchainAttribute {
    COMPILER("Tcompiler", TestMatcherType.STRICT),
    OPTIONS("Toptions", TestMatcherType.STRICT);

    public final String id;
    public final TestMatcherType matcherType;

    ToolchainAttribute(String id, TestMatcherType matcherType) {
        this.id = id;
        this.matcherType = matcherType;
    }
}
