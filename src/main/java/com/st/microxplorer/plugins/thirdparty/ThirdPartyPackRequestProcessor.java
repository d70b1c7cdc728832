package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuCommonEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;
import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Application plugin requests processor.
 */
public class ThirdPartyPackRequestProcessor implements ThirdPartyPackRequestProcessorInterface {

    /**
     * Exception to be thrown when methods with Object parameters expect a certain type but the actual
     * argument doesn't match.
     */
    static class BadParameterTypeException extends Exception {
        /**
         * Constructor.
         *
         * @param message Error message
         */
        public BadParameterTypeException(final String message) {
            super(message);
        }
    }

    /* Logger */
    private static final Logger LOGGER = Logger.getLogger(ThirdPartyPackRequestProcessor.class.getName());

    private final Engine engine;
    private final PluginView updater;
    private final AbstractModel model;
    private final ApiManager apiManager;
    /**
     * This is set by startBatchMode and cleared by endBatchMode.
     */
    private boolean batchMode = false;

    /** Constructor.
     *
     * @param updater Object for handling UI updates
     * @param model Model of the Third party application
     * @param engine Engine of the Third party application
     */
    public ThirdPartyPackRequestProcessor(
            PluginView updater,
            AbstractModel model,
            final Engine engine) {

        this.engine = engine;
        this.updater = updater;
        this.model = model;
        // The ApiManager singleton is fetched once, when the processor is built.
        this.apiManager = ApiManager.getInstance();
    }

    /**
     * Populate a software pack in the Integrity database.
     *
     * @param paramTask A list strings containing the pack information. Must have the format [vendor
     *                  name, pack name, pack version]
     * @return The execution status
     */
    @Override
    public EngineStatus populateSwPack(Object paramTask) {
        EngineStatus retStatus = EngineStatus.SUCCESS;

        // Null gives ERROR, while a non-list gives INVALID_PARAMETER.
        if (paramTask == null) {
            retStatus = EngineStatus.ERROR;
        } else {
            try {
                final List<String> packList = convertObjectToListOfString(paramTask);

                // An empty list is treated as nothing to populate and returns SUCCESS without
                // calling the engine.
                if (!packList.isEmpty()) {
                    engine.populateSwPack(packList);
                }
            } catch (EngineException e) {
                LOGGER.error(e.getMessage());
                retStatus = EngineStatus.ERROR;
            } catch (BadParameterTypeException e) {
                LOGGER.error(e.getMessage());
                retStatus = EngineStatus.INVALID_PARAMETER;
            }
        }

        return retStatus;
    }

    /**
     * Add a software pack to the Integrity database.
     *
     * @param paramTask Vendor name, pack name, pack version, update url
     * @param packMap   Software packs already in the database
     * @param mcu       Device associated with that pack
     * @return List of all failures
     */
    @Override
    public List<PackFailure> addSoftwarePack(final Object paramTask, final Map<String, XmlPack> packMap, final Mcu mcu) {
        List<PackFailure> failures = new ArrayList<>(1);

        // There is no pack name to report, so "?" stands as the name.
        if (paramTask == null) {
            failures.add(PackFailure.create("?", "null list"));
        } else {
            try {
                final List<String> packList = convertObjectToListOfString(paramTask);
                // The failure list is replaced by the one returned from the database step.
                failures = addSoftwarePackToDatabase(packList, packMap, mcu);
            } catch (BadParameterTypeException e) {
                failures.add(PackFailure.create(paramTask.toString(), EngineStatus.INVALID_PARAMETER));
            }
        }

        return failures;
    }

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
    @Override
    public List<PackFailure> addIntegratedSoftwarePack(final Object paramTask, final Map<String, XmlPack> packMap, final Mcu mcu) {
        List<PackFailure> failures = new ArrayList<>(1);

        // There is no null check here. Null is not a List, so it takes the
        // BadParameterTypeException path, and String.valueOf renders it as "null".
        try {
            final List<String> packList = convertObjectToListOfString(paramTask);
            failures = addIntegratedSoftwarePack(packList, packMap, mcu);
        } catch (BadParameterTypeException e) {
            failures.add(PackFailure.create(String.valueOf(paramTask), EngineStatus.INVALID_PARAMETER));
        }

        return failures;
    }

    /**
     * Remove a software pack the Integrity database.
     *
     * @param paramTask List of packs Vendor names, pack name and version to be removed
     * @param bForced   True to remove the pack from Integrity database, False to delete the pack files.
     * @param packMap   Map of packs already inside the database
     * @return List of not removed software pack
     */
    @Override
    public List<PackFailure> removeSoftwarePack(final Object paramTask, final boolean bForced, final Map<String, XmlPack> packMap) {
        List<PackFailure> failures = new ArrayList<>(1);

        if (paramTask == null) {
            failures.add(PackFailure.create("?", "null list"));
        } else {
            try {
                final List<String> packList = convertObjectToListOfString(paramTask);
                failures = removeSoftwarePack(packList, bForced, packMap);
                if (!batchMode && failures.isEmpty()) {
                    // No need for full refresh if we are in batch mode or an error occurred.
                    model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
                }
            } catch (BadParameterTypeException e) {
                // single pack name given as a string
                if (paramTask instanceof String) {
                    // A single String goes through the string overload, which closes the engine
                    // itself. This path never runs the model refresh above.
                    final EngineStatus status = removeSoftwarePack((String) paramTask, bForced, packMap);
                    if (status != EngineStatus.SUCCESS) {
                        failures.add(PackFailure.create((String) paramTask, status));
                    }
                } else {
                    // The message text is passed here, where the other paths pass the status
                    // itself.
                    failures.add(PackFailure.create(paramTask.toString(), EngineStatus.INVALID_PARAMETER.message));
                }
            }
        }

        return failures;
    }

    /**
     * Return the names of all software packs known to the engine.
     *
     * @param newItems List of third party packs to which the known packs are appended
     */
    @Override
    public List<String> getAllSoftwarePackWithNewItems(final Object newItems) {
        // The HashSet drops duplicate names, and the order of the returned names is not defined.
        final Set<String> allSwPacks = new HashSet<>(engine.getAllSoftwarePacks());

        try {
            final List<XmlThirdPartyPack> newItemList = convertObjectToListOfThirdPartySwPack(newItems);

            // convert the string as a XmlThirdPartyPack
            final List<XmlThirdPartyPack> swPacks = new ArrayList<>();

            // add all third Party pack
            for (String packName : allSwPacks) {
                // A name the engine cannot resolve is logged and skipped, so one bad name does not
                // stop the others.
                addPackToList(packName, swPacks);
            }

            // The resolved packs are appended to the caller's own list object. The return value
            // still holds only the names.
            newItemList.addAll(swPacks);
        } catch (BadParameterTypeException e) {
            // not a list of third party packs: only the pack names are returned
        }

        return new ArrayList<>(allSwPacks);
    }

    private void addPackToList(String packName, List<XmlThirdPartyPack> swPacks) {
        try {
            final XmlThirdPartyPack swPack = engine.getThirdPartyPack(packName);
            if (!swPacks.contains(swPack)) {
                swPacks.add(swPack);
            }
        } catch (SwPackException | EngineException e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * Set a label for STM32 devices.
     *
     * @param paramTask Map of pack names to labels
     * @return The execution status
     */
    @Override
    public EngineStatus setLabelMadeForStm32(final Object paramTask) {
        EngineStatus retStatus = EngineStatus.SUCCESS;

        if (paramTask == null) {
            retStatus = EngineStatus.INVALID_PARAMETER;
        } else {
            try {
                final Map<String, String> labelsToSet = convertObjectToMapOfString(paramTask);
                final List<String> swPackUpdated = engine.setLabel(labelsToSet);
                // The engine is closed before the model is updated; the model updates use only
                // labelsToSet and swPackUpdated.
                engine.close();

                // update the model to add the label
                if (!swPackUpdated.isEmpty()) {
                    for (String swPackName : swPackUpdated) {
                        // A pack the engine reports as updated but absent from the map has its
                        // label removed from the model.
                        if (labelsToSet.containsKey(swPackName)) {
                            model.setSwPackLabel(swPackName, labelsToSet.get(swPackName));
                        } else {
                            model.removeSwPackLabel(swPackName);
                        }
                    }
                }

                // This refresh runs even when no pack was updated, unlike removeLabelMadeForStm32,
                // which refreshes only after a change.
                if (!batchMode) {
                    // No need for full refresh if we are in batch mode.
                    model.refresh(AbstractModel.ModelRefreshType.NOTIFY_ONLY);
                }
            } catch(BadParameterTypeException e) {
                LOGGER.error(e.getMessage());
                retStatus = EngineStatus.INVALID_PARAMETER;
            }
        }

        return retStatus;
    }

    /**
     * Remove labels for STM32 devices.
     *
     * @param paramTask Names of the packs from which to remove the label
     * @return The execution status
     */
    @Override
    public EngineStatus removeLabelMadeForStm32(final Object paramTask) {
        EngineStatus retStatus = EngineStatus.SUCCESS;

        if (paramTask == null) {
            retStatus = EngineStatus.INVALID_PARAMETER;
        } else {
            try {
                final List<String> packList = convertObjectToListOfString(paramTask);
                final List<String> swPackUpdated = engine.removeLabel(packList);

                // update the model to remove the label
                if (!swPackUpdated.isEmpty()) {
                    // The model is changed only for the packs the engine reported as updated.
                    for (String swPackName : swPackUpdated) {
                        model.removeSwPackLabel(swPackName);
                    }

                    if (!batchMode) {
                        // No need for full refresh if we are in batch mode.
                        model.refresh(AbstractModel.ModelRefreshType.NOTIFY_ONLY);
                    }
                }
            } catch(BadParameterTypeException e) {
                retStatus = EngineStatus.INVALID_PARAMETER;
            }
        }
        return retStatus;
    }

    /**
     * A list of software pack not populated with all of this arguments.
     *
     * @return pack missing from the database and pack missing from User folders
     */
    @Override
    public List<String> getListOfPackNotPopulated() {
        final List<String> missingSwPackList = new ArrayList<>();

        final List<ModelPack> packList = model.getAllPacks();

        final List<String> listOfPackNames = new ArrayList<>();

        for (ModelPack pack : packList) {
            if (pack instanceof ModelThirdPartyPack) {
                final String name = pack.getFullName();

                listOfPackNames.add(name);

                // pack not downlaoded => ask download
                if (!pack.isDownloaded()) {
                    missingSwPackList.add(name);
                }
            }
        }

        // The updater is queried for every third-party pack, including ones already found not
        // downloaded.
        final List<String> listOfPackNotPopulated = getListOfPackNotPopulated(listOfPackNames);

        for (String packNotPopulated : listOfPackNotPopulated) {
            // This keeps the result free of duplicates. Not-downloaded packs come first, then the
            // other packs reported as not populated.
            if (! missingSwPackList.contains(packNotPopulated)) {
                missingSwPackList.add(packNotPopulated);
            }
        }

        return missingSwPackList;
    }

    /**
     * Check if a software pack is in use.
     *
     * @param paramTask A list of strings containing Vendor name, pack name and version of the pack to be checked
     * @return One if the software pack is in use zero otherwise
     */
    @Override
    public int checkPackInUse(final Object paramTask) {
        // Null input and a non-list both give 0.
        if (paramTask != null) {
            try {
                final List<String> packInfo = convertObjectToListOfString(paramTask);
                final List<ModelPack> packList = model.getSelectedPacks();

                for (ModelPack pack : packList) {
                    // Vendor, name and version are each matched against any element of packInfo,
                    // not by position in the list.
                    if ((packInfo.contains(pack.getVendor())) && (packInfo.contains(pack.getName())) && (packInfo.contains(pack.getVersion()))) {
                        return 1;
                    }
                }

                // This is reached only when no selected pack in the model matched; the ApiManager
                // is then asked as well.
                if  (apiManager.checkPackinUse(packInfo)) {
                    return 1;
                }
            } catch(BadParameterTypeException e) {
                return 0;
            }
        }
        return 0;
    }


    /**
     * Enable or disable download for a given third party pack.
     *
     * @param swPack Software pack for which the status should change
     * @param state  Software pack download state
     * @return List of not removed software pack
     */
    @Override
    public List<PackFailure> setPopulateState(String swPack, SoftwarePackStatus state) {
        final List<PackFailure> failures = new ArrayList<>();

        try {
            // The status is set on the engine's pack object, stored back in the engine, then
            // mirrored to the model. If the lookup fails, neither is changed.
            final XmlThirdPartyPack sw = engine.getThirdPartyPack(swPack);
            sw.setStatus(state);
            engine.updateSwPack(sw);
            model.updateSwPack(sw);
        } catch (EngineException | SwPackException e) {
            LOGGER.error("setPopulateState : invalid pack name : " + swPack);
            // The failure status follows the requested state: DOWNLOADED reports a set failure,
            // and any other state reports a reset failure.
            if (state == SoftwarePackStatus.DOWNLOADED) {
                failures.add(PackFailure.create(swPack, EngineStatus.INTEGRITY_SET_DOWNLOAD_FAILED));
            } else {
                failures.add(PackFailure.create(swPack, EngineStatus.INTEGRITY_RESET_DOWNLOAD_FAILED));
            }
        }

        return failures;
    }

    /**
     * Check if a condition of a pack is verified for the current MCU and toolchain.
     *
     * @param paramTask A list of strings containing the pack name, the condition and optionally the compiler
     *                  and the compiler options
     * @return SUCCESS if the condition is verified, ERROR otherwise
     */
    @Override
    public EngineStatus checkPdcsCondition(final Object paramTask) {
        // The status stays ERROR unless the condition holds for the MCU, the toolchain and the
        // plain evaluation together.
        EngineStatus retStatus = EngineStatus.ERROR;

        try {
            // the list contains a package name and a condition
            final List<String> packInfo = convertObjectToListOfString(paramTask);

            // get the package to be tested
            final String packName = packInfo.get(0);

            // get the condition
            final String condition = packInfo.get(1);

            // A missing compiler or missing options default to empty strings.
            String tCompiler = "";
            String tOption = "";

            // Entries 2 and 3 are optional. For example, a three-element list sets the compiler
            // but leaves the options empty.
            if (packInfo.size() > 2) {
                // set the compiler (GCC / IAR...)
                tCompiler = packInfo.get(2);
            }

            if (packInfo.size() > 3) {
                // set the compiler option
                tOption = packInfo.get(3);
            }

            // get the package
            final XmlThirdPartyPack swPack = engine.getThirdPartyPack(packName);

            // get the related solver
            final ConditionSolverInterface solver = swPack.getSolver();

            // set the right mcu
            final McuEvaluator mcuEvaluator = new McuCommonEvaluator(MxSystem.getMxMcu());

            // set the toolchain related data
            final Map optionMap = new HashMap();
            // The compiler options are passed to the toolchain under the key "Toptions".
            optionMap.put("Toptions", tOption);
            final Toolchain toolChain = new Toolchain(tCompiler,  optionMap);

            // check if the condition resolves
            if (solver.isVerified(condition, mcuEvaluator) && solver.isVerified(condition, toolChain) && solver.isVerified(condition)) {
                retStatus = EngineStatus.SUCCESS;
            }
        } catch (SwPackException | EngineException e) {
            LOGGER.error(e.getMessage());
        } catch (BadParameterTypeException e) {
            // parameter of unexpected type: the status stays ERROR
        }

        return retStatus;
    }

    /*********************** Private function to request the Engine ************************************/

    /**
     * Add a software pack to the Integrity database.
     *
     * @param packs   List of strings containing the vendor name, pack name and version number of one or more software pack to be populated
     * @param packMap A set with the packs present inside Integrity
     * @param mcu     MCU against which we want to add the software pack
     * @return A list of not added software pack. The list will be empty if
     * the pack was added correctly.
     */
    private List<PackFailure> addSoftwarePackToDatabase(final List<String> packs, final Map<String, XmlPack> packMap, final Mcu mcu) {
        final List<PackFailure> failures = new ArrayList<>();

        // The engine additions are made and the engine closed first, so getPacks below already
        // includes them.
        failures.addAll(addSoftwarePacksToEngine(packs));

        // Every engine pack is visited, not only the new ones. Unknown packs are added to the
        // model and to packMap; known ones are refreshed in the model.
        for (final XmlPack pack : engine.getPacks()) {
            final String packId = pack.getFullName();
            if (!packMap.containsKey(packId)) {
                this.model.addSwPack(pack, mcu);
                if (pack instanceof XmlThirdPartyPack) {
                }
                // packMap belongs to the caller and is updated in place, so the caller sees the
                // added packs.
                packMap.put(packId, pack);
            } else {
                this.model.updateSwPack(pack);
            }
        }

        if (!batchMode) {
            // No need for full refresh if we are in batch mode.
            this.model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
        }

        // close in order to release the memory
        engine.close();
        // The whole map is logged after every add, so the output grows with the number of packs.
        logSwPackList(packMap);

        return failures;
    }

    /**
     * Add all packs in the list to the engine and save the engine state.
     *
     * @param packs List with the packs to add
     * @return List of packs causing an addition failure
     */
    private List<PackFailure> addSoftwarePacksToEngine(final List<String> packs) {
        // The engine is closed even when some packs failed, since failures are returned rather
        // than thrown.
        final List<PackFailure> failures = engine.addSoftWarePack(packs);
        engine.close();

        return failures;
    }

    /**
     * Add an integrated software pack to the Integrity database.
     *
     * @param packs   A list of String containing the information about one or more intergrated pack present inside the directory path
     * @param packMap A map with the packs present inside Integrity
     * @param mcu     MCU against which we want to add the software pack integrated
     * @return Failure list
     */
    private List<PackFailure> addIntegratedSoftwarePack(final List<String> packs, final Map<String, XmlPack> packMap, final Mcu mcu) {
        List<PackFailure> failures = new ArrayList<>(1);

        try {
            // add the integrated pack
            engine.addIntegratedSoftwarePacks(packs);

            // update the dependency between the packs
            engine.updateDependency();

            // Unlike the regular add path, packs already in packMap are not refreshed in the model
            // here.
            for (final XmlPack pack : engine.getPacks()) {
                final String packId = pack.getFullName();
                if (!packMap.containsKey(packId)) {
                    this.model.addSwPack(pack, mcu);
                    packMap.put(packId, pack);
                }
            }

            if (!batchMode) {
                // No need for full refresh if we are in batch mode.
                this.model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
            }
        } catch (Exception e) {
            // Any exception, including a runtime one, becomes a single failure entry. The finally
            // block closes the engine on both paths.
            failures.add(PackFailure.create(e));
        } finally {
            // close in order to release the memory
            engine.close();
        }

        return failures;
    }

    /**
     * Remove software packs from the Integrity database.
     *
     * @param packs   List of packs Vendor names, pack name and version to be removed
     * @param bForced True to remove the pack from Integrity database, False to delete the pack files.
     * @param packMap Map of packs already inside the database
     * @return List of not removed software pack
     */
    private List<PackFailure> removeSoftwarePack(final List<String> packs, final boolean bForced, final Map<String, XmlPack> packMap) {
        final List<PackFailure> failures = new ArrayList<>(1);
        boolean requireDependencyUpdate = false;

        // Each pack is handled on its own. A failure is recorded and the loop moves on to the next
        // name.
        for (final String packName : packs) {
            try {
                final XmlPack swPackToBeRemoved = engine.getPack(packName);

                // The engine remove calls take vendor, name and version as a three-element list,
                // in that order.
                final List<String> splitPackName = new ArrayList<>();
                splitPackName.add(0, swPackToBeRemoved.getVendor());
                splitPackName.add(1, swPackToBeRemoved.getName());
                splitPackName.add(2, swPackToBeRemoved.getVersion());

                // Only third-party and integrated packs are removed; a pack of any other type is
                // skipped without a failure entry.
                if (swPackToBeRemoved instanceof XmlThirdPartyPack) {
                    final XmlThirdPartyPack tp = (XmlThirdPartyPack) swPackToBeRemoved;

                    if (bForced) {
                        engine.removeSoftWarePackFromDb(splitPackName);
                    } else {
                        engine.removeSoftWarePack(splitPackName);
                    }

                    try {
                        removeSwPackFromModel(tp, packName, bForced, packMap); // NOPMD
                    } catch (SwPackException e) {
                        failures.add(PackFailure.create(e));
                    }
                } else if (swPackToBeRemoved instanceof XmlIntegratedPack) {
                    // Integrated packs are always removed from the database, whatever bForced
                    // says.
                    engine.removeSoftWarePackFromDb(splitPackName);
                    removeSwPackFromModel((XmlIntegratedPack) swPackToBeRemoved, packName, packMap);
                }
            } catch (EngineException e) {
                failures.add(PackFailure.create(packName, e.status));
            } catch (SwPackException e) {
                failures.add(PackFailure.create(e));
            }
        }

        if (requireDependencyUpdate) {
            final boolean res = engine.updateDependency();
            if (!res) {
                LOGGER.error("Failed to updated pack dependencies");
            }
        }

        // close in order to release the memory
        engine.close();
        // The map is logged after the engine is closed, once per removal request.
        logSwPackList(packMap);

        return failures;
    }

    /**
     * Remove a software pack from the Integrity database.
     *
     * @param pack    Vendor pack name.
     * @param bForced True to remove the pack from Integrity database, False to delete the pack files.
     * @param packMap Map of packs already inside the database
     * @return The execution status
     */
    private EngineStatus removeSoftwarePack(final String pack, final boolean bForced, final Map<String, XmlPack> packMap) {
        // If the engine returns false without throwing, the result stays INVALID_PARAMETER and the
        // model is left untouched.
        EngineStatus retStatus = EngineStatus.INVALID_PARAMETER;

        try {
            boolean res = true;

            final XmlThirdPartyPack swPackToBeRemoved = engine.getThirdPartyPack(pack);

            if (bForced) {
                // remove the data from the Darabase
                res = engine.removeSoftWarePackFromDb(pack);
            } else {
                // remove the package and delete its folder
                res = engine.removeSoftWarePack(pack);
                engine.deleteFolder(pack);
            }

            // remove from the model if it was correctly removed
            if (res) {
                // The model is changed only when the engine reported the removal as successful.
                removeSwPackFromModel(swPackToBeRemoved, pack, bForced, packMap);
                retStatus = EngineStatus.SUCCESS;
            }
        } catch (EngineException | SwPackException e) {
            LOGGER.error(e.getMessage());
            retStatus = EngineStatus.ERROR;
        } finally {
            // close in order to release the memory
            engine.close();
            // The map is logged on both the success and the failure path because this runs in
            // finally.
            logSwPackList(packMap);
        }

        return retStatus;
    }

    /**
     * Remove from the model a third party pack.
     *
     * @param swPackToBeRemoved third party package to be removed
     * @param packName          Vendor pack name.
     * @param bForced           True to remove the pack from Integrity database, False to delete the pack files.
     * @param packMap           Map of packs already inside the database
     * @throws SwPackException pack could not be found in the model
     * @throws EngineException pack could not be found in the engine
     */
    private void removeSwPackFromModel(final XmlThirdPartyPack swPackToBeRemoved, final String packName, final boolean bForced, final Map<String, XmlPack> packMap) throws SwPackException, EngineException {
        // When not forced, the pack stays in the model and in packMap and is re-read from the
        // engine to pick up its new state. When forced, it is dropped from both.
        if (!bForced) {
            // This throws if the engine no longer knows the pack, and the caller records that as a
            // failure.
            final XmlThirdPartyPack sw = engine.getThirdPartyPack(packName);
            model.updateSwPack(sw);
        } else {
            model.removeSwPack(packName);
            final String packId = swPackToBeRemoved.getFullName();
            if (packMap.containsKey(packId)) {
                packMap.remove(packId);
            }
        }
    }

    /**
     * Remove from the model an integrated pack.
     *
     * @param swPackToBeRemoved integrated package to be removed
     * @param packName          Vendor pack name.
     * @param packMap           Map of packs already inside the database
     */
    private void removeSwPackFromModel(final XmlIntegratedPack swPackToBeRemoved, final String packName, final Map<String, XmlPack> packMap) {
        // The model is keyed by the given name, while packMap is keyed by getFullName().
        model.removeSwPack(packName);
        final String packId = swPackToBeRemoved.getFullName();
        if (packMap.containsKey(packId)) {
            packMap.remove(packId);
        }
    }

    /**
     * Get a list of package not plupated from the given list.
     *
     * @param packToBeChecked list of packs to be checked
     * @return list of packs not popultaed
     */
    private List<String> getListOfPackNotPopulated(final List<String> packToBeChecked) {
        final List<String> listOfPackNotPopulated = new ArrayList<>();

        for (final String currentName : packToBeChecked) {
            // task 21 queries the presence status of the pack
            final int status = (int) updater.getSpecificTask(21, currentName);

            switch (status) {
            case 0: //!< missing Inside pack directory
                // The contains check only guards against a name that appears twice in the input.
                if (!listOfPackNotPopulated.contains(currentName)) {
                    listOfPackNotPopulated.add(currentName);
                }
                break;

            case 1: //!< Pack present and populated
                break;

            case 2: //!< Zip file present but no folder inside pack directory
                if (!listOfPackNotPopulated.contains(currentName)) {
                    listOfPackNotPopulated.add(currentName);
                }
                break;

            case 9: {
                final String errorMessage = "Error the ThirdParty Pack : " + currentName + " is not present on the repository or user disk\n" + "Use the Embedded Software Packages Manager to install the pack \n";

                // The dialog is modal and blocks until dismissed. A status of 9 leaves the name
                // out of the result, so it is not reported as not populated.
                JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), errorMessage, "Failure", JOptionPane.ERROR_MESSAGE);
            }
            break;

            // Any status not listed above counts as not populated.
            default:
                if (!listOfPackNotPopulated.contains(currentName)) {
                    listOfPackNotPopulated.add(currentName);
                }
                break;
            }
        }

        return listOfPackNotPopulated;
    }


    /**
     * Log all software packs already in the database.
     *
     * @param packMap Map of packs already inside the database
     */
    private void logSwPackList(Map<String, XmlPack> packMap) {
        for (XmlPack swPack : packMap.values()) {
            LOGGER.info("CMSIS Pack Vendor :" + swPack.getVendor() + " " + swPack.getName() + " " + swPack.getVersion());
        }
    }

    /**
     * Get a list of strings from an object provided it actually contains a list of strings.
     *
     * @param object Object containing a list of Strings
     * @return A list of String obtained from the object
     * @throws BadParameterTypeException When the arg is not a list.
     */
    private static List<String> convertObjectToListOfString(final Object object) throws BadParameterTypeException {
        // Only the first element is type-checked. Callers must pass a list whose elements are all
        // Strings; a later non-String element is cast unchecked and only fails where it is read.
        if (object instanceof List<?>) {
            List<?> list = (List<?>) object;
            if (list.isEmpty()) {
                // The caller's own list is returned, not a copy, so any change a callee makes to
                // it is visible to the caller.
                return (List<String>) object;
            }
            final Object value = list.get(0);
            if (value instanceof String) {
                return (List<String>) object;
            }
            throw new BadParameterTypeException("Object is a list but first item is not a string: " + value.getClass().getSimpleName());
        }
        throw new BadParameterTypeException("Object is not a list");
    }

    /**
     * Get a list of ThirdParty from an object provided it actually contains a list of third party packs.
     *
     * @param object Object containing a list of third party packs
     * @return A list of third party packs obtained from the object
     * @throws BadParameterTypeException When the arg is not a list.
     */
    private static List<XmlThirdPartyPack> convertObjectToListOfThirdPartySwPack(final Object object) throws BadParameterTypeException {
        // Same rule as the String variant: an empty list passes, and only element 0 must be an
        // XmlThirdPartyPack.
        if (object instanceof List<?>) {
            List<?> list = (List<?>) object;
            if (list.isEmpty()) {
                return (List<XmlThirdPartyPack>) object;
            }
            final Object value = list.get(0);
            if (value instanceof XmlThirdPartyPack) {
                return (List<XmlThirdPartyPack>) object;
            }
            throw new BadParameterTypeException("Object is a list but first item is not a string: " + value.getClass().getSimpleName());
        }
        throw new BadParameterTypeException("Object is not a list");
    }

    /* (non-Javadoc)
     * Get a map of string from an object provided it actually contains a map with strings.
     *
     * @param object Object containing a map with strings
     * @return A map of String obtained from the object
     * @throws BadParameterTypeException When the arg is not a map.
     */
    private static Map<String, String> convertObjectToMapOfString(Object object) throws BadParameterTypeException {
        // Only the first key in keySet iteration order and its value are checked; the other
        // entries are cast unchecked. An empty map is returned unchanged.
        if (object instanceof Map<?,?>) {
            final Map<?, ?> map = (Map<?,?>) object;

            final List<?> keys = new ArrayList<>(map.keySet());
            if (keys.isEmpty()) {
                return (Map<String, String>) object;
            }

            final Object firstKey = keys.get(0);
            if (firstKey instanceof String) {
                final Object value = map.get(firstKey);
                if (value instanceof String) {
                    return (Map<String, String>) object;
                }

                throw new BadParameterTypeException("Object is a map but first value is not a string: " + value.getClass().getSimpleName());
            }

            throw new BadParameterTypeException("Object is a map but first key is not a string: " + firstKey.getClass().getSimpleName());
        }

        throw new BadParameterTypeException("Object is not a map");
    }

    /**
     * Start Integrity batch mode.
     * In batch mode no updates are sent to the Integrity Plugin.
     * Batch mode should be activated before processing recurrent requests and disabled by calling {@link #endBatchMode()}.
     */
    @Override
    public void startBatchMode() {
        // While batchMode is true, the add, remove and label requests skip their per-call model
        // refresh.
        batchMode = true;
        engine.startBatchMode();
    }

    /**
     * End Integrity batch mode.
     * Disable batch mode for the Integrity Plugin and database, which will re-enable notifications to the Plugins.
     * The model of the Integrity Plugin is told to completely rebuild itself and update its displays.
     */
    @Override
    public void endBatchMode() {
        // A single REBUILD_AND_UPDATE after the engine leaves batch mode replaces all the
        // refreshes skipped during the batch.
        engine.endBatchMode();

        // Tell the model to completely update its state.
        model.refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE);
        // The flag is cleared last, so requests that complete before this line still skip their
        // own refresh.
        batchMode = false;
    }
}
