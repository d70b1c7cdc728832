package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class WildcardMatcher implements ValueMatcher {

    private final Pattern pattern;

    public WildcardMatcher(String wildcardExpression) {
        // XXX: this is sort of a hack, but it should work for our purpose
        // every character but the wildcards '*', '?', '[', ']' (and '-' of a range) stands for itself
        String regexPattern = wildcardExpression.replaceAll("[^\\w*?\\[\\]-]", "\\\\$0");
        regexPattern = StringUtils.replace(regexPattern, "*", ".*");
        regexPattern = StringUtils.replace(regexPattern, "?", ".");
        pattern = Pattern.compile(regexPattern);
    }

    @Override
    public boolean matches(Object value) {
        if (value instanceof String) {
            // Whole-string match, so "F4*" does not match "XF401". Non-string values give false.
            return pattern.matcher((String) value).matches();
        }
        return false;
    }

    /**
     * '-' is not checked here, even though the pattern keeps it unescaped.
     */
    public static boolean containsWildcardCharacters(String value) {
        // Check for '*', '?', '[' or ']' wildcard characters
        return value.indexOf('*') > -1 ||
                value.indexOf('?') > -1 ||
                value.indexOf('[') > -1 ||
                value.indexOf(']') > -1;
    }

}
