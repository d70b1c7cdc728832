/*
 * Tests a model component against one attribute condition. The constructor picks a value matcher
 * from the attribute's matcher type and a getter for the attribute, and matches reads the
 * component's value and hands it to that matcher.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttributeGetter;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

public class ComponentMatcher extends GenericMatcher {

    private final String value;
    private final ValueMatcher matcher;
    private final ComponentAttribute attribute;
    private final ComponentAttributeGetter getter;

    public ComponentMatcher(ComponentAttribute attr, String value) {
        // The enum constant name, not its id, labels the debug and HTML text.
        super(attr.name(), value);
        this.value = value;
        this.matcher = ValueMatcherBuilder.create(value, attr.matcherType);
        this.attribute = attr;
        this.getter = ComponentAttributeGetter.create(attr);
    }

    public boolean matches(ModelComponent component) {
        return matcher.matches(getter.getValue(component));
    }

    public ComponentAttribute getAttribute() {
        return this.attribute;
    }

    public String getValue() {
        return this.value;
    }

}
