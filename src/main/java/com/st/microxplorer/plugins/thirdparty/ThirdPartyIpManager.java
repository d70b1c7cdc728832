/*
 * Keeps the MCU's third-party software IP entries in step with the pack model. updatePacks walks
 * the given packs and, for each one not already listed as removed, calls setIpMode. setIpMode
 * creates the IP on the Mcu if it is absent, then resets it and rebuilds its description, license,
 * bundles, vendor classes, mode visibility, reference parameter values and mode descriptions from
 * the pack's selected components. It ends by appending the IP name to the caller's added, modified
 * or removed list. updateModelDuringProjectLoad goes the other way: for each IP already on the Mcu
 * it selects the matching pack and components in the model through updateModel, then reruns
 * setIpMode with loadingProject raised. ipsInUse is shared by all of these.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.SwPackComponentDescription;
import com.st.microxplorer.mcu.SwPackDescription;
import com.st.microxplorer.mcu.SwPackModeDescription;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelIntegratedPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Manage the list of Third Party Ip
 *
 */
public class ThirdPartyIpManager implements ThirdPartyIpManagerInterface {

    /**
     * Default logger
     */
    private static final Logger LOGGER = Logger.getLogger(ThirdPartyIpManager.class);

    /**
     * Exception dedicated to the IP Manager
     */
    private class ThirdPartyIpManagerException extends Exception {

        /**
         * Builds a exception
         *
         * @param message
         */
        public ThirdPartyIpManagerException(String message) {
            super(message);
        }
    }

    /**
     * Microxplorer model
     */
    private final Mcu mcu;

    /**
     * Cpn information updater
     */
    private final PluginView updater;

    /**
     * 3PP model
     */
    private final AbstractModel model;

    /**
     * List of all IP currently in use
     */
    private final List<ThirdPartySw> ipsInUse = new ArrayList<>();

    /**
     * boolean to separate scenario if the update appears during a new project selection or not
     */
    private boolean loadingProject = false;

    /**
     * Constructor to instantiate the interface with his parameters
     *
     * @param mcu
     * @param updater
     * @param model
     */
    public ThirdPartyIpManager(Mcu mcu, PluginView updater, AbstractModel model) {
        // All three collaborators are kept for the manager's lifetime: the model is read and
        // selected by updateModel and setIpMode, and the updater supplies each pack's install
        // folder.
        this.mcu = mcu;
        this.updater = updater;
        this.model = model;
    }

    /**
     * Update all IP
     */
    @Override
    public void updatePacks(List<ModelPack> packList, List<String> addedPacks, List<String> modifiedPacks,
                            List<String> removedPacks) {
        LOGGER.debug("updateThirdPartyIp: " + packList.size());
        // Called once, before any pack is processed, so this static reset happens a single time
        // per update rather than once per pack.
        ThirdPartySw.clearRteCodeInput();

        for (ModelPack pack : packList) {
            try {
                String packFullName = pack.getFullName();
                // setIpMode appends to the caller's added, modified and removed lists as a side
                // effect, so after the loop those lists describe what happened to each pack
                // processed here.
                if (!removedPacks.contains(packFullName)) {
                    LOGGER.debug(packFullName);
                    setIpMode(pack, addedPacks, modifiedPacks, removedPacks);
                } else {
                    LOGGER.debug("Skip " + packFullName);
                }
            } catch (ThirdPartyIpManagerException e) {
                // A failure on one pack is logged and the loop goes on with the next pack; other
                // exceptions, such as the IllegalArgumentException setIpMode throws for a missing
                // submode, are not caught here and end the whole update.
                LOGGER.error(e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }

    }

    @Override
    public List<ThirdPartySw> getIpInUse() {
        // Returns the field itself, so callers see later additions and removals made by setIpMode.
        return ipsInUse;
    }

    /**
     * Restore the context of a series of software pack
     *
     * @param ips list of IP to restore
     * @return the new list of ThirdPartySw
     */
    @Override
    public List<ThirdPartySw> restore(List<ThirdPartySw> ips) {
        boolean result = false;
        List<ThirdPartySw> newIps = new ArrayList<>();
        for (ThirdPartySw ip : ips) {
            try {
                String userName = ip.getUserName();
                // The new IP is created on the Mcu under the saved user name, and the result is
                // cast, so it must be a ThirdPartySw.
                ThirdPartySw newIp = (ThirdPartySw) mcu.addThirdParty(userName);
                newIps.add(newIp);

                // Copy IP data
                newIp.setDbPath(ip.getDbPath());
                // Everything after clean() is copied afterward, so whatever clean() resets is
                // refilled from the saved IP; the db path is set just before it.
                newIp.clean();
                newIp.setDescription(ip.getDescription());
                newIp.setLicense(ip.getLicense());
                newIp.setCmpDescription(ip.getSwPackDescription());
                // RTE components are keyed by the user name, both when read from the saved IP and
                // when written to the new one.
                newIp.setRteComponents(userName, ip.getRteComponents(userName));
                newIp.setPopulated(ip.isPopulated());
                newIp.setDiagnostic(ip.getDiagnostic());
                newIp.setPeripherals(ip.getPeripherals());

                // Copy semaphores
                List<String> semaphores = ip.getSemaphores();
                for (String semaphore : semaphores) {
                    newIp.setSemaphore(semaphore);
                }
                // Copy conditions
                List<String> conditions = ip.getConditions();
                for (String condition : conditions) {
                    newIp.addConditions(condition);
                }

                // Mode visibility and parameter values are replayed from the saved IP's pack
                // description rather than recomputed from the model.
                SwPackDescription cmpDescription = ip.getSwPackDescription();
                for (SwPackModeDescription modeDescription : cmpDescription.getModeDescriptions()) {
                    String modeName = modeDescription.getModeName();
                    Mode mode = newIp.getMode(modeName);
                    if (mode != null) {
                        if (mode.isFatherMode()) {
                            Mode subMode = mode.getSubMode(modeName);
                            subMode.setModeVisible(true);
                            mode.setModeVisible(true);
                        } else {
                            mode.setModeVisible(true);
                        }

                        for (SwPackComponentDescription component : modeDescription.getComponentDescriptions()) {
                            String refParamName = component.getRefParamName();
                            // A component with an empty reference parameter name contributes no
                            // value; otherwise a component with no variant stores "true", and one
                            // with variant v stores v.
                            if (!refParamName.isEmpty()) {
                                String variant = component.getVariant();
                                String value;
                                if (variant.isEmpty()) {
                                    value = "true";
                                } else {
                                    value = variant;
                                }
                                result = newIp.setParameterValueNoFire(refParamName, value);

                                if (!result) {
                                    // A parameter the new IP rejects is logged and the remaining
                                    // components are still applied.
                                    LOGGER.error("invalid parameter name : " + refParamName);
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // The new IP was added to newIps before copying began, so an exception here leaves
                // it in the returned list with only the fields copied so far.
                LOGGER.error(e.getMessage());
            }
        }
        return newIps;
    }

    /**
     * Update the 3PP model for every third party IP of the MCU
     */
    @Override
    public int updateModelDuringProjectLoad() {
        boolean result = true;
        int nbOfSwPack = 0;
        List<ThirdPartySw> ipList = mcu.getThirdParties();
        ArrayList<String> newTrdPartyList = new ArrayList<>();
        String ipDbPath = "";
        // Raised before the loop so that setIpMode, reached through updateModel, skips its clean()
        // step; the finally block lowers it again even if an exception escapes.
        loadingProject = true;
        try {
            for (ThirdPartySw thirdPartyIp : ipList) {

                // The returned folder is cast to String and must not be null, since endsWith is
                // called on it.
                ipDbPath = (String) updater.getSpecificTask(24, thirdPartyIp.getName());

                // The folder gets a trailing slash, e.g. "/packs/X" becomes "/packs/X/": that is
                // the root folder, and the db path becomes "/packs/X/CubeMX/".
                if (!ipDbPath.endsWith("/")) {
                    ipDbPath += "/";
                }
                thirdPartyIp.setDbPath(ipDbPath + "CubeMX/");
                thirdPartyIp.setRootFolder(ipDbPath);
                // Counted before updateModel runs, so the returned count includes packs that end
                // up marked incompatible.
                nbOfSwPack++;
                result = updateModel(thirdPartyIp);
                if (!result) {
                    thirdPartyIp.setIncompatible();
                } else {
                    newTrdPartyList.add(thirdPartyIp.getInstanceName());
                }
            }
            if (!newTrdPartyList.isEmpty()) {
                // One event carries the instance names of all IPs updated successfully; no event
                // is fired if none succeeded.
                MxSystem.getMxSystem().firePropertyChange("EventMcuAddThirdParty", "don't care", newTrdPartyList);
            }
        } finally {
            loadingProject = false;
        }
        return nbOfSwPack;
    }

    /**
     * Update the 3PP model
     */
    @Override
    public boolean updateModel(ThirdPartySw ip) {
        boolean result = true;

        try {
            // A missing pack throws PackNotFoundException, which makes this method return false.
            ModelPack pack = model.getPacks(ip.getName());
            pack.setSelected(true);
            List<RefParameter> listOfRefParam = ip.getAllRefParameters();
            // Only when the IP already holds reference parameters are the components they name
            // selected in the model, before setIpMode reads the pack's selected components.
            if (listOfRefParam != null && !listOfRefParam.isEmpty()) {
                model.selectCmp(getListOfSelectedComponents(pack, ip, listOfRefParam));
            }

            // One list serves as the added, modified and removed list; setIpMode appends the IP
            // name to it and the list is then dropped. If the pack has no selected components,
            // setIpMode also removes the IP from the Mcu.
            List<String> unusedList = new ArrayList<>(1);

            // Initialization of MODE
            setIpMode(pack, unusedList, unusedList, unusedList);

        } catch (ThirdPartyModel.PackNotFoundException | ThirdPartyIpManagerException e) {
            // Only these two exception types turn into a false result; others, such as the
            // IllegalArgumentException for a missing submode, reach the caller.
            LOGGER.error(e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Return the list of selected component according to the parameter
     *
     * @param pack
     * @param ip
     * @param list
     *
     * @return the list of selected components
     */
    private static List<ModelComponent> getListOfSelectedComponents(ModelPack pack,
                                                                    ThirdPartySw ip, List<RefParameter> list) {

        // Builds, without duplicates and in parameter order, the components whose stored values
        // mark them as selected.
        List<ModelComponent> selectedComponents = new ArrayList<>();

        for (RefParameter refParam : list) {

            String paramName = refParam.getName();
            // Parameters whose name contains CONDITION are skipped, and so are parameters with no
            // value (null).
            if (!paramName.contains("CONDITION")) {
                String value = ip.getParameterValue(paramName, null);
                if (value != null) {
                    ModelComponent component = null;
                    // "true" picks the component named by the parameter, the listed off values
                    // pick nothing, and any other value is a variant: for parameter X, value
                    // "true" gives getComponent("X") and value "V2" gives getComponent("X", "V2").
                    switch (value) {
                        case "true":
                            component = pack.getComponent(paramName);
                            break;
                        case "false":
                            break;
                        case "disable":
                            break;
                        case "DISABLE":
                            // Not selected: nothing to add
                            break;
                        default:
                            component = pack.getComponent(paramName, value);
                            break;
                    }
                    if (component != null) {
                        // A component reached through two parameters is added once; the check
                        // relies on ModelComponent equality.
                        if (!selectedComponents.contains(component)) {
                            selectedComponents.add(component);
                        }
                    }
                }
            }
        }
        return selectedComponents;
    }

    /**
     * Set the ip internal mode and initializes them to visible or hidden.
     *
     * @param pack
     *            : 3PP Pack descriptor
     * @param addedPacks : list of packs to create
     * @param modifiedPacks : list of modified packs
     * @param removedPacks : list of removed packs
     * @throws ThirdPartyIpManagerException
     *             An IP with a specified ID can't be found
     */
    private void setIpMode(ModelPack pack, List<String> addedPacks, List<String> modifiedPacks,
                           List<String> removedPacks) throws ThirdPartyIpManagerException {

        // ipCreated decides at the end whether the name is reported as added or modified.
        boolean ipCreated = false;

        String fileName = pack.getFullName();
        boolean set = true;
        List<String> supportedCores = pack.getSupportedCores();
        // A pack not yet on the Mcu gets an IP created here under its full name.
        if (!isAlreadyPresent(fileName)) {
            if (!set) {
                throw new ThirdPartyIpManagerException("Try to reset a mode for a non valid ip with id : " + fileName);
            } else if (set) {
                mcu.addThirdParty(fileName);
                ipCreated = true;
            }
        }

        // The full name must split on dots into at least three non-empty parts: "A.B.C" passes
        // while "A.B" throws, and by then the IP may already have been created above.
        String[] ids = StringUtils.split(fileName, ".");
        if (ids.length < 3) {
            throw new ThirdPartyIpManagerException("Invalid Component id : " + fileName);
        }
        ThirdPartySw ip = (ThirdPartySw) mcu.getIP(fileName);
        if (ip == null) {
            throw new ThirdPartyIpManagerException("ThirdParty IP not found : " + fileName);
        }

        // The IP is reset and its supported cores are reapplied first, so everything below
        // rebuilds its state from the pack.
        ip.clear();
        ip.setSupportedCores(supportedCores);
        ip.updateContext();

        // Each IP is kept once in ipsInUse, however often its pack is processed.
        if (!ipsInUse.contains(ip)) {
            ipsInUse.add(ip);
        }
        // Same trailing-slash rule as during project load: the root folder is the plain folder,
        // and the db path adds "CubeMX/".
        String ipDbPath = (String) updater.getSpecificTask(24, fileName);

        if (!ipDbPath.endsWith("/")) {
            ipDbPath += "/";
        }
        ip.setRootFolder(ipDbPath);
        ipDbPath += "CubeMX/";
        ip.setDbPath(ipDbPath);

        List<ModelComponent> selectedComponentList = pack.getSelectedComponents();
        // Outside project load, an IP with selected components is cleaned unless its instance name
        // is already in addedPacks; during project load it keeps its restored state.
        if (!loadingProject && !selectedComponentList.isEmpty()) {
            if (!addedPacks.contains(ip.getInstanceName())) {
                ip.clean();
            }
        }
        ip.setDescription(pack.getPackDescription());
        ip.setLicense(pack.getLicense());
        ip.setPopulated(pack.isDownloaded());
        // Peripherals and RTE components are emptied here and rebuilt from the selected components
        // in the loop below.
        ip.clearPeripherals();
        ip.clearRteComponents();
        // Add bundle list
        List<String> allBundles = new ArrayList<>();
        // Collects the distinct, non-empty bundle names of middleware-class components, in
        // selection order, and hands them to the IP in one call.
        for (ModelComponent cmp : selectedComponentList) {
            String bundle = cmp.getBundle();
            if (!bundle.isEmpty()) {
                // Keep bundle only for MW
                if (isMwClass(cmp)) {
                    // Do not add twice the same name
                    if (!allBundles.contains(bundle)) {
                        allBundles.add(bundle);
                    }
                }
            }
        }
        ip.addMwName(allBundles);

        // updatedModes holds each mode description already reset in this pass, so the next
        // component of that mode appends instead of clearing again; variantMap keeps the first
        // selected variant for each parameter; variantList keeps every parameter that has a
        // variant component.
        Map<String, SwPackModeDescription> updatedModes = new HashMap<>();
        Map<String, String> variantMap = new HashMap<>();
        List<String> variantList = new ArrayList<>();

        String packName = pack.getName();

        // APIs of the pack, added to every mode description
        List<Api> apis = pack.getApis();

        // The IP's existing description is reused with its modes removed, or a new one is made for
        // the pack repository; it is attached to the IP only at the end, and only if components
        // were selected.
        SwPackDescription cmpDescription = ip.getSwPackDescription();
        if (cmpDescription == null) {
            cmpDescription = new ThirdPartySwPackDescription(pack.getRepository());
        } else {
            cmpDescription.removeAllModes();
        }

        // Reassigned only for selected components, so an unselected component uses the description
        // of the last selected one before it, or null if there was none.
        SwPackModeDescription modeDescription = null;
        for (ModelComponent component : selectedComponentList) {

            set = component.isSelected();
            StringBuilder key = new StringBuilder();
            String cBundle = component.getBundle();

            // With no bundle, the key is pack name + "Cc" + normalized class + "Jj" + normalized
            // group, e.g. "PCcCJjG" for pack P, class C and group G; with bundle B it is "BCcC"
            // and the group is left out.
            if (cBundle.isEmpty()) {
                key.append(packName);
            } else {
                key.append(cBundle);
            }
            // Key usage :
            // Ccpdscclass
            // Jjgroup
            String cClass = component.getPdscClass();
            String normalizedClass = ThirdPartySw.normalizePdscString(cClass);
            key.append("Cc");
            key.append(normalizedClass);
            if (cBundle.isEmpty()) {
                String cGroup = component.getGroup();
                key.append("Jj");
                cGroup = ThirdPartySw.normalizePdscString(cGroup);
                key.append(cGroup);
            }
            ip.addVendorClass(key.toString(), component.getVendor());

            // Force API version
            String apiVersion = component.getApiVersion();
            // A component with an API version gets its API selected in the model, but only if the
            // model reports that API exists.
            if (!apiVersion.isEmpty()) {
                if (model.apiExists(component)) {
                    model.selectApi(component);
                }
            }

            String modeName = component.getModeName();
            // An unknown mode ends the whole pack with the ThirdPartyIpManagerException in the
            // else branch below.
            Mode mode = ip.getMode(modeName);
            if (mode != null) {
                String userModeName = mode.getName();
                String internalModeName = mode.getInternalName();
                if (set) {
                    // A father mode needs a submode named like its user name; otherwise an
                    // IllegalArgumentException is thrown, which neither updatePacks nor
                    // updateModel catches.
                    if (mode.isFatherMode()) {
                        Mode subMode = mode.getSubMode(userModeName);
                        if (subMode != null) {
                            subMode.setModeVisible(true);
                            mode.setModeVisible(true);
                        } else {
                            // The Third Party Sw doesn't contains the
                            // submode
                            throw new IllegalArgumentException("The ThirdPartySw IP doesn't contains the submode : "
                                    + userModeName);
                        }
                    } else {
                        mode.setModeVisible(true);
                    }
                    ip.addRteComponents(userModeName, component.getRteComponents());

                    // The first component of a mode in this pass either creates its description or
                    // clears the existing one's components and APIs; later components of the same
                    // mode reuse it through updatedModes.
                    if (updatedModes.containsKey(userModeName)) {
                        modeDescription = updatedModes.get(userModeName);
                    } else {
                        modeDescription = cmpDescription.getModeDescription(userModeName);
                        // The mode description doesn't exist yet
                        if (modeDescription == null) {
                            modeDescription = cmpDescription.addModeDescription(userModeName, internalModeName,
                                    component);
                        } else {
                            modeDescription.getComponentDescriptions().clear();
                            modeDescription.getApiDescriptions().clear();
                        }
                        updatedModes.put(userModeName, modeDescription);
                    }
                }

                boolean validComponent = false;
                cBundle = component.getBundle();

                String cGroup = component.getGroup();
                String cSub = component.getSubGroup();
                String variant = component.getVariant();

                String paramName = "";

                // Every component whose mode is known is offered to the RTOS manager, selected or
                // not; the last argument says whether the pack is an integrated one.
                mcu.getRtosManager().registerIfSupported(cClass, cGroup, mode, pack instanceof ModelIntegratedPack);

                // The parameter name joins the raw class and group and is normalized as a whole
                // further down, e.g. bundle B, class C and group G give "BCcCJjG", no bundle gives
                // "CJjG", and a subgroup S then appends "JjS".
                if (!cBundle.isEmpty()) {
                    cBundle = ThirdPartySw.normalizePdscString(cBundle);
                    paramName = cBundle + "Cc" + cClass + "Jj" + cGroup;
                } else {
                    paramName = cClass + "Jj" + cGroup;
                }

                // For a selected application component, the IP is flagged only if its mode is
                // checked, and the module name is replaced only when the lookup returns a
                // non-empty name.
                if (set && ThirdPartySw.isAnApplicationComponent(cBundle, cClass, cGroup)) {
                    if (ip.isChecked(userModeName)) {
                        ip.setHasAnApplicativeComponent();
                    }
                    String bundleNormalized = ThirdPartySw.normalizePdscString(cBundle);
                    String classNormalized = ThirdPartySw.normalizePdscString(cClass);
                    String groupNormalized = ThirdPartySw.normalizePdscString(cGroup);
                    String subNormalized = ThirdPartySw.normalizePdscString(cSub);
                    String variantNormalized = ThirdPartySw.normalizePdscString(variant);

                    String moduleName = ip.searchModuleName(bundleNormalized, classNormalized, groupNormalized,
                            subNormalized, variantNormalized);

                    if (moduleName != null && !moduleName.isEmpty()) {
                        ip.setModuleName(moduleName);
                    }
                }

                if (!cSub.isEmpty()) {
                    paramName = paramName + "Jj" + cSub;
                }

                Set<String> peripherals = component.getPeripheral();

                // Called for each selected component that has peripherals, in list order.
                if (component.isSelected() && !peripherals.isEmpty()) {
                    ip.setPeripherals(peripherals);
                }
                paramName = ThirdPartySw.normalizePdscString(paramName);
                RefParameter refParam = ip.getRefParameter(paramName);
                // A component with no matching reference parameter still affects mode visibility,
                // RTE components and APIs, but gets no value and no component description.
                if (refParam != null) {
                    String value = null;
                    String defaultValue = null;
                    // Without a variant the parameter is boolean: "true" if selected, else
                    // "false", with default "false", and both the original and the current value
                    // are set at once.
                    if (variant.isEmpty()) {
                        value = component.isSelected() ? "true" : "false";
                        defaultValue = "false";
                        if (component.isSelected()) {
                            validComponent = true;
                        }
                        ip.initOriginalParameterValueMap(paramName, value);
                        if (!ip.setParameterValueNoFire(paramName, value)) {
                            LOGGER.error("Cannot set the parameter :" + paramName + " value : " + value);
                        }
                    } else {
                        // Variant values are applied after the loop; for each parameter only the
                        // first selected variant counts, so if variants V1 then V2 are both
                        // selected, V1 is stored.
                        if (!variantList.contains(paramName))
                            variantList.add(paramName);
                        if (component.isSelected()) {
                            if (!variantMap.containsKey(paramName)) {
                                variant = ThirdPartySw.normalizePdscString(variant);
                                variantMap.put(paramName, variant);
                                defaultValue = refParam.getDefaultValue();
                                validComponent = true;
                                value = variant;
                            } else {
                                // Do nothing the variant is already set
                                validComponent = false;
                            }
                        }
                    }
                    // value and defaultValue are set on every path where validComponent can be
                    // true, so an entry always has a value.
                    if (modeDescription != null && component.isSelected() && validComponent) {
                        // Sets the reference parameter
                        modeDescription.addComponentDescription(component, paramName, value, defaultValue);
                    }
                }

                // Add data to componentDescription of the mode
                if (modeDescription != null) {
                    // use the pack repository as default repository
                    modeDescription.setRepository(pack.getRepository());
                    // The pack's whole API list, and its repository, are applied to the mode
                    // description once per component processed, not once per mode.
                    if (!apis.isEmpty()) {
                        modeDescription.addApiDescriptions(apis);
                    }
                }

            } else {
                throw new ThirdPartyIpManagerException("The ThirdPartySw IP doesn't contains the mode : " + modeName);
            }
        }

        // Each variant parameter gets its chosen variant, or "disable" when none of its components
        // was selected, in both the original value map and the current value.
        if (!variantList.isEmpty()) {
            for (String paramName : variantList) {
                RefParameter refParam = ip.getRefParameter(paramName);
                if (refParam != null) {
                    if (variantMap.containsKey(paramName)) {
                        String value = variantMap.get(paramName);
                        if (!ip.initOriginalParameterValueMap(paramName, value)) {
                            LOGGER.error("Cannot init the parameter :" + paramName + " value : " + value);
                        }
                        if (!ip.setParameterValueNoFire(paramName, value)) {
                            LOGGER.error("Cannot set the parameter :" + paramName + " value : " + value);
                        }
                    } else {
                        // Initialize parameter as disable
                        if (!ip.initOriginalParameterValueMap(paramName, "disable")) {
                            LOGGER.error("Cannot init the parameter :" + paramName + " value : " + "disable");
                        }
                        if (!ip.setParameterValueNoFire(paramName, "disable")) {
                            LOGGER.error("Cannot set the parameter :" + paramName + " value : " + "disable");
                        }
                    }
                }
            }
        }

        // If the IP doesn't have any components
        String ipName = ip.getName();
        // With no selected components the IP is removed from the Mcu and ipsInUse and its name is
        // reported as removed; otherwise the rebuilt description is attached and the name goes to
        // addedPacks if the IP was created in this call, else to modifiedPacks.
        if (selectedComponentList.isEmpty()) {
            mcu.removeThirdParty(ipName);
            ipsInUse.remove(ip);
            removedPacks.add(ipName);
        } else {

            ip.setCmpDescription(cmpDescription);
            if (ipCreated) {
                addedPacks.add(ipName);
            } else {
                modifiedPacks.add(ipName);
            }
        }
    }

    /**
     * Check if the 3PP ip is already present
     *
     * @param swPackId
     *            id of the software pack
     * @return true if an IP with this id is already present
     */
    private boolean isAlreadyPresent(String swPackId) {
        boolean present = false;
        // Scans the Mcu's third-party IP names for an exact, case-sensitive match.
        List<String> listIp = mcu.getAllThirdPartyIp();
        if (listIp.isEmpty()) {
            // The list of IP is empty, so the IP can't be present
            return false;
        } else {
            for (String ipName : listIp) {
                if (ipName.contentEquals(swPackId)) {
                    present = true;
                    break;
                }
            }
        }

        return present;
    }

    /**
     * Return true if the component is a MW
     *
     * @param component
     *            : 3PP ip
     * @return
     *         true if the component is a middleware
     */
    private static boolean isMwClass(ModelComponent component) {
        boolean result = false;
        String cClass = component.getPdscClass();

        // Any class other than the listed board, CMSIS and compiler classes counts as middleware;
        // the match is exact and case-sensitive, so "board" would count as middleware.
        if (!(cClass.contentEquals("Board") || cClass.contentEquals("Board Support")
                || cClass.contentEquals("Board Extension") || cClass.contentEquals("Extension Board")
                || cClass.contentEquals("Board Component") || cClass.contentEquals("Board Part")
                || cClass.contentEquals("CMSIS") || cClass.contentEquals("CMSIS Driver")
                || cClass.contentEquals("Compiler"))) {
            result = true;
        }

        return result;
    }
}
