package com.st.microxplorer.plugins.thirdparty.db.solver;

import java.util.Map;

/**
 * The toolchain a condition is checked against: the compiler (pdsc Tcompiler)
 * and its options (pdsc Toptions).
 */
public class Toolchain {

    /** Compiler name */
    private final String compiler;

    /** Toolchain attributes other than the compiler, by pdsc attribute name */
    private final Map<String, String> options;

    /**
     * @param compiler compiler name (GCC, IAR...)
     * @param options toolchain attributes by pdsc attribute name, e.g. "Toptions"
     */
    public Toolchain(String compiler, Map<String, String> options) {
        // The map is kept as given, not copied, so later changes by the caller show through
        // getOptions and toString.
        this.compiler = compiler;
        this.options = options;
    }

    /** @return the compiler name */
    public String getCompiler() {
        return compiler;
    }

    /** @return the compiler options (the Toptions value), "" if none */
    public String getOptions() {
        // Only the "Toptions" entry is read here; other entries of the map appear only in
        // toString.
        return options.getOrDefault("Toptions", "");
    }

    /** @return the name of the toolchain: its compiler */
    public String getName() {
        // This is the same value as getCompiler: a toolchain is named by its compiler alone.
        return compiler;
    }

    @Override
    public String toString() {
        return compiler + " " + options;
    }
}
