/*
 * Supplies the toolchain's compiler string, which ToolchainMatcher compares strictly with the
 * test's expected value.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;

public class ToolchainCompilerGetter extends ToolchainAttributeGetter {

    @Override
    public String getValue(Toolchain toolchain) {
        return toolchain.getCompiler();
    }
}
