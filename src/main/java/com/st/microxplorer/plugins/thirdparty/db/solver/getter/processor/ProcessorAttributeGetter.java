package com.st.microxplorer.plugins.thirdparty.db.solver.getter.processor;

import com.st.microxplorer.mcu.Context;

public abstract class ProcessorAttributeGetter {

    // The "Pname" attribute is the only one to consider.

    public abstract String getValue(Context context);

    /**
     * Any constant without its own case falls back to ProcessorNameGetter.
     */
    public static ProcessorAttributeGetter create(ProcessorAttribute attr) {
        switch(attr) {
            case NAME:
            default:
                return new ProcessorNameGetter();
        }
    }
}
