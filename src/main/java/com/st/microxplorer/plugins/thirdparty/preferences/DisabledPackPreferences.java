/*
 * No-op preferences used when preferences cannot be stored: nothing is kept or saved, every pack
 * reads as not preferred, IP lists load empty, and isDisabled returns true.
 */
package com.st.microxplorer.plugins.thirdparty.preferences;

import com.st.microxplorer.mcu.ThirdPartySw;

import java.util.ArrayList;
import java.util.List;

final class DisabledPackPreferences extends PackPreferences {
    private static final long serialVersionUID = 6016007587431293256L;

    @Override
    public void savePacks() {
    }

    @Override
    public void dumpPacks() {

    }

    @Override
    public void updatePack(String name, boolean inPreferences) {

    }

    @Override
    public boolean hasPack(String name) {
        return false;
    }

    @Override
    public void saveIps(List<ThirdPartySw> ips) {}

    @Override
    public List<ThirdPartySw> loadIps() {
        // Returns a new list on each call, so callers may change it.
        return new ArrayList<>(0);
    }

    @Override
    public boolean isDisabled() {
        return true;
    }
}
