/*
 * Holds the two display forms shared by every attribute matcher, built once from the attribute and
 * the value.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

public abstract class GenericMatcher {

    private final String debugString;
    private final String htmlString;

    protected GenericMatcher(String attribute, String value) {
        // For attribute "NAME" and value "F4*" this gives NAME='F4*' and name <b>F4*</b>.
        this.debugString = attribute.toUpperCase() + "='" + value + "'";
        this.htmlString = attribute.toLowerCase() + " <b>" + value + "</b>";
    }

    @Override
    public String toString() {
        return debugString;
    }

    public String toHtmlString() {
        return htmlString;
    }

}
