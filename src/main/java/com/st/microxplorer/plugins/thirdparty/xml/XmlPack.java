/*
 * Models one software pack read from XML. A subclass constructs it from vendor, name and version,
 * and fillPackWithSubNodes then hands each child element to a helper that appends keywords,
 * supported devices, component groups or apis, or sets the description. addNode writes the pack
 * back as an element whose root tag comes from the subclass. The isVerified overloads decide
 * whether an MCU fits, either through a device-applicable restriction or by walking the
 * supported-device entries. Condition and dependency queries go to a solver, which starts as a
 * placeholder until setConditions replaces it.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.util.VersionDescriptor;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolver;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.DummyConditionSolver;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Abstract class to wrap a software pack.
 * A pack element is characterised by a unique name (see {@link #getFullName()}).
 *
 */
public abstract class XmlPack {

	/**
	 * Tells which required attribute was absent; getMandatoryValue carries it inside
	 * MissingMandatoryAttributeException.
	 */
	public enum MissingMandatoryAttribute {
		VENDOR, NAME, VERSION
	}

	public static class MissingMandatoryAttributeException extends Exception {

		public final MissingMandatoryAttribute attribute;

		public MissingMandatoryAttributeException(MissingMandatoryAttribute attribute) {
			this.attribute = attribute;
		}
	}

	public static class WrongNodeNameException extends Exception {
	}

	protected String name = "";
	/**
	 * Vendor, name and version joined by dots. For example, vendor "A", name "B" and version "1.0"
	 * give "A.B.1.0". nodeIsInPackList compares this value to identify a pack.
	 */
	protected final String fullName;
	/**
	 * Vendor and name without the version, so every version of the same pack shares this value.
	 */
	protected final String globalName;
	protected String version = "";
	/**
	 * Built from version on the first call to getVersionDescriptor and reused after that.
	 */
	protected VersionDescriptor versionDescriptor = null;
	protected String vendor = "";
	/**
	 * Raw status text that getStatus maps to an enum; addNode writes it unchanged as the Populate
	 * attribute.
	 */
	protected String populate = "PackNotDownloaded";
	protected String packDescription = "";
	protected String description = "";
	protected String license = "";
	/**
	 * Kept as text, not as a boolean, and it defaults to "false".
	 */
	protected String label = "false";

	protected List<String> keyWords = new ArrayList<>();

	protected List<Api> apis = new ArrayList<>();
	protected List<SupportedDevice> devices = new ArrayList<>();
	protected List<Components> components = new ArrayList<>();


	/**
	 * Placeholder until setConditions installs a real ConditionSolver; conditionsAreSet tells the
	 * two apart by type.
	 */
	protected ConditionSolverInterface solver = new DummyConditionSolver();
	/**
	 * Null until the first getAllComponents call, which fills it from the components present at
	 * that moment. A later addComponents call does not rebuild it.
	 */
	protected List<FilterComponent> allComponents;

	protected List<RequiredPack> requiredPacks = new ArrayList<>();
	protected List<RequiredLanguage> requiredLanguages = new ArrayList<>();
	protected List<RequiredCompiler> requiredCompilers = new ArrayList<>();

	/**
	 * Starts as the default restriction. When it applies to a device, it takes precedence over the
	 * supported-device entries in isVerified(Mcu).
	 */
	protected PackRestriction restriction;

	protected boolean compatible = true;

	protected XmlPack(String vendor, String name, String version) {
		this.name = name;
		this.version = version;
		this.vendor = vendor;
		this.fullName = createFullName(vendor, name,version);
		globalName = createGlobalName(vendor, name);
		restriction = PackRestriction.getDefault();
	}

	public String getVendor() {
		return vendor;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getGlobalName() {
		return globalName;
	}

	public String getVersion() {
		return version;
	}

	public VersionDescriptor getVersionDescriptor() {
		if (versionDescriptor == null)
			versionDescriptor = new VersionDescriptor(version);

		return versionDescriptor;
	}

	public List<String> getKeyWords() {
		return keyWords;
	}

	/**
	 * Appends to the existing list rather than replacing it, and unlike getAllKeyWords it keeps
	 * duplicates.
	 */
	public void setKeyWords(List<String> keyWords) {
		this.keyWords.addAll(keyWords);
	}

	public List<Api> getApis() { return apis; }

	public void setApis(List<Api> apiList) {
		this.apis.addAll(apiList);
	}

	public String getLabel() { return label; }

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Any unrecognised populate text falls back to NOT_DOWNLOADED, the same result as the initial
	 * "PackNotDownloaded".
	 */
	public SoftwarePackStatus getStatus() {
		SoftwarePackStatus status;
		switch (populate){
			case "PackDownloaded":
				status = SoftwarePackStatus.DOWNLOADED;
				break;
			case "PackMustBeDownloaded":
				status = SoftwarePackStatus.MUST_BE_DOWNLOADED;
				break;
			case "PackNotDownloaded":
				status = SoftwarePackStatus.NOT_DOWNLOADED;
				break;
			case "PackDownloadedWithIpMode":
				status = SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG;
				break;
			default:
				status = SoftwarePackStatus.NOT_DOWNLOADED;
		}
		return status;
	}

	public String getPopulate() {
		return populate;
	}

	public abstract void setStatus(SoftwarePackStatus status);

	public String getPackDescription() {
		return packDescription;
	}

	public void setPackDescription(String packDescription) {
		this.packDescription = packDescription;
	}

	public String getLicense() {return license;	}

	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * Each call builds a fresh solver, so matchings built on the previous solver are dropped.
	 */
	public void setConditions(List<Condition> conditionList){
		solver = new ConditionSolver(conditionList);
	}

	public boolean conditionsAreSet(){
		return solver instanceof ConditionSolver;
	}

	public abstract String getDeprecationDate();

	public abstract boolean isDeprecated();

	public abstract void setDeprecationDate(String deprecationDate);

	public abstract String getReplacement();

	public abstract boolean hasReplacement();

	public abstract void setReplacement(String replacement);

	public String getDescription() {
		return description;
	}

	public abstract boolean hasCompatibilityFile();

	public abstract void setCompatibilityFile(boolean compatibility);

	public abstract String getIpMode();

	public abstract String getIpConfig();

	public List<SupportedDevice> getSupportedDeviceList() {
		return devices;
	}

	public void addSupportedDevice(SupportedDevice supportedDevice) {
		this.devices.add(supportedDevice);
	}

	public List<Components> getComponentList() {
		return components;
	}

	/**
	 * Flattens the offered components of every Components group, in list order, into one cached
	 * list.
	 */
	public List<FilterComponent> getAllComponents(){
		if (allComponents == null){
			allComponents = new ArrayList<>();
			for(Components component : components){
				for(FilterComponent filter : component.getOfferComponents()){
					allComponents.add(filter);
				}
			}
		}

		return allComponents;
	}

	public void addComponents(Components reqComponent) {
		components.add(reqComponent);
	}

	/**
	 * Vendor, Name, Version and Populate are always written. License, keywords, apis and the
	 * description appear only when non-empty. Children are appended in a fixed order: keywords,
	 * apis, devices, components, description.
	 */
	public Element addNode(Document document) {
		Element nodeElement = createRootNode(document);
		nodeElement.setAttribute("Vendor", vendor);
		nodeElement.setAttribute("Name", name);
		nodeElement.setAttribute("Version", version);
		nodeElement.setAttribute("Populate", populate);
		if (!license.isEmpty())
			nodeElement.setAttribute("License", license);
		
		if(!keyWords.isEmpty()) {
			Element keyWordsEt = document.createElement("KeyWords");
			for (String s : keyWords) {
				Element clKeyWordElt = document.createElement("KeyWord");
				clKeyWordElt.setTextContent(s);
				keyWordsEt.appendChild(clKeyWordElt);
			}
			nodeElement.appendChild(keyWordsEt);
		}

		if (!apis.isEmpty()){
			Element apisElt = document.createElement("apis");
			for(Api api : apis) {
				Node node = api.createNode(document);
				apisElt.appendChild(node);
			}
			nodeElement.appendChild(apisElt);
		}

		for (SupportedDevice supportedDevice : devices) {
			Node subNode = supportedDevice.addNode(document);
			nodeElement.appendChild(subNode);
		}

		for (Components reqComponent : components) {
			Node subNode = reqComponent.addNode(document);
			nodeElement.appendChild(subNode);
		}

		if (!packDescription.isEmpty()) {
			Node subNode = document.createElement("PackDescription");
			subNode.setTextContent(packDescription);
			nodeElement.appendChild(subNode);
		}

		return nodeElement;
	}



	/**
	 * Walks the devices, resetting both counters for each one. A device without constraints stops
	 * the loop. A device whose checks deny every core also stops it, leaving whatever earlier
	 * devices set. Otherwise any accepted core sets the result to true and the walk continues, and
	 * nothing later resets it except an unconstrained device under the family test.
	 */
	public boolean isVerified(String mcuVendor, List<String> mcuCores, String mcuFamily, String mcuSubFamily,
			String mcuDname) {
		boolean bRet = false;
		int isDenyNumber = 0;
		boolean isAccept = false;

		for (SupportedDevice device : devices) {
			isDenyNumber = 0;
			isAccept = false;
			if (!device.hasConstraints()) {
				// Generic software device pack case VALID
				if(mcuFamily.contains("STM32MP1")){
					bRet = false;
				}else{
					bRet = true;
				}
				break;
			} else {
				// Counts denials across cores. For example, with cores [A, B] and only A denied,
				// the count is 1, not 2, so the accept check still runs.
				for (String mcuCore : mcuCores) {
					if (device.isDeny(mcuVendor, mcuCore, mcuFamily, mcuSubFamily, mcuDname)){
						isDenyNumber++;
					}
				}
				// With an empty core list both sides are 0, so the first constrained device ends
				// the walk.
				if (isDenyNumber == mcuCores.size()) {
					break;
				} else {
					for (String mcuCore : mcuCores) {
						if (device.isAccept(mcuVendor, mcuCore, mcuFamily, mcuSubFamily, mcuDname)) {
							isAccept = true;
							break;
						}
					}
					if (isAccept) {
						bRet = true;
					}

				}
			}
		}
		return bRet;
	}

	/**
	 * An applicable restriction decides alone. Otherwise a non-null MCU is checked against the
	 * supported devices, and a null MCU passes.
	 */
	public boolean isVerified(Mcu mcu) {
		boolean verified;
		if (restriction.isApplicableToDevice()){
			verified = restriction.matches(mcu);
		}
		else if (mcu != null) {
			String family = mcu.getFamily();
			List<String> cores = mcu.getCores();
			// Because && binds tighter than ||, this reads as: first family with more than one
			// core, or second family with getTrustZoneEnable() true. Either case is rejected
			// outright.
			if (family.contains("STM32H7") && cores.size() > 1 || family.contains("STM32L5") && mcu.getTrustZoneEnable() ){
				verified = false;
			}
			else if (family.contains("STM32MP1") || family.contains("STM32H7") || family.contains("STM32L5") ){
				// Vendor, subfamily and device name are passed empty, so only the cores and family
				// reach the device checks.
				verified = isVerified("", cores, family, "", "");
			}
			else {
				// Passes a fixed vendor string together with the MCU's own subfamily and name.
				verified = isVerified( "STMicroelectronics:13", cores, family, mcu.getMcuSubFamily(), mcu.getName());
			}
		}
		else{
			verified = true;
		}
		return verified ;
	}

	/**
	 * Every branch breaks, so the first device alone fixes the outcome. The result is true only if
	 * that device is unconstrained, or is not denied, is required and accepts the MCU.
	 */
	public boolean isVerified(String mcuVendor, String filterVendor, String mcuCore, String filterCore, String mcuFamily,
			String filterFamily, String mcuSubFamily, String filterSubFamily, String mcuDname, String filterDname) {

		boolean bRet = false;

		// Only the first supported device is evaluated
		for (SupportedDevice device : devices) {
			if (!device.hasConstraints()) {
				// Generic software device pack case VALID
				bRet = true;
				break;
			} else {
				if (device.isDeny(mcuVendor, filterVendor, mcuCore, filterCore, mcuFamily, filterFamily, mcuSubFamily,
						filterSubFamily, mcuDname, filterDname)) {
					// IS DENY
					break;
				} else if (device.isRequire(mcuVendor, filterVendor, mcuCore, filterCore, mcuFamily, filterFamily,
						mcuSubFamily, filterSubFamily, mcuDname, filterDname)) {
					// TO be Improve IS REQUIRE
					if (device.isAccept(mcuVendor, filterVendor, mcuCore, filterCore, mcuFamily, filterFamily,
							mcuSubFamily, filterSubFamily, mcuDname, filterDname)) {
						// is ok
						bRet = true;
						break;
					} else {
						// IS Not accept
						break;
					}
				} else {
					// IS Not require
					break;
				}
			}
		}
		return bRet;
	}

	public boolean isCompatible ()
	{
		return compatible;
	}

	protected abstract Element createRootNode(Document document);

	/**
	 * Acts only on a KeyWords node. It reads each KeyWord child's text and skips any word already
	 * held.
	 */
	protected void getAllKeyWords(Node node) {
		if (node.getNodeName().equals("KeyWords")) {
			NodeList subNodeList = node.getChildNodes();
			for (int count = 0; count < subNodeList.getLength(); count++) {
		        Node subNode = subNodeList.item(count);
				if (subNode.getNodeName().equals("KeyWord")) {
					String keyWord = subNode.getTextContent();
					if (!this.keyWords.contains(keyWord)){
						this.keyWords.add(keyWord);
					}
				}
			}
		}
	}

	/**
	 * Creates one SupportedDevice for each SupportedDevices element; any other node name does
	 * nothing.
	 */
	protected void getAllSupportedDevice(Node node) {
		if (node.getNodeName().equals("SupportedDevices")) {
			SupportedDevice supportedDevice = new SupportedDevice(node);
			this.devices.add(supportedDevice);
		}
	}

	/**
	 * Builds an Api from each direct "api" child of an apis element and ignores other children.
	 */
	protected void getAllApis(Node node){
		if (node.getNodeName().equals("apis")) {
			NodeList subNodeList = node.getChildNodes();
			for (int count = 0; count < subNodeList.getLength(); count++) {
		        Node subNode = subNodeList.item(count);
				if (subNode.getNodeName().equals("api")) {
					Api api = new Api(subNode);
					this.apis.add(api);
				}
			}
		}
	}

	/**
	 * Creates one Components group from the node, only when its name is Components.
	 */
	protected void getAllReqComponent(Node node) {
		if (node.getNodeName().equals("Components")) {
			Components reqComponent = new Components(node);
			this.components.add(reqComponent);
		}
	}

	public static String createFullName(String vendor, String name, String version) {
		return createGlobalName(vendor, name) + "." + version;
	}

	public static String createGlobalName (String vendor, String name){
		return vendor + "." + name;
	}

	/**
	 * Only the two pack element names are checked. If Vendor, Name or Version is missing, the
	 * exception is swallowed and the result is false. Otherwise packs are matched by full name.
	 */
	public static boolean nodeIsInPackList(List<XmlPack> packList, Node node) {
		boolean found = false;
		String nodeName = node.getNodeName();
		if (nodeName.equals("ThirdPartySoftwarePack")
				|| nodeName.equals("IntegratedSoftwarePack")) {
			NamedNodeMap nodeMap = node.getAttributes();
			try {
				String vendor = getMandatoryValue(nodeMap, "Vendor", MissingMandatoryAttribute.VENDOR);
				String name = getMandatoryValue(nodeMap, "Name", MissingMandatoryAttribute.NAME);
				String version = getMandatoryValue(nodeMap, "Version", MissingMandatoryAttribute.VERSION);
				String fullName = createFullName(vendor, name, version);
				for (XmlPack pack : packList){
					if (pack.fullName.equals(fullName)){
						found = true;
						break;
					}
				}
			}
			catch (MissingMandatoryAttributeException ignored){
			}
		}
		return found;
	}

	/**
	 * Returns the attribute's text when present, including an empty value, and the default only
	 * when the attribute is absent.
	 */
	protected static String getValueIfPresent(NamedNodeMap map, String name, String defaultValue) {
		Node node = map.getNamedItem(name);
		if (node != null) {
			return node.getNodeValue();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Unlike getValueIfPresent, an absent attribute throws, and the exception records which one
	 * was missing.
	 */
	static String getMandatoryValue(NamedNodeMap map, String name, MissingMandatoryAttribute type)
			throws MissingMandatoryAttributeException {
		Node node = map.getNamedItem(name);
		if (node != null) {
			return node.getNodeValue();
		} else {
			throw new MissingMandatoryAttributeException(type);
		}
	}

	/**
	 * Boolean.valueOf yields true only for "true", ignoring case. Any other present value gives
	 * false, not the default.
	 */
	protected static Boolean getValueIfPresent(NamedNodeMap map, String name, Boolean defaultValue){
		Node node = map.getNamedItem(name);
		if (node != null) {
			return Boolean.valueOf(node.getNodeValue());
		} else {
			return defaultValue;
		}
	}

	/**
	 * Dispatches direct children by node name. Unknown names, such as whitespace text nodes, are
	 * skipped. If PackDescription appears more than once, the last one wins.
	 */
	protected static void fillPackWithSubNodes(XmlPack pack, NodeList subNodes) {
		for (int count = 0; count < subNodes.getLength(); count++) {
	        Node subNode = subNodes.item(count);
	        switch (subNode.getNodeName()) {
	        case "KeyWords":
	        	pack.getAllKeyWords(subNode);
	            break;
	        case "SupportedDevices":
	        	pack.getAllSupportedDevice(subNode);
	            break;
	        case "Components":
				pack.getAllReqComponent(subNode);
	            break;
	        case "PackDescription":
	        	// Set directly from the text, bypassing setPackDescription.
	        	pack.packDescription = subNode.getTextContent();
	            break;
	        case "apis":
	        	pack.getAllApis(subNode);
	            break;
	        default:
	            break;
	        }
	    }
	}

	/**
	 * Delegates to the current solver; these matchings depend on which solver setConditions has
	 * installed.
	 */
	public void buildInternalMatchings(List<ModelComponent> modelComponents){
		solver.buildInternalMatchings(modelComponents);
	}

	/**
	 * Delegates in the same way as buildInternalMatchings, but for components supplied from
	 * outside the pack.
	 */
	public void buildExternalMatchings(List<ModelComponent> externalComponents){
		solver.buildExternalMatchings(externalComponents);
	}

	/**
	 * Looks up a condition by its identifier through the current solver.
	 */
	public EvaluatedCondition getCondition(String condition){
		return solver.getCondition(condition);
	}

	public DependencyStatus getDependencyStatus(String condition){
		return solver.getDependencyStatus(condition);
	}

	/**
	 * Passes the changed component and the caller's status map on to the solver.
	 */
	public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> status){
		solver.updateDependencyStatus(modifiedComponent, status);
	}

	public ConditionSolverInterface getSolver() {
		return solver;
	}

	/**
	 * Appends without checking for an existing entry for the same pack.
	 */
	public void addRequiredPack(String vendor, String name, String minimumVersion, String maximumVersion){
		requiredPacks.add(new RequiredPack(vendor, name, minimumVersion, maximumVersion));
	}

	public List<RequiredPack> getRequiredPacks(){
		return requiredPacks;
	}

	public void addRequiredLanguage(String name, String version){
		requiredLanguages.add(new RequiredLanguage(name, version));
	}

	public List<RequiredLanguage> getRequiredLanguages(){
		return requiredLanguages;
	}

	public void addRequiredCompiler(String name, String minimumVersion, String maximumVersion){
		requiredCompilers.add(new RequiredCompiler(name, minimumVersion, maximumVersion));
	}

	public List<RequiredCompiler> getRequiredCompilers(){
		return requiredCompilers;
	}

	/**
	 * Replaces the default restriction, so isVerified(Mcu) may use it instead of the device
	 * entries.
	 */
	public void setPackRestriction(String vendor, String device, String core, String compiler){
		restriction = new PackRestriction(vendor, device, core, compiler);
	}

	/**
	 * Clears only the solver's matchings; the cached allComponents list and the parsed data stay
	 * as they are.
	 */
	public void clean(){
		solver.cleanMatchings();
	}

}
