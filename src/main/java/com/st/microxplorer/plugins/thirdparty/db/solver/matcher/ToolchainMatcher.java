/*
 * Tests a Toolchain against one compiler or options condition. The attribute picks the getter, its
 * matcher type picks the value matcher, and matches passes the getter's string to that matcher.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttributeGetter;

public class ToolchainMatcher  extends GenericMatcher {

    private final String value;
    private final ValueMatcher matcher;
    private final ToolchainAttribute attribute;
    private final ToolchainAttributeGetter getter;

    public ToolchainMatcher(ToolchainAttribute attr, String value) {
        // The label uses the enum constant name, such as COMPILER, not the "Tcompiler" id.
        super(attr.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attr.matcherType);
        this.attribute = attr;
        this.getter = ToolchainAttributeGetter.create(attr);
    }

    public boolean matches(Toolchain toolchain, EvaluationContext evaluationContext) {
        // Both toolchain attributes are strict, so the getter's string must equal the expected
        // value exactly.
        return matcher.matches(getter.getValue(toolchain));
    }

    public ToolchainAttribute getAttribute() {
        return this.attribute;
    }

    public String getValue() {
        return this.value;
    }

}
