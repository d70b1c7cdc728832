/*
 * Brings a third-party software IP of the MCU in line with a pack model: the constructor fetches
 * or creates the IP, then resets it and applies every selected component of the pack. For each
 * component its mode is shown or disabled and its RTE components are added or removed, while each
 * of its selected children goes through ThirdPartyRefParameterUpdater, which fills the variantMap
 * and variantList held here. Once all components are processed, the variant parameters are written
 * in one pass. Callers then check isSuccessful and either commit, which hands the pack description
 * to the IP, or rollback, which removes the IP from the MCU.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class in charge to update a ThirpartySw Ip Mode reading an pdsc
 */
public class ThirdPartySwIpModeUpdater {
	
	/**
	 * Raised when the IP or a mode the pack needs can't be found, or when the view is null; being
	 * non-static, it is created with an enclosing updater instance.
	 */
	public class ThirdPartySwIpModeUpdaterException extends Exception{

		public ThirdPartySwIpModeUpdaterException(String message) {
			super(message);
		}

	}

	private static final Logger LOGGER = LogManager.getLogger(ThirdPartySwIpModeUpdater.class);

	private final Mcu mcu;
	private final ThirdPartySw ip;
	private final ModelThirdPartyPack pack;
	private final PluginView updater;

	private Map<String, String> userFeedBack = new HashMap<>();

	private ThirdPartySwPackDescription cmpDescription;

	/**
	 * Filled by the ThirdPartyRefParameterUpdater created for each child component and read by
	 * verifyRefParametersPossibleValues, so its entries span every component of the pack.
	 */
	private final Map<String, String> variantMap = new HashMap<>();
	private final List<String> variantList = new ArrayList<>();
	private int acceptedComponentCount = 0;

	private boolean hasSelectedComponents = false;
	/**
	 * Cleared only when the IP rejects a variant parameter value; a rejected boolean parameter is
	 * logged inside ThirdPartyRefParameterUpdater and leaves this flag unchanged.
	 */
	private boolean success = true;

	public ThirdPartySwIpModeUpdater(Mcu mcu, ModelThirdPartyPack pack, boolean createIt, PluginView updater) throws ThirdPartySwIpModeUpdaterException {
		this.mcu = mcu;
		String packId = pack.getId();
		// With createIt the IP is added to the MCU first, so a failed update can be undone with
		// rollback.
		IP ipFound = createIt ? mcu.addThirdParty(packId) : mcu.getIP(packId);
		
		// instanceof is false for null, so a missing IP and an IP of another type raise the same
		// exception.
		if(!(ipFound instanceof ThirdPartySw))
			throw new ThirdPartySwIpModeUpdaterException("IP not found or not a thirdy party: "+packId);
		if(updater==null)
			throw new ThirdPartySwIpModeUpdaterException("Updater is null");
		
		this.ip = (ThirdPartySw) ipFound;

		this.pack = pack;
		this.updater = updater;
		initializeIp(packId);
	}


	public boolean isSuccessful()
	{
		return success;
	}

	public boolean foundSelectedComponents()
	{
		return hasSelectedComponents;
	}

	public boolean rollback() {
		return mcu.removeThirdParty(ip.getName());
	}

	public void commit()
	{
		ip.setCmpDescription(cmpDescription);
	}

	/**
	 * Parse all component in pdsc
	 * @param packId 
	 * @throws ThirdPartySwIpModeUpdaterException 
	 */
	private void initializeIp(String packId) throws ThirdPartySwIpModeUpdaterException
	{

		// The IP is reset before anything else, so state left from an earlier pack model doesn't
		// carry into this one.
		ip.clear();
		ip.setSupportedCores(pack.getSupportedCores());
		ip.updateContext();

		//Get Ip db path
		String ipDbPath = (String) updater.getSpecificTask(24, packId);
		// A trailing slash is ensured so that the database path is the root plus CubeMX/; for
		// example /packs/x gives root /packs/x/ and database /packs/x/CubeMX/.
		if(!ipDbPath.endsWith("/"))
			ipDbPath+="/";
		ip.setRootFolder(ipDbPath);
		ipDbPath+="CubeMX/";
		ip.setDbPath(ipDbPath);
		
	
		final List<ModelComponent> selectedComponentList = pack.getSelectedComponents();
		if (!selectedComponentList.isEmpty()) {
			// force a clean
			ip.clean();
			hasSelectedComponents = true;
		}
		ip.setDescription(pack.getPackDescription());
		ip.setLicense(pack.getLicense());
		ip.setPopulated(pack.isDownloaded());

		ip.clearPeripherals();
		ip.clearRteComponents();
		final List<String> allBundles = new ArrayList<>();

		// Bundle names of middleware components are collected once each, in first-seen order;
		// board, CMSIS and compiler classes are left out by isMwClass.
		for (final ModelComponent component : selectedComponentList) { 
			final String bundle = component.getBundle();
			if (!bundle.isEmpty() && isMwClass(component) &&!allBundles.contains(bundle)) {
				allBundles.add(bundle);
			}
		}

		ip.addMwName(allBundles);
		cmpDescription = new ThirdPartySwPackDescription(pack.getRepository());
		// Components run in list order, and an exception from one stops the loop, so the remaining
		// components are not processed.
		for (final ModelComponent component : selectedComponentList) {
			processComponent(component);
		}

		// Must run after every component, since only the complete variantMap shows which
		// parameters stay at "disable".
		verifyRefParametersPossibleValues();
	}

	private void verifyRefParametersPossibleValues() {
		// For each variant parameter the IP defines, the chosen variant is applied, or "disable"
		// when no selected component picked one.
		if (!variantList.isEmpty()) {
			for (String paramName : variantList) {
				final RefParameter refParam = ip.getRefParameter(paramName);
				if (refParam != null) {
					String value;
					if (variantMap.containsKey(paramName)) {
						value = variantMap.get(paramName);
					} else {
						value = "disable";
					}
					ip.initOriginalParameterValueMap(paramName, value);
					if (!ip.setParameterValueNoFire(paramName, value)) {
						success = false;
						LOGGER.error("Cannot set the parameter :" + paramName
								+ " value : " + value);
					}
				}
			}
		}
	}

	private void processComponent(ModelComponent component) throws ThirdPartySwIpModeUpdaterException
	{

		String cBundle = component.getBundle();
		String cClass;
		String modeName;
		if (!cBundle.isEmpty()) {

			cClass = component.getPdscClass();
			cClass = ThirdPartySw.normalizePdscString(cClass);

			// With a bundle the mode name is the normalized class, then Jj, then the raw bundle;
			// the whole name is normalized again below.
			modeName = cClass +"Jj"+cBundle;					
		} else {
			// Without a bundle the pack name stands in for the bundle in the vendor key, and the
			// mode name uses the normalized group instead of the bundle.
			cBundle = pack.getName();
			cClass = component.getPdscClass();
			String cGroup = component.getGroup();
			cClass = ThirdPartySw.normalizePdscString(cClass);
			cGroup = ThirdPartySw.normalizePdscString(cGroup);
			modeName = cClass + "Jj" + cGroup;
		}
		// The vendor key is the bundle or pack name, then Cc, then the normalized class; for
		// bundle B and class C this gives BCcC, assuming normalization leaves C unchanged.
		String key = cBundle + "Cc" + cClass;
		ip.addVendorClass(key, component.getVendor());
		modeName = ThirdPartySw.normalizePdscString(modeName);

		final Mode mode = ip.getMode(modeName);

		// Every component of the pack must map to a mode that already exists on the IP; otherwise
		// the whole update stops here.
		if(mode==null) 
			throw new ThirdPartySwIpModeUpdaterException("IP "+ip.getName()+" does not contain mode "+modeName);

		if (component.isSelected()) {
			selectModeAndUpdateDescription(mode, component,cBundle,cClass);
		} else {
			unselectMode(mode, component);
		}

		// Only the child's selected components are passed on, and a child that isn't accepted is
		// skipped.
		for (final ModelComponent childComponent : component.getSelectedComponents()) {
			final ThirdPartyRefParameterUpdater refParamUpdater = new ThirdPartyRefParameterUpdater(childComponent, 
					ip, variantMap, variantList);
			if (refParamUpdater.isAccepted()) {
				updateUserFeedbackWithRefParameter(childComponent, refParamUpdater);
			}
		}


		userFeedBack.put("size", Integer.toString(acceptedComponentCount));

		//Fill soft api doc
		final List<Api> apis = pack.getApis();

		// The entries are rebuilt from the pack's full API list on every processed component, so
		// the final contents don't depend on which component ran last.
		if (!apis.isEmpty()) {
			updateUserFeedbackWithApis(apis);			
		}


	}

	/**
	 * Keys are numbered across all APIs, not per API: two APIs with two files each give apiDoc0 to
	 * apiDoc3, apiComponent entries holding class:group under the same indices, and apiSize 4.
	 */
	private void updateUserFeedbackWithApis(List<Api> apis) {
		int fileNb = 0;
		for (Api api :apis) {
			String cClass = api.getCClass();
			String cGroup =	api.getGroup();
			List<String> filesPath = api.getFilesPathList();
			for (String filePath :filesPath) {
				String index = Integer.toString(fileNb);
				userFeedBack.put("apiDoc" + index, filePath);					
				userFeedBack.put("apiComponent" + index,
						cClass + ":" + cGroup);
				fileNb++;		
			}
		}
		userFeedBack.put("apiSize", Integer
				.toString(fileNb));						

	}

	private void updateUserFeedbackWithRefParameter(final ModelComponent childComponent,
			final ThirdPartyRefParameterUpdater refParamUpdater) {
	}

	private void selectModeAndUpdateDescription(Mode mode, ModelComponent component,
			String cBundle, String cClass) {
		final String userName = mode.getName();

		// For a father mode the submode with the same name is the one shown; if it is missing
		// neither is made visible, though the RTE components are still added.
		if (mode.isFatherMode()) {
			final Mode subMode = mode.getSubMode(userName);
			if (subMode != null) {
				subMode.setModeVisible(true);
				mode.setModeVisible(true);
			}
		} else {
			mode.setModeVisible(true);

		}
		ip.addRteComponents(userName, component.getRteComponents());
	}

	private void unselectMode(Mode mode, ModelComponent component) {
		final String userName = mode.getName();
		// RTE components are removed before the submode check, so they are already gone when a
		// missing submode raises IllegalArgumentException.
		ip.removeRteComponents(userName, component.getRteComponents());
		if (mode.isFatherMode()) {
			final Mode subMode = mode.getSubMode(userName);
			if (subMode != null) {
				subMode.disable();
				subMode.setModeVisible(false);
				mode.setModeVisible(false);
			} else {
				throw new IllegalArgumentException("The ThirdPartySw IP doesn't contains the submode : "+userName);
			}
		} else {
			mode.disable();
			mode.setModeVisible(false);
		}

	}

	/**
	 * Compares the exact class text, case included; any class not in the list, the empty string
	 * among them, counts as middleware.
	 */
	private static boolean isMwClass(final ModelComponent component) {
		boolean result = false;
		final String cClass = component.getPdscClass();
		if (!cClass.contentEquals("Board") && !cClass.contentEquals("Board Support") && !cClass.contentEquals("Board Extension") 
				&& !cClass.contentEquals("Extension Board") &&	!cClass.contentEquals("Board Component") && !cClass.contentEquals("Board Part")
				&& !cClass.contentEquals("CMSIS") && !cClass.contentEquals("CMSIS Driver") && !cClass.contentEquals("Compiler")) {

			result = true;
		}
		return result;
	}

}
