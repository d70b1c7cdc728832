package com.st.ipmodeconfigmanager.xml;

import com.st.components.pdscmanager.xml.common.LibraryFile;
import com.st.components.pdscmanager.xml.components.Bundle;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.ipmodeconfigmanager.engine.ConditionMgr;
import com.st.ipmodeconfigmanager.engine.EngineConstants.LogicalOperator;
import com.st.ipmodeconfigmanager.engine.TaxonomyMgr;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.IPConfigFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfig;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.IPModeFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.IpModeCondition;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Mode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.ModeLogicOperator;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The Class MxPackages: the CubeMX files (_Modes.xml and _Configs.xml) of a pack, and the names they use.
 * <p>
 * The files are generated from the pdsc components given to {@link #addComponent(Component)}: one RefMode, Mode and
 * RefConfig per component group or bundle, one RefParameter per component (or variant group), the device tests of
 * the pdsc conditions as mode conditions on the system semaphores of the MCU. When the pack ships its own files
 * ({@link #getIpModeConfigNamesFromPdsc(String, Component)}), these are copied instead.
 */
public class MxPackages
{
    private static final Logger LOGGER = Logger.getLogger(MxPackages.class);

    /**
     * End of the name of an IP mode file
     */
    private static final String MODES_FILE_SUFFIX = "_Modes.xml";

    /**
     * End of the name of an IP config file
     */
    private static final String CONFIGS_FILE_SUFFIX = "_Configs.xml";

    /**
     * Type of the RefParameters: a list of possible values
     */
    private static final String PARAMETER_TYPE = "list";

    /**
     * Value of a variant parameter when no variant is selected
     */
    private static final String VARIANT_DISABLE = "disable";

    /**
     * Start of a system semaphore name, and separator of its parts
     */
    private static final String SEMAPHORE_PREFIX = "SIi";

    /**
     * A semaphore name is SEMAPHORE_PREFIX, the attribute, then SEMAPHORE_SEPARATOR before each
     * part of the value. Dvendor "ARM:82" gives "SIiDvendorIiARMIi82".
     */
    private static final String SEMAPHORE_SEPARATOR = "Ii";

    /**
     * The attribute of a pdsc test that refers to another condition
     */
    private static final String CONDITION_ATTRIBUTE = "condition";

    /**
     * The Dfpu values of a device without FPU
     */
    private static final List<String> NO_FPU_VALUES = List.of("NO_FPU", "0");

    /**
     * Pack vendor, name and version
     */
    private final String vendor;

    private final String name;

    private final String version;

    /**
     * The pdsc conditions of the pack
     */
    private final ConditionMgr conditionMgr;

    /**
     * The pdsc taxonomy descriptions of the pack
     */
    private final TaxonomyMgr taxonomyMgr;

    /**
     * Name of the repository of the pack, written as RootFolder of the config file
     */
    private final String repository;

    /**
     * The target files
     */
    private String ipModesFileName;

    private final IPConfigFileManage ipConfigFileManage = new IPConfigFileManage();

    private String ipConfigsFileName;

    /**
     * The components, by mode name then by parameter name
     */
    private final Map<String, Map<String, List<Component>>> modes = new LinkedHashMap<>();

    /**
     * The device expression of the condition of each component ("" when the device does not matter)
     */
    private final Map<Component, String> componentExpressions = new HashMap<>();

    /**
     * The mode and config files shipped by the pack, null when it ships none
     */
    private File packModesFile;

    private File packConfigsFile;

    /**
     * The schema errors of the files shipped by the pack
     */
    private List<String> modeSchemaErrorList = new ArrayList<>();

    private List<String> configSchemaErrorList = new ArrayList<>();

    /**
     * Instantiates the generator of the CubeMX files of a pack.
     *
     * @param vendor the pack vendor
     * @param name the pack name
     * @param version the pack version
     * @param conditionMgr the pdsc conditions of the pack
     * @param taxonomyMgr the pdsc taxonomy descriptions of the pack
     * @param repository the name of the repository of the pack (written as RootFolder of the config file)
     */
    public MxPackages(String vendor, String name, String version, ConditionMgr conditionMgr, TaxonomyMgr taxonomyMgr,
            String repository)
    {
        this.vendor = vendor;
        this.name = name;
        this.version = version;
        this.conditionMgr = conditionMgr;
        this.taxonomyMgr = taxonomyMgr;
        this.repository = repository;
    }

    /**
     * Sets the IP mode file to write.
     *
     * @param ipModesFileName the path of the _Modes.xml file
     */
    public void setIpModesFileName(String ipModesFileName)
    {
        this.ipModesFileName = ipModesFileName;
    }

    /**
     * Sets the IP config file to write.
     *
     * @param ipConfigsFileName the path of the _Configs.xml file
     */
    public void setIpConfigsFileName(String ipConfigsFileName)
    {
        this.ipConfigsFileName = ipConfigsFileName;
        ipConfigFileManage.setFilePathName(ipConfigsFileName);
    }

    /**
     * @return the manager of the config file to generate
     */
    public IPConfigFileManage getIPConfigFileManage()
    {
        return ipConfigFileManage;
    }

    /**
     * Adds a pdsc component to the mode of its group or bundle.
     *
     * @param component the pdsc component
     * @return false if the component has no class or no group
     */
    public boolean addComponent(Component component)
    {
        if (component.getCClass().isEmpty() || component.getCGroup().isEmpty())
        {
            LOGGER.error("Component without Cclass or Cgroup in pack " + vendor + "." + name + "." + version);
            return false;
        }
        // Components of the same class and bundle (or group when they have no bundle) share a
        // mode. Cvariant is not in the parameter name, so the variants of a component share one
        // parameter. Modes and parameters keep insertion order, which is the order written to both
        // files.
        modes.computeIfAbsent(generateRefConfigName(component), modeName -> new LinkedHashMap<>())
                .computeIfAbsent(generateParameterName(component), parameterName -> new ArrayList<>())
                .add(component);
        return true;
    }

    /**
     * Finds the mode and config files in the files of the CubeMX component of the pack, and checks them against
     * their schemas. The generate methods then copy them instead of generating.
     *
     * @param packFolderPath the folder of the pack, the file names are relative to it
     * @param cubeMxComponent the CubeMX component of the pack
     * @return true if both files exist
     */
    public boolean getIpModeConfigNamesFromPdsc(String packFolderPath, Component cubeMxComponent)
    {
        File modesFile = null;
        File configsFile = null;
        for (LibraryFile file : cubeMxComponent.getFilesList())
        {
            // When several files match, the last one wins.
            if (file.getName().endsWith(MODES_FILE_SUFFIX))
            {
                modesFile = new File(packFolderPath, file.getName());
            }
            else if (file.getName().endsWith(CONFIGS_FILE_SUFFIX))
            {
                configsFile = new File(packFolderPath, file.getName());
            }
        }
        // Both files are needed. With only one of them, nothing is copied and both files are
        // generated.
        if (modesFile == null || configsFile == null || !modesFile.isFile() || !configsFile.isFile())
        {
            LOGGER.warn("No CubeMX mode and config files in " + packFolderPath);
            return false;
        }
        // Schema errors are only recorded, and the files are still copied by the generate methods.
        ModeSchemaChecker modeSchemaChecker = new ModeSchemaChecker();
        modeSchemaChecker.checkSchema(modesFile.getPath());
        modeSchemaErrorList = modeSchemaChecker.getErrorList();
        ConfigSchemaChecker configSchemaChecker = new ConfigSchemaChecker();
        configSchemaChecker.checkSchema(configsFile.getPath());
        configSchemaErrorList = configSchemaChecker.getErrorList();
        packModesFile = modesFile;
        packConfigsFile = configsFile;
        return true;
    }

    /**
     * @return the schema errors of the mode file of the pack, empty when it is valid
     */
    public List<String> getModeSchemaErrorList()
    {
        return modeSchemaErrorList;
    }

    /**
     * @return the schema errors of the config file of the pack, empty when it is valid
     */
    public List<String> getConfigSchemaErrorList()
    {
        return configSchemaErrorList;
    }

    /**
     * Computes the device expression of the pdsc condition of each component.
     */
    public void generateReferenceCondition()
    {
        for (Map<String, List<Component>> parameters : modes.values())
        {
            for (List<Component> components : parameters.values())
            {
                for (Component component : components)
                {
                    // generateIpModes must run after this. A component missing from the map counts
                    // as device-independent, and its parameter and mode then get a null condition.
                    componentExpressions.put(component, conditionExpression(component.getCondition()));
                }
            }
        }
    }

    /**
     * Writes the config file: one RefConfig per mode, or copies the config file of the pack.
     */
    public void generateIpConfigs()
    {
        if (packConfigsFile != null)
        {
            // A shipped config file replaces the whole generated one, and the modes collected are
            // not used.
            copy(packConfigsFile, ipConfigsFileName);
            return;
        }
        for (String modeName : modes.keySet())
        {
            ipConfigFileManage.addRefConfig(new RefConfig(modeName));
        }
        ipConfigFileManage.setRootFolder(repository);
        new File(ipConfigsFileName).getAbsoluteFile().getParentFile().mkdirs();
        if (!ipConfigFileManage.createFile(name, version, vendor))
        {
            LOGGER.error("Cannot write " + ipConfigsFileName);
        }
    }

    /**
     * Writes the mode file: one RefMode and Mode per mode, one RefParameter per parameter, or copies the mode file
     * of the pack.
     */
    public void generateIpModes()
    {
        if (packModesFile != null)
        {
            copy(packModesFile, ipModesFileName);
            return;
        }
        List<RefMode> refModes = new ArrayList<>();
        List<RefParameter> refParameters = new ArrayList<>();
        ModeLogicOperator modeLogicOperator = new ModeLogicOperator();
        // Each taxonomy description is written once, in first-seen order.
        Set<String> about = new LinkedHashSet<>();
        for (Map.Entry<String, Map<String, List<Component>>> modeEntry : modes.entrySet())
        {
            RefMode refMode = new RefMode(modeEntry.getKey());
            refMode.setAbstract(false);
            refMode.addConfigForMode(modeEntry.getKey());
            List<Component> modeComponents = new ArrayList<>();
            for (Map.Entry<String, List<Component>> parameterEntry : modeEntry.getValue().entrySet())
            {
                List<Component> components = parameterEntry.getValue();
                Parameter parameter = new Parameter(parameterEntry.getKey());
                // A null condition, meaning some component works on any device, is passed as is.
                parameter.addCondition(anyOfConditions(components));
                refMode.addParameter(parameter);
                refParameters.add(createRefParameter(parameterEntry.getKey(), components));
                modeComponents.addAll(components);
            }
            refModes.add(refMode);
            Mode mode = new Mode(modeEntry.getKey());
            // The mode condition covers the components of all its parameters: one usable component
            // is enough.
            mode.setCondition(anyOfConditions(modeComponents));
            modeLogicOperator.addMode(mode);
            for (Component component : modeComponents)
            {
                String description = taxonomyMgr.getTaxonomyDescription(component);
                if (!description.isEmpty())
                {
                    about.add(description);
                }
            }
        }
        IPModeFileManage ipModeFileManage = new IPModeFileManage(ipModesFileName);
        ipModeFileManage.setAbout(String.join("\n", about));
        ipModeFileManage.setRefModeList(refModes);
        ipModeFileManage.setRefParameterList(refParameters);
        ipModeFileManage.addModeLogicOperator(modeLogicOperator);
        new File(ipModesFileName).getAbsoluteFile().getParentFile().mkdirs();
        if (!ipModeFileManage.createFile(name, version, vendor))
        {
            LOGGER.error("Cannot write " + ipModesFileName);
        }
    }

    /**
     * The RefParameter of the components of a parameter: "true"/"false", or the variants and "disable".
     *
     * @param parameterName the parameter name
     * @param components the components of the parameter
     * @return the RefParameter
     */
    private static RefParameter createRefParameter(String parameterName, List<Component> components)
    {
        // Never empty: addComponent creates a parameter list only while adding a component to it.
        Component first = components.get(0);
        StringBuilder comment = new StringBuilder();
        // Non-empty parts joined with ":", e.g. bundle "", class "Device", group "HAL", sub "GPIO"
        // give "Device:HAL:GPIO".
        for (String part : new String[] { first.getCBundle(), first.getCClass(), first.getCGroup(), first.getCSub() })
        {
            if (!part.isEmpty())
            {
                comment.append(comment.length() == 0 ? "" : ":").append(part);
            }
        }
        RefParameter refParameter = new RefParameter(parameterName, comment.toString(), PARAMETER_TYPE, null);
        refParameter.setParameterDescription(first.getDescription());
        List<PossibleValue> possibleValues = refParameter.getPossibleValues();
        for (Component component : components)
        {
            String variant = component.getCVariant();
            PossibleValue possibleValue = new PossibleValue(normalizePdscString(variant), variant);
            if (!variant.isEmpty() && !possibleValues.contains(possibleValue))
            {
                possibleValues.add(possibleValue);
            }
        }
        // Without variants the parameter is a boolean defaulting to "false". With variants,
        // "disable" is added last and is the default.
        if (possibleValues.isEmpty())
        {
            refParameter.setDefaultValue("false");
            possibleValues.add(new PossibleValue("true"));
            possibleValues.add(new PossibleValue("false"));
        }
        else
        {
            refParameter.setDefaultValue(VARIANT_DISABLE);
            possibleValues.add(new PossibleValue(VARIANT_DISABLE));
        }
        return refParameter;
    }

    /**
     * The condition that one of the components can be used on the device.
     *
     * @param components the components
     * @return the condition, null when one of them does not depend on the device
     */
    private IpModeCondition anyOfConditions(List<Component> components)
    {
        Map<String, LogicalOperator> expressions = new LinkedHashMap<>();
        Set<String> conditionIds = new LinkedHashSet<>();
        for (Component component : components)
        {
            // Empty when the component's condition does not depend on the device, or when
            // generateReferenceCondition did not see it.
            String expression = componentExpressions.getOrDefault(component, "");
            if (expression.isEmpty())
            {
                return null;
            }
            // Map keys: components with the same expression give a single OR operand.
            expressions.put(expression, LogicalOperator.OR);
            conditionIds.add(component.getCondition());
        }
        return new IpModeCondition(combine(expressions),
                "The device does not meet the pdsc condition " + String.join(" or ", conditionIds));
    }

    /**
     * The device expression of a pdsc condition: its device tests as system semaphores, all require tests, one of
     * the accept tests and none of the deny tests. Component and toolchain tests are left to the plug-in.
     *
     * @param conditionId the pdsc condition id
     * @return the expression, "" when the condition does not depend on the device
     */
    private String conditionExpression(String conditionId)
    {
        Condition condition = conditionId.isEmpty() ? null : conditionMgr.getCondition(conditionId);
        if (condition == null)
        {
            return "";
        }
        Map<String, LogicalOperator> expressions = new LinkedHashMap<>();
        for (Test test : condition.getRequireList())
        {
            // The map drops duplicate test expressions, and combine drops the empty ones.
            expressions.put(testExpression(test, false), LogicalOperator.AND);
        }
        Map<String, LogicalOperator> acceptExpressions = new LinkedHashMap<>();
        for (Test test : condition.getAcceptList())
        {
            acceptExpressions.put(testExpression(test, false), LogicalOperator.OR);
        }
        // An accept test that does not depend on the device makes the accept tests true for any device
        if (!acceptExpressions.containsKey(""))
        {
            // With no accept tests, combine gives "", and the outer combine drops that entry.
            expressions.put(combine(acceptExpressions), LogicalOperator.AND);
        }
        for (Test test : condition.getDenyList())
        {
            // A deny test left to the plug-in gives "" and so denies nothing here.
            expressions.put(testExpression(test, true), LogicalOperator.NOT);
        }
        return combine(expressions);
    }

    /**
     * The device expression of a pdsc test: the semaphores of its device attributes and the expression of the
     * condition it refers to.
     *
     * @param test the pdsc test
     * @param deny true for a deny test, which is left to the plug-in when it has other attributes or refers to a
     *            condition with other tests
     * @return the expression, "" when the test does not depend on the device
     */
    private String testExpression(Test test, boolean deny)
    {
        Map<String, LogicalOperator> expressions = new LinkedHashMap<>();
        for (String attribute : test.getAttributeList())
        {
            String value = test.getValue(attribute);
            switch (attribute)
            {
                case CONDITION_ATTRIBUTE:
                    Condition condition = conditionMgr.getCondition(value);
                    // A deny test on a condition with any test that has no device expression is
                    // dropped whole, since "not" of its device part alone would reject devices the
                    // pdsc condition does not deny.
                    if (deny && condition != null && Stream.of(condition.getRequireList(), condition.getAcceptList(),
                            condition.getDenyList()).flatMap(List::stream)
                            .anyMatch(other -> testExpression(other, true).isEmpty()))
                    {
                        return "";
                    }
                    expressions.put(conditionExpression(value), LogicalOperator.AND);
                    break;
                case "Dcore":
                case "Dfamily":
                case "DsubFamily":
                case "Dname":
                    expressions.put(semaphoreName(attribute, value), LogicalOperator.AND);
                    break;
                case "Dendian":
                    // e.g. "Little-endian" gives two parts, "Little" and "endian".
                    expressions.put(semaphoreName(attribute, value.split("-")), LogicalOperator.AND);
                    break;
                case "Dvendor":
                    expressions.put(semaphoreName(attribute, value.split(":")), LogicalOperator.AND);
                    break;
                case "Dfpu":
                    // The semaphore is always "SIiDfpuIiFPU". "NO_FPU" or "0" require it to be
                    // unset, and any other value requires it to be set.
                    expressions.put(semaphoreName(attribute, "FPU"),
                            NO_FPU_VALUES.contains(value) ? LogicalOperator.NOT : LogicalOperator.AND);
                    break;
                default:
                    // Any other attribute, such as Cclass or Tcompiler, is ignored for accept and
                    // require tests, so only their device attributes count. It drops a deny test
                    // whole.
                    if (deny)
                    {
                        return "";
                    }
                    break;
            }
        }
        return combine(expressions);
    }

    /**
     * Combines expressions with the IP mode condition operators; the empty ones are left out and a single one is
     * kept as it is.
     *
     * @param expressions the expressions, each with the operator that joins it to the ones before (AND, OR or NOT)
     * @return the combined expression, "" when there is none
     */
    private static String combine(Map<String, LogicalOperator> expressions)
    {
        // Changes the caller's map.
        expressions.remove("");
        // A single operand is returned bare, without parentheses. A single NOT still goes through
        // IpModeCondition so it keeps its prefix.
        if (expressions.size() == 1 && !expressions.containsValue(LogicalOperator.NOT))
        {
            return expressions.keySet().iterator().next();
        }
        IpModeCondition condition = new IpModeCondition("", "");
        expressions.forEach(condition::addLogicalExpression);
        condition.closeLogicalLevel();
        return condition.getExpression();
    }

    /**
     * The name of the system semaphore that the plug-in sets for a device attribute, e.g. Dcore "Cortex-M4" gives
     * "SIiDcoreIiCortexZz002DM4"; only the core is normalized, as ThirdPartyMcuManager.setSemaphores does.
     *
     * @param attribute the pdsc device attribute
     * @param values the parts of its value
     * @return the semaphore name
     */
    private static String semaphoreName(String attribute, String... values)
    {
        StringBuilder semaphoreName = new StringBuilder(SEMAPHORE_PREFIX).append(attribute);
        for (String value : values)
        {
            semaphoreName.append(SEMAPHORE_SEPARATOR)
                    .append(attribute.equals("Dcore") ? normalizePdscString(value) : value);
        }
        return semaphoreName.toString();
    }

    /**
     * Copies a file of the pack to a target file.
     *
     * @param packFile the file of the pack
     * @param targetFileName the target file
     */
    private static void copy(File packFile, String targetFileName)
    {
        try
        {
            FileUtils.copyFile(packFile, new File(targetFileName));
        }
        catch (IOException e)
        {
            LOGGER.error("Cannot copy " + packFile + " to " + targetFileName + ": " + e.getMessage());
        }
    }
    /**
     * Prefix of an encoded character in a normalized string
     */
    private static final String ENCODED_CHARACTER_PREFIX = "Zz";

    /**
     * An encoded character: the prefix and the four hexadecimal digits of the character
     */
    private static final Pattern ENCODED_CHARACTER = Pattern.compile(ENCODED_CHARACTER_PREFIX + "([0-9A-F]{4})");

    /**
     * Turns a pdsc string into a name made of letters and digits only (mode, parameter or semaphore name):
     * every other character is encoded.
     *
     * @param pdscString the pdsc string
     * @return the normalized string
     */
    public static String normalizePdscString(String pdscString)
    {
        StringBuilder normalized = new StringBuilder();
        for (char character : pdscString.toCharArray())
        {
            // The bound 128 keeps ASCII letters and digits only. Character.isLetterOrDigit alone
            // would also keep letters such as "é".
            if (character < 128 && Character.isLetterOrDigit(character))
            {
                normalized.append(character);
            }
            else
            {
                // Works on UTF-16 units, so four hex digits always suffice. A character above
                // U+FFFF gives two encoded surrogates, and a space gives "Zz0020".
                normalized.append(ENCODED_CHARACTER_PREFIX).append(String.format("%04X", (int) character));
            }
        }
        return normalized.toString();
    }

    /**
     * Gives back the pdsc string of a normalized string.
     *
     * @param normalizedString the normalized string
     * @return the pdsc string
     */
    public static String unnormalizePdscString(String normalizedString)
    {
        Matcher matcher = ENCODED_CHARACTER.matcher(normalizedString);
        StringBuilder pdscString = new StringBuilder();
        while (matcher.find())
        {
            // quoteReplacement keeps a decoded "$" or "\" (from "Zz0024" or "Zz005C") from being
            // read as a group reference or an escape.
            matcher.appendReplacement(pdscString,
                    Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(pdscString);
        return pdscString.toString();
    }

    /**
     * Name of the RefMode and RefConfig of a component: its class and its bundle, or its group when it has no
     * bundle.
     *
     * @param component the pdsc component
     * @return the normalized name
     */
    public static String generateRefConfigName(Component component)
    {
        String bundle = component.getCBundle();
        // e.g. Cclass "Device", Cgroup "HAL" and no bundle give "DeviceJjHAL". The separator is
        // made of letters so it survives normalization.
        return normalizePdscString(component.getCClass() + "Jj" + (bundle.isEmpty() ? component.getCGroup() : bundle));
    }

    /**
     * Name of the RefParameter of a component: its bundle, class, group and sub-group.
     *
     * @param component the pdsc component
     * @return the normalized name
     */
    private static String generateParameterName(Component component)
    {
        String bundle = component.getCBundle();
        String sub = component.getCSub();
        // e.g. bundle "B", class "Device", group "HAL", sub "GPIO" give "BCcDeviceJjHALJjGPIO".
        return normalizePdscString((bundle.isEmpty() ? "" : bundle + "Cc") + component.getCClass() + "Jj"
                + component.getCGroup() + (sub.isEmpty() ? "" : "Jj" + sub));
    }

    /**
     * Name of the RefMode and RefConfig of a bundle: its class and its name.
     *
     * @param bundle the pdsc bundle
     * @return the normalized name
     */
    public static String generateRefConfigName(Bundle bundle)
    {
        // This name must match generateRefConfigName(Component) for the components of the bundle,
        // so that they land in this bundle's mode.
        return normalizePdscString(bundle.getCClass() + "Jj" + bundle.getCBundle());
    }
}
