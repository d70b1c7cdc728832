package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.SemaphoreTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Manage 3PP related informations of the MCU
 *
 */
public class ThirdPartyMcuManager implements ThirdPartyMcuManagerInterface {

    /**
     * Supported core type
     * The core name must be the same of core value inside "Filters" of PDSC
     *
     */
    private enum SupportedCore {
        /**
         * Enum order decides the match: the first label found among the core's words wins. "ARM
         * Cortex-M4" matches CORTEX_M4, so the FPU semaphore is added. Whole-word matching keeps
         * "Cortex-M0" from matching "Cortex-M0+".
         */
        CORTEX_M0("Cortex-M0"),
        CORTEX_M0P("Cortex-M0+"),
        CORTEX_M1("Cortex-M1"),
        CORTEX_M3("Cortex-M3"),
        CORTEX_M23("Cortex-M23"),
        CORTEX_M33("Cortex-M33"),
        CORTEX_M4("Cortex-M4", true),
        CORTEX_M7("Cortex-M7", true),
        SC000("SC000"),
        SC300("SC300"),
        CORTEX_R4("Cortex-R4"),
        CORTEX_R5("Cortex-R5"),
        CORTEX_A8("Cortex-A8"),
        CORTEX_A9("Cortex-A9"),
        CORTEX_A15("Cortex-A15");

        /**
         * Original Core name define in PDSC
         */
        public final String label;

        /**
         * Converted core name used to create semaphore
         */
        public final String convertedLabel;

        /**
         * Indicate if the core contains an FPU
         */
        public final boolean fpu;

        /**
         * Creates a new {@link SupportedCore}
         *
         * @param label
         *            label of the core
         * @param fpu
         *            if the core support FPU
         */
        private SupportedCore(String label, boolean fpu) {
            this.label = label;
            // The normalized label is computed once, when the enum is initialized.
            this.convertedLabel = ThirdPartySw.normalizePdscString(label);
            this.fpu = fpu;
        }

        /**
         * Creates a new {@link SupportedCore} without FPU
         *
         * @param label
         *            label of the core
         */
        private SupportedCore(String label) {
            this(label, false);
        }

    }

    /**
     * List of semaphores in use by the plugin
     */
    final List<String> listOfSemaphores = new ArrayList<>();

    private final Mcu mcu;

    private final LogicalParser parser;

    /**
     * Constructor to instantiate the interface with his parameters
     *
     * @param mcu {@link Mcu} with the device to manage
     */
    public ThirdPartyMcuManager(Mcu mcu) {
        this.mcu = mcu;
        this.parser = mcu.getParser();
    }

    /**
     * Create all the system semaphores
     */
    @Override
    public void setSemaphores() {
        // If no label matches, the raw MCU core string is used as is. Each call appends names
        // again, so resetSemaphores should run before calling this a second time.
        String core = mcu.getCore();
        boolean fpu = false;
        // Compute real core label
        for (SupportedCore supportedCore : SupportedCore.values()) {
            // The core must not be null. Splitting is on whitespace, so only whole words match.
            List<String> coreNameSplit = Arrays.asList(StringUtils.split(core));
            if (coreNameSplit.contains(supportedCore.label)) {
                // Use normalized core name inside semaphore name
                core = supportedCore.convertedLabel;
                fpu = supportedCore.fpu;
                break;
            }
        }

        addSemaphore("Dcore", core);
        if (fpu) {
            addSemaphore("Dfpu", "FPU");
        }
        // Gives the name "SIiDendianIiLittleIiendian".
        addSemaphore("Dendian", "Little", "endian");
        addSemaphore("Dvendor", "STMicroelectronics", "13");
        addSemaphore("Dfamily", mcu.getFamily());
        addSemaphore("DsubFamily", mcu.getMcuSubFamily());
        // Passes the original core string, because convertCoreName maps known full names and
        // otherwise falls back to the normalized label.
        addSemaphore("Dname", convertCoreName(mcu.getCore(), core));
    }

    /**
     * Remove all semaphore added to the logical parser
     */
    @Override
    public void resetSemaphores() {
        // Only semaphores added by this manager are removed. The list is then cleared, so a second
        // reset does nothing.
        if (!listOfSemaphores.isEmpty()) {
            for (String semaphore : listOfSemaphores) {
                parser.removeSemaphore(semaphore);
            }
            listOfSemaphores.clear();
        }
    }

    /**
     * Create and add a semaphore constructed with the given names<br>
     * For example if name = "package" and value = "MyPack"<br>
     * Semaphore name will be "SIipackageIiMyPack"
     *
     * @param objects
     *            list of semaphore parameter
     */
    private void addSemaphore(Object... objects) {
        String name = createSemaphoreName(objects);
        SemaphoreTrue sem = new SemaphoreTrue(name);
        parser.addSemaphore(name, sem);
        // The name is recorded so that resetSemaphores can remove it later.
        listOfSemaphores.add(name);
    }

    /**
     * Constructs the system semaphore name according to the object list
     *
     * @param objects
     *            list of object used to create the semaphore
     * @return
     *         the name of the semaphore
     */
    private static String createSemaphoreName(Object... objects) {
        // With no objects the result is just "SIi". A null object is appended as "null".
        StringBuilder builder = new StringBuilder("SIi");

        if (objects.length > 0) {
            builder.append(objects[0]);
            for (int i = 1; i < objects.length; i++) {
                builder.append("Ii");
                builder.append(objects[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Convert the real core name to the device core name <br>
     * For example "ARM Cortex-M4" is converted to ARMCM4
     */
    private static final String convertCoreName(String core, String convertedCore) {

        String convName;
        // Switching on a null string throws NullPointerException, so core must not be null.
        switch (core) {
            case "ARM Cortex-M0":
                convName = "ARMCM0";
                break;
            case "ARM Cortex-M0+":
                convName = "ARMCM0P";
                break;
            case "ARM Cortex-M3":
                convName = "ARMCM3";
                break;
            case "ARM Cortex-M23":
                convName = "ARMCM23";
                break;
            case "ARM Cortex-M33":
                convName = "ARMCM33";
                break;
            case "ARM Cortex-M4":
                convName = "ARMCM4";
                break;
            case "ARM Cortex-M7":
                convName = "ARMCM7";
                break;
            default:
                convName = convertedCore;
                break;
        }
        return convName;
    }
}
