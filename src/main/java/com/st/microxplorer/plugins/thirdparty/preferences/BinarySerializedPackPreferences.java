/*
 * Stores a preferred flag for each pack in a map and writes the whole object with Java
 * serialization to a file in the third-party preference folder. getImplementationInstance first
 * tries to read that file back. If there is no file or the read fails, it builds an empty instance
 * when the installation and preference folders exist or can be created, and falls back to
 * DisabledPackPreferences otherwise. Callers change flags through updatePack and hasPack and must
 * call savePacks to write them out. IP lists are not stored by this implementation.
 */
package com.st.microxplorer.plugins.thirdparty.preferences;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.ThirdPartySw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class BinarySerializedPackPreferences extends PackPreferences {
    private static final long serialVersionUID = 6079370231457660676L;
    private static final Logger LOGGER = Logger.getLogger(BinarySerializedPackPreferences.class);

    private static final String SERIALIZED_PACKS_FILE_NAME = "SwPackPreferences.cpt";

    /**
     * Maps each pack name to its preferred flag; it is serialized with the object, so it is the
     * state that loadPacks restores.
     */
    private final Map<String, Boolean> packs = new HashMap<>();

    /**
     * Serialized too, and field initializers do not run on deserialization, so a loaded instance
     * keeps the path stored in the file.
     */
    private final String preferenceFolderPath = MicroXplorer.getThirdPartyPreferencePath();

    @Override
    public void savePacks() {
        // If the folder is missing and cannot be created, nothing is written and the changes stay
        // only in memory.
        if (checkPreferenceFolder()) {
            String path  = Paths.get(preferenceFolderPath, SERIALIZED_PACKS_FILE_NAME).toAbsolutePath().toString();
            try (
                    FileOutputStream outputFile = new FileOutputStream(path);
                    ObjectOutputStream oos = new ObjectOutputStream(outputFile)
            ) {
                // Writes this whole object, including the packs map, over any earlier file.
                oos.writeObject(this);
                oos.flush();
            } catch (IOException e) {
                LOGGER.error("Cannot save pack preferences: " + e.getMessage());
            }
        }
    }

    @Override
    public void dumpPacks() {
        if (LOGGER.isDebugEnabled()) {
            for (Map.Entry<String, Boolean> pack : packs.entrySet()) {
                LOGGER.debug("Sw Pack name : " + pack.getKey() + " preferred : " + pack.getValue());
            }
        }
    }

    @Override
    public void updatePack(String name, boolean inPreferences) {
        LOGGER.debug("Update pack preference: " + name + " -> " + inPreferences);
        packs.put(name, inPreferences);
    }

    @Override
    public boolean hasPack(String name) {
        if (packs.containsKey(name)) {
            return packs.get(name);
        }
        // An unknown pack is recorded as not preferred, so the next savePacks stores it too.
        packs.put(name, false);
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public void saveIps(List<ThirdPartySw> ips) {
        // Do nothing in case of serialized pack preferences.
    }

    @Override
    public List<ThirdPartySw> loadIps() {
        // Do nothing in case of serialized pack preferences.
        return new ArrayList<>();
    }

    public static PackPreferences getImplementationInstance() {
        PackPreferences preferences = loadPacks();
        if (preferences == null) {
            // Reached when no file exists or it could not be read; failing to create the folders
            // disables preferences instead of raising an error.
            if (checkFolders()) {
                preferences = new BinarySerializedPackPreferences();
            } else {
                preferences = new DisabledPackPreferences();
            }
        }
        return preferences;
    }

    private static BinarySerializedPackPreferences loadPacks() {
        BinarySerializedPackPreferences preferences = null;
        String preferencePath = MicroXplorer.getThirdPartyPreferencePath();
        File file = Paths.get(preferencePath,  SERIALIZED_PACKS_FILE_NAME).toFile();
        if (file.exists()) {
            try (
                    FileInputStream inputFile = new FileInputStream(file.getPath());
                    ObjectInputStream ois = new ObjectInputStream(inputFile)
            ) {
                // A read error is logged and leaves preferences null, which the caller treats like
                // a missing file.
                preferences = (BinarySerializedPackPreferences) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                LOGGER.error(e.getMessage());
                // The full stack trace is logged only at debug level.
                if (LOGGER.isDebugEnabled()) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    LOGGER.error(writer.toString());
                }
            }
        }
        return preferences;
    }

    private static boolean checkFolders() {
        // Short-circuit: the preference folder is checked or created only once the installation
        // folder is available.
        return checkInstallationFolder() && checkPreferenceFolder();
    }

    private static boolean checkPreferenceFolder() {
        return checkFolder(MicroXplorer.getThirdPartyPreferencePath());
    }

    private static boolean checkInstallationFolder() {
        return checkFolder(MicroXplorer.getThirdPartyInstallationPath());
    }

    private static boolean checkFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            try {
                // mkdir creates only the last path element, so it returns false when a parent
                // folder is missing.
                return folder.mkdir();
            } catch(SecurityException se){
                LOGGER.error("Cannot create " + path + ": " + se.getMessage());
                return false;
            }
        }
        return true;
    }
}
