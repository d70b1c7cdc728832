/*
 * Integration tests for the mode and config XML layer. An Engine opens a pack folder copied into a
 * temp directory and generates the modes and configs files. These are checked against their
 * schemas and read back through IPModeFileManage, IPConfigFileManage and plain DOM, and then
 * edited and saved through the engine. Other tests use ImpXmlManager templates and ref parameters,
 * round-trip a Mode through DOM, and check equality and copy rules of the logical-operator and
 * parameter classes. A last test follows doxygen structures that point at each other through
 * ArgumentLl. The "pack" and "brokenpack" resources are only read; every test that writes works in
 * the JUnit temp directory.
 */
package com.st.ipmodeconfigmanager.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.pdscmanager.xml.common.LibraryFile;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.ipmodeconfigmanager.engine.ConditionMgr;
import com.st.ipmodeconfigmanager.engine.Engine;
import com.st.ipmodeconfigmanager.engine.TaxonomyMgr;
import com.st.ipmodeconfigmanager.xmlManager.ImpXmlManager;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.Argument;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.ArgumentLl;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.IPConfigFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfig;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfigFile;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.IPModeFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Mode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.ModeLogicOperator;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.PossibleValue;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.SignalLogicalOp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class MxPackagesTest
{
    /**
     * Expected condition expression in the generated modes file. It is compared as an opaque
     * string, alone and also nested inside a larger and/not expression.
     */
    private static final String M4_OR_M7 = "(((SIiDcoreIiCortexZz002DM4)) or (SIiDcoreIiCortexZz002DM7))";

    /**
     * JUnit gives each test method a fresh directory and deletes it afterwards.
     */
    @TempDir
    Path tempDir;

    private File resource(String name) throws Exception
    {
        // The resource URI is turned into a Path, which only works when the resources sit on the
        // file system rather than inside a jar.
        return Paths.get(getClass().getResource(name).toURI()).toFile();
    }

    private static List<String> values(RefParameter refParameter)
    {
        // The values are kept in declared order, so the assertions check their order as well as
        // their content.
        return refParameter.getPossibleValues().stream().map(PossibleValue::getValue).collect(Collectors.toList());
    }

    @Test
    void engineGeneratesTheFilesOfAPackFolder() throws Exception
    {
        // Generation writes into the folder it opens, so it works on a copy and the resource stays
        // unchanged.
        FileUtils.copyDirectory(resource("pack"), tempDir.toFile());
        Engine engine = new Engine(new ImpXmlManager(null, null, null));
        assertTrue(engine.openProject(tempDir.toString()));

        // The output goes into a CubeMX subfolder, as files named after the pack's vendor, name
        // and version with _Modes.xml and _Configs.xml suffixes.
        engine.generateModeConfigFiles(tempDir.toString());

        String modesFile = tempDir.resolve("CubeMX/Acme.Demo.1.0.0_Modes.xml").toString();
        String configsFile = tempDir.resolve("CubeMX/Acme.Demo.1.0.0_Configs.xml").toString();
        // Both files must validate before they are parsed, so a schema break shows up here first.
        assertTrue(new ModeSchemaChecker().checkSchema(modesFile));
        assertTrue(new ConfigSchemaChecker().checkSchema(configsFile));

        IPModeFileManage modes = new IPModeFileManage(modesFile);
        assertTrue(modes.readFile());
        // The same ordered list is checked against the engine and, further down, against the
        // RefConfig order of the configs file, so modes and configs stay paired one to one.
        List<String> modeNames = List.of("SensorsJjDriver", "UtilityJjLog", "NetworkJjNetZz0020Stack");
        assertEquals(modeNames, engine.getModesNames());
        assertEquals(List.of("NetZz0020StackCcNetworkJjCore", "NetZz0020StackCcNetworkJjSocketJjTCP"),
                modes.getRefMode("NetworkJjNetZz0020Stack").getParameters().stream().map(p -> p.getName())
                        .collect(Collectors.toList()));
        // The first config of a mode carries the mode's own name.
        assertEquals("SensorsJjDriver", modes.getRefMode("SensorsJjDriver").getConfigForMode(0).getName());

        RefParameter driver = modes.getRefParameter("SensorsJjDriver");
        // The driver parameter lists its choices followed by "disable", which is also its default.
        // The boolean parameters list true then false and default to false.
        assertEquals(List.of("SPI", "I2CZz002DBus", "disable"), values(driver));
        assertEquals("disable", driver.getDefaultValue());
        RefParameter tcp = modes.getRefParameter("NetZz0020StackCcNetworkJjSocketJjTCP");
        assertEquals(List.of("true", "false"), values(tcp));
        assertEquals("false", tcp.getDefaultValue());
        assertEquals(List.of("true", "false"), values(modes.getRefParameter("UtilityJjLog")));
        RefMode net = modes.getRefMode("NetworkJjNetZz0020Stack");
        // device names as the MCU's semaphores; a deny of a condition with component tests is left to the plug-in
        assertEquals("SIiDsubFamilyIiSTM32F407/417",
                net.getParameter("NetZz0020StackCcNetworkJjCore").getCondition(0).getExpression());
        // The TCP parameter ends up with an empty condition list.
        assertEquals(0, net.getParameter("NetZz0020StackCcNetworkJjSocketJjTCP").sizeOfConditionList());

        // IPModeFileManage does not read About and has no getter for the ModeLogicOperators
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(modesFile));
        assertEquals("Sensor drivers", document.getElementsByTagName("About").item(0).getTextContent());
        // The operator is built straight from the first matching DOM node, through its node
        // constructor.
        ModeLogicOperator operator = new ModeLogicOperator(document.getElementsByTagName("ModeLogicOperator").item(0));
        assertEquals(3, operator.getModeListSize());
        assertEquals("SensorsJjDriver", operator.getMode(0).getName());
        // The first mode carries the plain core expression, and the second wraps it in an "and"
        // with a negated endian test. The third has no condition at all, so getCondition gives
        // null rather than an empty condition.
        assertEquals(M4_OR_M7, operator.getMode(0).getCondition().getExpression());
        assertEquals("(((" + M4_OR_M7 + ")) and (not (SIiDendianIiBigIiendian)))",
                operator.getMode(1).getCondition().getExpression());
        assertNull(operator.getMode(2).getCondition());
        // The driver parameter's first condition carries the same expression as its mode.
        assertEquals(M4_OR_M7,
                modes.getRefMode("SensorsJjDriver").getParameter("SensorsJjDriver").getCondition(0).getExpression());

        IPConfigFileManage configs = new IPConfigFileManage();
        // The path is set before readFile, which reads from it.
        configs.setFilePathName(configsFile);
        assertTrue(configs.readFile());
        assertEquals(modeNames, configs.getRefConfigList().stream().map(RefConfig::getName).collect(Collectors.toList()));

        // The template is attached to the mode by name, and saveFile then adds a header File to
        // the template it names. save writes the configs file, which the string check reads back.
        engine.getXmlManager().addTemplate("SensorsJjDriver",
                new RefConfigFile("sensor_conf", "", "sensor_conf.h", "source", new ArrayList<>()));
        engine.saveFile("sensor_conf",
                new com.st.ipmodeconfigmanager.engine.File("sensor_cfg", "sensor_cfg.h", "header"));
        engine.save();
        assertTrue(Files.readString(tempDir.resolve("CubeMX/Acme.Demo.1.0.0_Configs.xml"))
                .contains("<File Category=\"header\" Name=\"sensor_cfg.h\"/>"));
        // a folder without a .pdsc, after a pack
        assertFalse(engine.openProject(tempDir.resolve("CubeMX").toString()));
    }

    @Test
    void engineMadeWithoutArgumentsReplacesSavedModesAndFiles() throws Exception
    {
        FileUtils.copyDirectory(resource("pack"), tempDir.toFile());
        Engine engine = new Engine();
        // An engine made without arguments is given its XML manager before it opens a project.
        engine.setXmlManager(new ImpXmlManager(null, null, null));
        List<String> events = new ArrayList<>();
        // Records the property name of every change event; opening a project must fire at least
        // one.
        engine.addPropertyChangeListener(event -> events.add(event.getPropertyName()));
        assertTrue(engine.openProject(tempDir.toString()));
        assertFalse(events.isEmpty());
        engine.generateModeConfigFiles(tempDir.toString());
        RefConfigFile template = new RefConfigFile("sensor_conf", "", "sensor_conf.h", "source", new ArrayList<>());
        template.setAdded(true);
        engine.getXmlManager().addTemplate("SensorsJjDriver", template);
        engine.getFactory().createFile();

        RefMode driver = new RefMode("SensorsJjDriver", "edited");
        // saveRefMode stores the given object itself: getRefMode returns that same instance, not a
        // copy.
        engine.saveRefMode("SensorsJjDriver", driver);
        assertSame(driver, engine.getRefMode("SensorsJjDriver"));
        com.st.ipmodeconfigmanager.engine.File file =
                new com.st.ipmodeconfigmanager.engine.File("sensor_cfg", "sensor_cfg.h", "header");
        engine.saveFile("sensor_conf", file);
        // After saveFile only the new file's name is listed, and getFile returns the same
        // instance.
        assertEquals(List.of("sensor_cfg"), engine.getFilesNames());
        assertSame(file, engine.getFile("sensor_cfg"));
    }

    @Test
    void aSchemaCheckerChecksOneFileAfterAnother() throws Exception
    {
        // One checker is reused on purpose: the second check of the same file must also pass, and
        // its error list becomes the failure message if it does not.
        ConfigSchemaChecker checker = new ConfigSchemaChecker();
        String configsFile = new File(resource("brokenpack"), "CubeMX/Acme.Broken.1.0.0_Configs.xml").getPath();
        assertTrue(checker.checkSchema(configsFile));
        assertTrue(checker.checkSchema(configsFile), checker.getErrorList().toString());
    }

    @Test
    void checksAndCopiesTheFilesOfThePack() throws Exception
    {
        Component cubeMx = new Component("CubeMX", "thirdparty", "4.0");
        // The component's file list names the pack's modes and configs files, both with category
        // "other".
        cubeMx.setFilesList(List.of(new LibraryFile("CubeMX/Acme.Broken.1.0.0_Modes.xml", "other"),
                new LibraryFile("CubeMX/Acme.Broken.1.0.0_Configs.xml", "other")));
        MxPackages mxPackages = new MxPackages("Acme", "Broken", "1.0.0", new ConditionMgr(), new TaxonomyMgr(), "Packs");
        String configsFile = tempDir.resolve("Acme.Broken.1.0.0_Configs.xml").toString();
        mxPackages.setIpConfigsFileName(configsFile);

        // The empty temp directory lacks the listed files, so the read returns false. The broken
        // pack has them and returns true, even though its modes file fails the schema.
        assertFalse(mxPackages.getIpModeConfigNamesFromPdsc(tempDir.toString(), cubeMx));
        assertTrue(mxPackages.getIpModeConfigNamesFromPdsc(resource("brokenpack").getPath(), cubeMx));
        assertFalse(mxPackages.getModeSchemaErrorList().isEmpty());
        assertTrue(mxPackages.getModeSchemaErrorList().get(0).contains("Unknown"));
        // Only the modes file breaks the schema; the configs error list stays empty.
        assertTrue(mxPackages.getConfigSchemaErrorList().isEmpty());

        // Conditions are generated before the configs, and the written configs file must then
        // match the pack's own file byte for byte.
        mxPackages.generateReferenceCondition();
        mxPackages.generateIpConfigs();
        assertTrue(FileUtils.contentEquals(new File(resource("brokenpack"), "CubeMX/Acme.Broken.1.0.0_Configs.xml"),
                new File(configsFile)));
    }

    @Test
    void templatesAndRefParametersOfThePackFiles() throws Exception
    {
        Path configsFile = tempDir.resolve("Acme.Demo.1.0.0_Configs.xml");
        // A minimal configs file: one RefConfig and one added template with no File child.
        Files.writeString(configsFile, "<IP Name=\"Acme.Demo\"><RefConfig Name=\"Driver\"/>"
                + "<RefConfigFile Name=\"conf\" Added=\"true\"/></IP>");
        IPConfigFileManage configs = new IPConfigFileManage();
        configs.setFilePathName(configsFile.toString());
        assertTrue(configs.readFile());
        // a template without a File element is saved
        assertTrue(configs.saveFile());
        // The written element puts its attributes in alphabetical order, Added before Name, unlike
        // the input.
        assertTrue(Files.readString(configsFile).contains("<RefConfigFile Added=\"true\" Name=\"conf\"/>"));

        IPModeFileManage modes = new IPModeFileManage();
        // A "Speed" ref parameter is put straight into the list, so the addRefParameter calls
        // below meet an existing entry.
        modes.getRefParameterList().add(new RefParameter("Speed", null, "integer", null));
        // The manager works on the modes and configs objects passed in, so the assertions read
        // those objects directly.
        ImpXmlManager xmlManager = new ImpXmlManager(modes, configs, null);
        RefConfigFile template = new RefConfigFile("conf", "", "conf.h", "header", new ArrayList<>());
        template.setAdded(true);
        // Afterwards the list holds only this object, so the "conf" template read from the file is
        // replaced rather than duplicated.
        xmlManager.addTemplate("Driver", template);
        assertEquals(List.of(template), configs.getRefConfigFileList());
        RefConfigFile modified = new RefConfigFile("driver_conf", "", "driver_conf.h", "header", new ArrayList<>());
        // modifyTemplate finds the template by its old name and puts the new one in its place,
        // returning true.
        assertTrue(xmlManager.modifyTemplate("conf", modified));
        assertEquals(List.of(modified), configs.getRefConfigFileList());

        // ref parameters without a comment replace each other
        xmlManager.addRefParameter(new RefParameter("Speed", null, "integer", null));
        xmlManager.addRefParameter(new RefParameter("Speed", null, "integer", null), "driver_conf");
        // Three adds of the same uncommented "Speed" still leave one entry: one put in directly,
        // one through the manager and one naming a template.
        assertEquals(1, modes.getRefParameterList().size());
    }

    @Test
    void modeElementsAreWrittenReadCopiedAndCompared() throws Exception
    {
        Mode mode = new Mode("Rx");
        mode.addSemaphore("S_RX");
        mode.addSignalLogicalOp("AND").addSignal("RX");
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // addNode only creates the element, so it is appended under an IP root; otherwise
        // getElementsByTagName on the document would not find it.
        document.appendChild(document.createElement("IP")).appendChild(mode.addNode(document));
        Mode read = new Mode(document.getElementsByTagName("Mode").item(0));
        assertEquals("S_RX", read.getSemaphore(0).getName());
        // The mode read back from DOM equals the one that was written, semaphores and signal
        // operators included.
        assertEquals(mode, read);

        ModeLogicOperator one = new ModeLogicOperator();
        one.addMode(mode);
        // Adding Tx to the copy leaves the original with one mode, and equals is false in both
        // directions, so the copy does not share the original's mode list.
        ModeLogicOperator two = new ModeLogicOperator(one);
        two.addMode(new Mode("Tx"));
        assertFalse(one.equals(two));
        assertFalse(two.equals(one));

        SignalLogicalOp rxTx = new SignalLogicalOp();
        rxTx.addSignal("RX");
        rxTx.addSignal("TX");
        SignalLogicalOp txRx = new SignalLogicalOp();
        txRx.addSignal("TX");
        txRx.addSignal("RX");
        // Signal order does not count: RX,TX equals TX,RX, and the hash codes agree, as equals
        // requires.
        assertEquals(rxTx, txRx);
        assertEquals(rxTx.hashCode(), txRx.hashCode());

        RefParameter refParameter = new RefParameter("Speed", "Speed", "integer", null);
        Parameter parameter = refParameter.createParameter();
        // Clearing the ref list of a copy leaves the original parameter's list intact, so the copy
        // constructor does not share that list.
        new Parameter(parameter).clearRefParameterList();
        assertEquals(List.of(refParameter), parameter.getRefParameterList());
    }

    @Test
    void llArgumentReadsStructuresThatReferenceEachOther() throws Exception
    {
        // LL_GPIO_A holds a pointer to a LL_GPIO_B, which holds a pointer to a LL_GPIO_A
        for (String[] struct : new String[][] { { "A", "B" }, { "B", "A" } })
        {
            // Each file is named after the refid that the other structure's member points to.
            Files.writeString(tempDir.resolve("structLL__GPIO__" + struct[0] + ".xml"),
                    "<doxygen><memberdef kind=\"variable\"><type><ref refid=\"structLL__GPIO__" + struct[1]
                            + "\" kindref=\"compound\">LL_GPIO_" + struct[1] + "</ref> *</type><name>next</name>"
                            + "</memberdef></doxygen>");
        }
        // Parsing starts at B, whose member points to A.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(tempDir.resolve("structLL__GPIO__B.xml").toFile());
        // The folder is passed with a trailing separator, and the refids are looked up under it.
        ArgumentLl argument = new ArgumentLl(document.getElementsByTagName("memberdef").item(0), "GPIO",
                tempDir + File.separator);

        // The top argument takes the referenced type A, and its member points back to B. B's
        // member points to A again, which gets no arguments, so the cycle stops instead of
        // repeating.
        assertEquals("struct", argument.getGenericType());
        assertEquals("LL_GPIO_A", argument.getTypeName());
        Argument next = argument.getArgument(0);
        assertEquals("LL_GPIO_B", next.getTypeName());
        assertEquals("LL_GPIO_A", next.getArgument(0).getTypeName());
        assertEquals(0, next.getArgument(0).sizeOfArgumentList());
    }
}
