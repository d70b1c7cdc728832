/*
 * Tests a Context against one processor condition by reading the core name through the processor
 * getter and handing it to a value matcher built from the expected text. Since the only processor
 * attribute is strict, a match needs the core name to equal the expected value exactly.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor.ProcessorAttributeGetter;

public class ProcessorMatcher  extends GenericMatcher {

    private final String value;
    private final ValueMatcher matcher;
    private final ProcessorAttribute attribute;
    private final ProcessorAttributeGetter getter;

    public ProcessorMatcher(ProcessorAttribute attr, String value) {
        // The debug label uses the enum constant name, such as NAME, rather than the "Pname" id.
        super(attr.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attr.matcherType);
        this.attribute = attr;
        this.getter = ProcessorAttributeGetter.create(attr);
    }

    public boolean matches(Context context, EvaluationContext evaluationContext) {
        return matcher.matches(getter.getValue(context));
    }

    public ProcessorAttribute getAttribute() {
        return this.attribute;
    }

    public String getValue() {
        return this.value;
    }

}
