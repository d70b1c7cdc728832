/*
 * Keeps a ThirdPartyDb of software pack records in a file under a base directory, and maps each
 * third-party pack to a vendor/name/version folder beneath that same directory. The constructor
 * resolves the base path and calls loadDb, which builds the database file name and opens it. Most
 * operations check the dbOpen flag first and skip the database while it is closed. Packs are built
 * with create, added with push or changed with updateSoftwarePack, and reach disk only when save
 * runs.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.ipmodeconfigmanager.xml.FilterDevice;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.thirdparty.xml.Components;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.SupportedDevice;
import com.st.microxplorer.plugins.thirdparty.xml.ThirdPartyDb;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Manages all external software usage.
 *
 */
public class ThirdPartyApiDb {

    private static final Logger LOGGER = Logger.getLogger(ThirdPartyApiDb.class.getName());
    /**
     * Base directory. loadDb appends a trailing '/' when it is not empty, and pack folders are
     * resolved beneath it.
     */
    private String path = "";
    private final String fileName;
    /**
     * Full name passed to openDb: the path followed by fileName, or fileName alone when the path
     * is empty.
     */
    private String dbName = "";
    private ThirdPartyDb db;
    /**
     * Result of the last openDb call. open and checkDb try to open again while it is false.
     */
    private boolean dbOpen = false;

    public ThirdPartyApiDb(String fileName, String path) {
        this.fileName = fileName;

        // A null path falls back to the application's third-party database installation path. An
        // empty string is kept, which makes dbName equal to fileName.
        if (path == null) {
            this.path = MicroXplorer.getThirdPartyDataBaseInstallationPath();
        } else {
            this.path = path;
        }
        loadDb();
    }

    public void setDbPath(String dbPath) {
        // Writes the current database to its existing file before switching. loadDb then replaces
        // db with a fresh instance opened under the new path.
        db.saveDb(true);
        path = dbPath;
        loadDb();
    }

    private void loadDb() {
        db = new ThirdPartyDb();
        // Normalises the path so plain concatenation works: "C:/packs" becomes "C:/packs/", and
        // dbName becomes "C:/packs/" + fileName.
        if (!path.isEmpty() && path.endsWith("/") == false) {
            path += '/';
        }

        if (!path.isEmpty()) {
            // dbName is set only when the directory already exists or mkdirs succeeds. Otherwise
            // it keeps its current value.
            if (createDbDirectory(path)) {
                dbName = path;
                dbName += fileName;
            }
        } else {
            dbName = fileName;
        }

        dbOpen = db.openDb(dbName);
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isOpen() {
        return dbOpen;
    }

    public boolean open() {
        if (!dbOpen) {
            dbOpen = db.openDb(dbName);
        }
        return dbOpen;
    }

    /**
     * Synchronized, so concurrent calls to this method do not interleave. Returns false without
     * touching db when the database is closed or swPack is null.
     */
    public synchronized boolean updateSoftwarePack(XmlPack swPack) {
        boolean result = false;
        if (dbOpen && (swPack != null)) {
            result = db.updateSoftwarePack(swPack);
        }
        return result;
    }

    public XmlPack find(String vendor, String name, String version) {
        XmlPack swPack = null;
        if (dbOpen) {
            swPack = db.getSoftwarePack(vendor, name, version);
        }
        return swPack;
    }

    public static class PackCreationException extends Exception {

    }

    /**
     * Builds a pack object only; it is not stored until push and save. Integrated packs get no
     * folder. Third-party packs get path/vendor/name/version created, and PackCreationException is
     * thrown if that fails.
     */
    public XmlPack create(String vendor, String name, String version, boolean integrated) throws PackCreationException {
        XmlPack newPack = null;

        if (integrated) {
            newPack = new XmlIntegratedPack(vendor, name, version);
        } else {
            newPack = new XmlThirdPartyPack(vendor, name, version, db.getFolder());
            //create the directory where the software will be copied
            if (!createSwPackDirectory(vendor, name, version)) {
                throw new PackCreationException();
            }
        }

        return newPack;
    }

    /**
     * Marks a pack as not downloaded instead of deleting it: DOWNLOADED becomes NOT_DOWNLOADED,
     * and DOWNLOADED_WITH_IPMODE_IPCONFIG becomes MUST_BE_DOWNLOADED. Either change is pushed, and
     * the method returns save's result. MUST_BE_DOWNLOADED and NOT_DOWNLOADED return true with no
     * write. Any other status returns false. A closed database returns true.
     */
    public boolean remove(XmlPack swPack) {
        boolean result = true;
        boolean updateDb = false;
        if (dbOpen) {
            SoftwarePackStatus state = swPack.getStatus();
            switch (state) {
                case DOWNLOADED:
                    // note: Maybe we should check that the directory is empty at this point.
                    // otherwise its better to warn the user
                    swPack.setStatus(SoftwarePackStatus.NOT_DOWNLOADED);
                    updateDb = true;
                    break;
                case DOWNLOADED_WITH_IPMODE_IPCONFIG:
                    swPack.setStatus(SoftwarePackStatus.MUST_BE_DOWNLOADED);
                    updateDb = true;
                    break;
                case MUST_BE_DOWNLOADED:
                case NOT_DOWNLOADED:
                    break;
                default:
                    result = false;
                    break;
            }
            if (updateDb) {

                push(swPack);
                result = save();
            }
        }
        return result;
    }

    /**
     * Deletes the record and, only if that succeeded, deletes its version folder and prunes parent
     * folders left empty.
     */
    public boolean removeSoftwarePackFromDatabase(XmlPack packToRemove) {
        boolean result = false;
        if (dbOpen) {
            result = db.removeSwPackFromDb(packToRemove);
            if (result) {
                removeDirectory(packToRemove.getVendor(), packToRemove.getName(), packToRemove.getVersion());
            }
        }
        return result;
    }

    /**
     * Attaches one SupportedDevice tagged with the pack's full name. A null list is simply not set
     * on it.
     */
    public void addSupportedDevices(XmlPack pack, List<FilterDevice> acceptList, List<FilterDevice> requireList, List<FilterDevice> denyList) {
        if (pack != null) {
            SupportedDevice supportedDevice = new SupportedDevice(pack.getFullName());
            if (acceptList != null) {
                supportedDevice.setAcceptList(acceptList);
            }
            if (requireList != null) {
                supportedDevice.setRequireList(requireList);
            }
            if (denyList != null) {
                supportedDevice.setDenyList(denyList);
            }
            pack.addSupportedDevice(supportedDevice);
        }
    }

    public void addComponents(XmlPack pack, List<FilterComponent> offerList, List<FilterComponent> dependencyList) {
        if (pack != null) {
            Components components = new Components(pack.getFullName());
            if (offerList != null) {
                components.setOfferComponents(offerList);
            }
            if (dependencyList != null) {
                components.setDependencyComponents(dependencyList);
            }

            pack.addComponents(components);
        }
    }

    /**
     * Sets the status and updates the record without checking dbOpen. Nothing reaches disk until
     * save runs.
     */
    public void setDownloadRequired(XmlPack swPack) {
        if (swPack != null) {
            swPack.setStatus(SoftwarePackStatus.MUST_BE_DOWNLOADED);
            db.updateSoftwarePack(swPack);
        }
    }

    /**
     * Returns db.addSoftwarePack's result, or false for null. It neither checks dbOpen nor saves.
     */
    public boolean push(XmlPack swPack) {
        boolean result = false;
        if (swPack != null) {
            result = db.addSoftwarePack(swPack);
        }
        return result;
    }

    public void update(XmlPack swPack) {
        db.updateSoftwarePack(swPack);
    }

    /**
     * Calls cleanDb before saveDb(true) on each save. Returns false without writing while the
     * database is closed.
     */
    public boolean save() {
        boolean result = false;
        if (dbOpen) {
            db.cleanDb();
            result = db.saveDb(true);
        }
        return result;
    }

    /**
     * checkDb first tries to open the database if it is closed. The returned list is new, but its
     * pack objects are the ones held by db.
     */
    public List<XmlThirdPartyPack> getThirdPartySoftwarePacks() {
        checkDb();
        List<XmlThirdPartyPack> swPackList = new ArrayList<>();
        swPackList.addAll(db.getThirdPartySoftwarePacks());
        return swPackList;
    }

    public List<XmlIntegratedPack> getIntegratedSoftwarePacks() {
        checkDb();
        List<XmlIntegratedPack> swPackList = new ArrayList<>();
        swPackList.addAll(db.getIntegratedSoftwarePacks());
        return swPackList;
    }

    public List<XmlPack> getAllSoftwarePacks() {
        List<XmlPack> packList = new ArrayList<>();
        checkDb();
        packList.addAll(db.getAllSoftwarePacks());
        return packList;
    }

    /**
     * Deletes path/vendor/name/version, then removes the name and vendor folders only if they are
     * left empty. For example, removing version 1.0 while 2.0 also exists keeps the name folder.
     */
    public void removeDirectory(String vendor, String name, String version) {

        File vendorFolder = Paths.get(path, vendor).toFile();
        if (vendorFolder.exists()) {
            File nameFolder = new File(vendorFolder, name);
            if (nameFolder.exists()) {
                File versionFolder = new File(nameFolder, version);
                if (versionFolder.exists()) {
                    FileUtils.deleteQuietly(versionFolder);
                }
                if (nameFolder.listFiles().length == 0) {
                    FileUtils.deleteQuietly(nameFolder);
                }
            }
            if (vendorFolder.listFiles().length == 0) {
                FileUtils.deleteQuietly(vendorFolder);
            }
        }
    }

    /**
     * Returns true if the directory already exists or mkdirs creates it. A SecurityException is
     * logged and gives false.
     */
    private boolean createDbDirectory(String name) {
        boolean result = true;
        File theDir = new File(name);
        if (!theDir.exists()) {
            result = false;
            try {
                result = theDir.mkdirs();
            } catch (SecurityException se) {
                LOGGER.error(se.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds the folder with Paths, so separators follow the platform. An existing folder counts
     * as success, and a SecurityException gives false.
     */
    public boolean createSwPackDirectory(String vendor, String name, String version) {
        boolean result;
        File targetFile = Paths.get(path, vendor, name, version).toFile();
        try {
            if (!targetFile.exists()) {
                result = targetFile.mkdirs();
            } else {
                result = true;
            }
        } catch (SecurityException se) {
            result = false;
        }
        return result;
    }

    /**
     * Opens the database on demand when it is closed, using the dbName chosen by loadDb.
     */
    private void checkDb() {
        if (!dbOpen) {
            dbOpen = db.openDb(dbName);
        }
    }

}
