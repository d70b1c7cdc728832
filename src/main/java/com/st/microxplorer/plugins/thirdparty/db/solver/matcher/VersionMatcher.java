package com.st.microxplorer.plugins.thirdparty.db.solver.matcher;

import com.st.components.util.VersionDescriptor;

class VersionMatcher implements ValueMatcher {

    private final VersionDescriptor requiredVersion;

    public VersionMatcher(String value) {
        requiredVersion = new VersionDescriptor(value);
    }

    @Override
    public boolean matches(Object value) {
        if (value instanceof String) {
            final VersionDescriptor otherVersion = new VersionDescriptor((String) value);
            // Allow selection of newer versions of a major version
            int cmp = requiredVersion.compareTo(otherVersion);
            // Example with required 2.1.0: both 2.1.0 and 2.3.0 match and 3.0.0 does not. An older
            // 2.x matches only if it is a pre-release.
            if (cmp > 0) {
                // Allow older pre-release versions of the same major version
                return otherVersion.isPreRelease && requiredVersion.major == otherVersion.major;
            } else if (cmp == 0) {
                return true;
            } else {
                // Newer versions must match the major version
                return requiredVersion.major == otherVersion.major;
            }
        }
        // Non-string values, including null, never match.
        return false;
    }

}
