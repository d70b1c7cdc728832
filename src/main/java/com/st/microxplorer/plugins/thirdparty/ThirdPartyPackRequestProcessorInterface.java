package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.List;
import java.util.Map;

/**
 * Interface with the Integrity application and its engine.
 */
public interface ThirdPartyPackRequestProcessorInterface {


    /**
     * Populate a software pack in the Integrity database.
     * 
     * @param paramTask A list strings containing the pack information. Must have the format [vendor name, pack name, pack version]
     * @return The execution status
     */
    EngineStatus populateSwPack(Object paramTask);

    /**
     * Add a software pack to the Integrity database.
     *
     * @param paramTask A list of strings containing the vendor name, pack name
     *                  and version number of one or more software pack to be populated
     * @param packMap   A set with the packs present inside Integrity
     * @param mcu       MCU against which we want to add the software pack
     * @return A list of not added software pack. The list will be empty if
     * the pack was added correctly.
     */
    List<PackFailure> addSoftwarePack(final Object paramTask, final Map<String, XmlPack> packMap, final Mcu mcu);

    /**
     * Add a software pack to the Integrity database.
     *
     * @param paramTask An object that must contain a list of strings with a vendor name,
     *                  pack name and version number of one or more integrated pack and in the same
     *                  order on the list.
     * @param packMap   A map with the packs present inside Integrity
     * @param mcu       MCU against which we want to add the software pack integrated
     * @return A list of not added software pack. The list will be empty if
     * the pack was added correctly.
     */
    List<PackFailure> addIntegratedSoftwarePack(final Object paramTask, final Map<String, XmlPack> packMap, final Mcu mcu);

    /**
     * Remove a software pack the Integrity database.
     *
     * @param paramTask   List of packs Vendor names, pack name and version to be removed
     * @param forcedRemove True to remove the pack from Integrity database, False to delete the pack files.
     * @param packMap     Map of packs already inside the database
     * @return List of not removed software pack
     */
    List<PackFailure> removeSoftwarePack(final Object paramTask, final boolean forcedRemove, final Map<String, XmlPack> packMap);

    /**
     * Return the names of all software packs known to the engine.
     *
     * @param newItems List of third party packs to which the known packs are appended
     */
    List<String> getAllSoftwarePackWithNewItems(final Object newItems);

    /**
     * Set a label for STM32 devices.
     *
     * @param paramTask Map of pack names to labels
     * @return The execution status
     */
    EngineStatus setLabelMadeForStm32(final Object paramTask);

    /**
     * Remove labels for STM32 devices.
     *
     * @param paramTask Names of the packs from which to remove the label
     * @return The execution status
     */
    EngineStatus removeLabelMadeForStm32(final Object paramTask);

    /**
     * A list of software pack not populated with all of this arguments.
     * 
     * @return pack missing from the database and pack missing from User folders
     */
    List<String> getListOfPackNotPopulated();

    /**
     * Check if a software pack is in use.
     *
     * @param paramTask A list of strings containing Vendor name, pack name and version of the pack to be checked
     * @return One if the software pack is in use zero otherwise
     */
    int checkPackInUse(final Object paramTask);

    /**
     * Enable or disable download for a given third party pack.
     *
     * @param swPack Software pack for which the status should change
     * @param state  Software pack download state
     * @return List of not removed software pack
     */
    List<PackFailure> setPopulateState(String swPack, SoftwarePackStatus state);

    /**
     * Start Integrity batch mode.
     * In batch mode no updates are sent to the Integrity Plugin.
     * Batch mode should be activated before processing recurrent requests and disabled by calling {@link #endBatchMode()}.
     */
    void startBatchMode();

    /**
     * End Integrity batch mode.
     * Disable batch mode for the Integrity Plugin and database, which will re-enable notifications to the Plugins.
     * The model of the Integrity Plugin is told to completely rebuild itself and update its displays.
     */
    void endBatchMode();

    /**
     * Check if a condition of a pack is verified for the current MCU and toolchain.
     *
     * @param paramTask A list of strings containing the pack name, the condition and optionally the compiler
     *                  and the compiler options
     * @return SUCCESS if the condition is verified, ERROR otherwise
     */
    EngineStatus checkPdcsCondition(final Object paramTask);
    
}
