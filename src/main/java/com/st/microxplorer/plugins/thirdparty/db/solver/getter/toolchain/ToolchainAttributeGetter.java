/*
 * Picks the getter that reads a toolchain attribute: OPTIONS gets the options getter, and every
 * other constant, COMPILER included, falls through to the compiler getter.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;

public abstract class ToolchainAttributeGetter {

    public abstract String getValue(Toolchain toolchain);

    public static ToolchainAttributeGetter create(ToolchainAttribute attr) {
        switch(attr) {
            case OPTIONS:
                return new ToolchainOptionsGetter();
            case COMPILER:
            default:
                return new ToolchainCompilerGetter();
        }
    }
}
