/*
 * Reads the device's core names and rewrites each into an upper-cased form so they can be matched
 * as a list.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.getter.device;

import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceCoreGetter extends DeviceAttributeGetter {

    private static final Pattern CORTEX = Pattern.compile("Cortex-(\\w+\\+?)", Pattern.CASE_INSENSITIVE);

    @Override
    public Object getValue(Mcu device) {
        List<String> mcuCores = device.getCores();
        // The output keeps the input order and size; an empty core list gives an empty list, which
        // never passes list matching.
        List<String> formattedCores = new ArrayList<>(mcuCores.size());
        for (String core : mcuCores) {
            formattedCores.add(formatCore(core));
        }
        return formattedCores;
    }

    private static String formatCore(String core) {
        // Convert cores to the "Cortex-XX" format
        Matcher m = CORTEX.matcher(core);
        // When the pattern is found, only the captured suffix is upper-cased after the fixed
        // prefix, so a lower-case prefix followed by m4+ becomes the prefix plus M4+; otherwise
        // the whole string is upper-cased.
        return m.find() ? "Cortex-" + m.group(1).toUpperCase() : core.toUpperCase();
    }
}
