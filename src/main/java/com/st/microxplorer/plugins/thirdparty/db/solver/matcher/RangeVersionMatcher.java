/*
 * Accepts a version string that lies in an inclusive range between a start and an end version,
 * which ValueMatcherBuilder gets by splitting the expected text at a colon.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.components.util.VersionDescriptor;

class RangeVersionMatcher implements ValueMatcher {

    private final VersionDescriptor requiredVersionStart;
    private final VersionDescriptor requiredVersionEnd;

    public RangeVersionMatcher(String rangeStart, String rangeEnd) {
        requiredVersionStart = new VersionDescriptor(rangeStart);
        requiredVersionEnd = new VersionDescriptor(rangeEnd);
    }

    @Override
    public boolean matches(final Object value) {
        if (value instanceof String) {
            final VersionDescriptor otherVersion = new VersionDescriptor((String) value);
            // Version must be equal to or after the range start
            int cmpStart = requiredVersionStart.compareTo(otherVersion);
            if (cmpStart > 0) {
                return false;
            } else if (cmpStart != 0 && requiredVersionStart.major != otherVersion.major) {
                return false;
            }
            // Version must be equal to or before the range end
            return requiredVersionEnd.compareTo(otherVersion) >= 0;
        }
        // Non-string values, null included, never match.
        return false;
    }

}
