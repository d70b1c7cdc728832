/*
 * Supplies the core name of the given Context, which ProcessorMatcher compares by exact string
 * equality.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor;

import com.st.microxplorer.mcu.Context;

public class ProcessorNameGetter extends ProcessorAttributeGetter {

    @Override
    public String getValue(Context context) {
        return context.getCoreName();
    }

}
