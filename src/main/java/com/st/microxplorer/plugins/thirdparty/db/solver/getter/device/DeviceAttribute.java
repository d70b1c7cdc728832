/*
 * Lists the device attributes a test can name, each pairing a short id string with the kind of
 * value matcher used for it. CORE alone uses list matching, since DeviceCoreGetter returns a list
 * of cores rather than one string.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.TestMatcherType;

public enum DeviceAttribute {
    CORE(			"Dcore",		TestMatcherType.STRICT_IN_LIST),
    VENDOR(			"Dvendor",		TestMatcherType.DEVICE_VENDOR),
    NAME(			"Dname",		TestMatcherType.WILDCARD),
    ENDIAN(			"Dendian",		TestMatcherType.STRICT),
    FPU(			"Dfpu",			TestMatcherType.STRICT),
    TZ(				"Dtz",			TestMatcherType.STRICT),
    DSP(			"Ddsp",			TestMatcherType.STRICT),
    FAMILY(			"Dfamily",		TestMatcherType.WILDCARD),
    SUBFAMILY(		"DsubFamily",	TestMatcherType.WILDCARD);

    public final String id;
    public final TestMatcherType matcherType;

    DeviceAttribute(String id, TestMatcherType matcherType) {
        this.id = id;
        this.matcherType = matcherType;
    }
}
