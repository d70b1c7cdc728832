/*
 * Common contract for pack preference storage, plus the factory that picks its implementation.
 */
package com.st.microxplorer.plugins.thirdparty.preferences;

import com.st.microxplorer.mcu.ThirdPartySw;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Serializable, so the binary implementation can write and read itself as one object.
 */
public abstract class PackPreferences implements Serializable {
    private static final Logger LOGGER = Logger.getLogger(PackPreferences.class);
    private static final boolean DISABLE_PREFERENCES = false;

    public abstract void savePacks();
    public abstract void dumpPacks();
    public abstract void updatePack(String name, boolean inPreferences);
    public abstract boolean hasPack(String name);
    public abstract void saveIps(List<ThirdPartySw> ips);
    public abstract List<ThirdPartySw> loadIps();

    public abstract boolean isDisabled();

    public static PackPreferences getInstance() {
        // With the constant false, this always hands off to BinarySerializedPackPreferences, which
        // loads or builds a new instance on every call because nothing is cached here.
        return DISABLE_PREFERENCES ? new DisabledPackPreferences() : BinarySerializedPackPreferences.getImplementationInstance();
    }
}
