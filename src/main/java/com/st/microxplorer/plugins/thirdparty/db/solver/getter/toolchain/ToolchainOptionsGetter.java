/*
 * Supplies the string form of the toolchain's options, so a strict test must spell that form
 * exactly to match.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;

public class ToolchainOptionsGetter extends ToolchainAttributeGetter {

    @Override
    public String getValue(Toolchain toolchain) {
        // Compiler options as a string
        return toolchain.getOptions().toString();
    }
}
