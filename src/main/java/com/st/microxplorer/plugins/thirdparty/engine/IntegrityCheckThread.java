/*
 * Runs a background pass that checks installed and integrated software packs against what the
 * Updater plugin reports, and feeds the results into the engine. run waits for the Updater plugin,
 * then holds ThirdParty.threadLock while runProcess asks the updater for pack lists and reads
 * integrated pack names from the database folder. The engine checks both sets, and any failures
 * reach it as a property change event. Labels, denied packs and the pack descriptor paths found on
 * disk are then handed to the engine, which is closed when the pass ends.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class IntegrityCheckThread extends Thread {
	private static final Logger LOGGER = Logger.getLogger(IntegrityCheckThread.class.getName());
	/**
	 * Each updater query is tried at most 15 times with a 3-second pause, so a busy updater can
	 * hold up a step for about 45 seconds.
	 */
	private static final int MAX_RETRY_COUNT=15;
	private static final int SLEEP_INTERVAL=1000*3;
	
	private Engine engine = null;
	private PluginView updaterPlugin = null;


	
	/**
	 * Carries failure notifications to the engine, its only listener.
	 */
	private PropertyChangeSupport parentSignal;

	/**
	 * constructor of the class
	 * @param engine engine notified when the integrity check fails
	 */
	public IntegrityCheckThread(Engine engine)  {
		super("thirdparty-integrity-check");

		this.engine=engine;
		parentSignal = new PropertyChangeSupport(this);
		// Registering the engine requires Engine to be a PropertyChangeListener; it receives the
		// ENGINE_END_CHECK_INTEGRITY_THREAD_CTE event fired from runProcess.
		parentSignal.addPropertyChangeListener(engine);
	}

	/**
	 * thread to check the integrity of the packs
	 */
	@Override
	public void run() {
		LOGGER.debug("Start integrity checks thread");
		
		// When there is no engine or no Updater plugin is found, nothing runs and the engine is
		// not closed; getUpdaterPlugin can block for about 45 seconds before it answers.
		if (engine!=null && this.getUpdaterPlugin()) {
			LOGGER.warn("waiting for thirdparty lock release [integrity check]");
			// Holding the shared lock keeps this pass from overlapping other work that
			// synchronizes on the same lock.
			synchronized (ThirdParty.threadLock) {
				LOGGER.info("entering critical section [integrity check]");
				try {
					runProcess();
				} catch (Exception ex) {
					LOGGER.error("Unexpected exception IntegrityCheckThread Thread:");
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					ex.printStackTrace(printWriter);
					LOGGER.error(stringWriter.toString());
				} finally {
					LOGGER.debug("Engine close");
					engine.close();
					LOGGER.debug("Engine closed");
				}
				LOGGER.info("exiting critical section [integrity check]");
			}
		}

		LOGGER.info("End integrity checks thread");
	}

	private void runProcess() throws Exception {
		
		// Get updater name list
		List<String> installedTpList=this.getUpdaterThirdPartyList(false);
		LOGGER.debug("Found installed thirdParties "+installedTpList.size());
		List<String> knownTpList=this.getUpdaterThirdPartyList(true);
		LOGGER.debug("Found known thirdParties "+knownTpList.size());
		
		// Get integrated packs
		List<String> integratedPacksFoundInMcuDb = this.getIntegratedPacksFromMcuDb();
		LOGGER.debug("Found integrated packs "+integratedPacksFoundInMcuDb.size());
		
		// Call engine tp integrity check
        final List<Object> checkFailedList=engine.checkThirdPartyPacksIntegrity(installedTpList, knownTpList);
		LOGGER.debug("Checked third party packs");
		// Integrated-pack failures are appended to the list the engine returned, so that list must
		// accept additions.
		checkFailedList.addAll(engine.checkIntegratedPacksIntegrity(integratedPacksFoundInMcuDb));
		LOGGER.debug("Checked integrity packs");
		
        if(!checkFailedList.isEmpty()) {
			LOGGER.debug("Handling failures [fire]");
        	// The old value "true" never equals the list, so PropertyChangeSupport always delivers
        	// this event to the engine.
        	parentSignal.firePropertyChange(EngineConstants.ENGINE_END_CHECK_INTEGRITY_THREAD_CTE, "true",checkFailedList);
			LOGGER.debug("Handling failures [done]");
        }
        
		List<String> dbTpList= engine.getAllSoftwarePacks();
		LOGGER.debug("Get pack list from engine");
		// Labels and denied packs are requested only when the engine holds packs; if the updater
		// fails, both helpers return empty results instead of throwing.
		if(!dbTpList.isEmpty()) {
			// Get labels
			final Map<String,String> labeledTpMap=this.getUpdaterThirdPartyLabelMap(dbTpList);
			LOGGER.debug("Retrieved labels");
			engine.setLabel(labeledTpMap);
			LOGGER.debug("Applied labels");
			
			// Get denied
			List<String> deniedTpList=this.getUpdaterThirdPartyDeniedList(dbTpList);
			LOGGER.debug("Retrieved denied packs");
			if(!deniedTpList.isEmpty()) {
				LOGGER.debug("Found denied thirdParties "+deniedTpList.size());
				engine.processDenied(deniedTpList);
				LOGGER.debug("Processed denied packs");
			}
		}
		// Runs whether or not failures or packs were found; the list holds only descriptor files
		// that exist on disk.
		engine.setPackInfo(this.getPackFullPaths(engine.getPacks()));
	}
	
	/**
	 * Builds each pack's absolute descriptor path. Third-party packs use the updater's folder plus
	 * global name and ".pdsc", and integrated packs use database/mcu/packs plus full name and
	 * ".vpdsc". Packs whose file is missing are dropped, so the result can be shorter than
	 * allPacks.
	 */
	private List<String> getPackFullPaths(List<XmlPack> allPacks) {
		List<String> packFullPaths=new ArrayList<>();
		String dbPath= MxSystem.getDataBasePath();
		File integratedPackFolder=Paths.get(dbPath, "mcu", "packs").toFile();
		for(XmlPack pack : allPacks) {
			File pdscFile;
			if(pack instanceof XmlThirdPartyPack) {
				// updater task 24: folder of the installed pack
				pdscFile=new File((String) updaterPlugin.getSpecificTask(24, pack.getFullName()),pack.getGlobalName()+".pdsc");
			} else {
				pdscFile=new File(integratedPackFolder,pack.getFullName()+".vpdsc");
			}
			if(pdscFile.isFile()) {
				packFullPaths.add(pdscFile.getAbsolutePath());
			}
		}
		return packFullPaths;
	}

	/**
	 * Lists integrated pack names by removing the 6-character ".vpdsc" suffix from files in
	 * database/mcu/packs, so "Pack.1.0.vpdsc" becomes "Pack.1.0"; if the folder is missing, the
	 * list is empty.
	 */
	private List<String> getIntegratedPacksFromMcuDb() {
		List<String> retList=new ArrayList<>();
		String dbPath= MxSystem.getDataBasePath();
		File integratedPackFolder=Paths.get(dbPath, "mcu", "packs").toFile();
		if(integratedPackFolder.isDirectory()) {
			String[] vpdscList= integratedPackFolder.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".vpdsc");
				}
			});
			int extensionLength=".vpdsc".length();
			for(String vpdsc:vpdscList) {
				retList.add(vpdsc.substring(0, vpdsc.length()-extensionLength));
			}
		}
		return retList;
	}

	/**
	 * Retrieve the list of package which have to be excluded from generation
	 * @param packList is the list of package to be retrieved. 
	 * @return list of denied package
	 */
	@SuppressWarnings("unchecked")
	private List<String> getUpdaterThirdPartyDeniedList(final List<String> packList) {
		List<String> retList=new ArrayList<>();
		int retryCount=0;

		LOGGER.debug("get getUpdaterThirdPartyDeniedList from updater");
		if(packList!=null) {
			// Each branch except "busy" ends the loop by setting retryCount to MAX_RETRY_COUNT
			// before the increment. A busy reply sleeps and retries up to 15 times, and an
			// interrupt stops the retries.
			while(retryCount<MAX_RETRY_COUNT) {
				// updater task 26: denied pack list
				Object obj = updaterPlugin.getSpecificTask(26, packList);
				if (obj instanceof Integer){
					// 2: updater busy
					if(((Integer)obj)==2) {
						LOGGER.debug("Updater is busy wait a while... "+retryCount);
						try {
							Thread.sleep(SLEEP_INTERVAL);
						} catch (InterruptedException ex) {
							retryCount=MAX_RETRY_COUNT;
						} 
					} else {
						LOGGER.error("Cannot obtain thirdParties list "+((Integer)obj));
						retryCount=MAX_RETRY_COUNT;
					}	
				} else {
					retList=(List<String>)obj;
					retryCount=MAX_RETRY_COUNT;
				}
				retryCount++;
			}
		} 
		return retList;
	}

	/**
	 * Retrieve the labels of the given packages
	 * @param packList is the list of package to be retrieved. 
	 * @return map of pack labels
	 */
	@SuppressWarnings("unchecked")
	private Map<String,String> getUpdaterThirdPartyLabelMap(final List<String> packList) {
		Map<String,String> retMap=new HashMap<>();
		int retryCount=0;

		LOGGER.debug("get getUpdaterThirdPartyLabelMap from updater ");
		if(packList!=null) {
			// Uses the same retry scheme as the denied-list query; on any failure the returned map
			// is empty.
			while(retryCount<MAX_RETRY_COUNT) {
				// updater task 27: pack label map
				Object obj = updaterPlugin.getSpecificTask(27, packList);
				if (obj instanceof Integer){
					// 2: updater busy
					if(((Integer)obj)==2) {
						LOGGER.debug("Updater is busy wait a while... "+retryCount);
						try {
							Thread.sleep(SLEEP_INTERVAL);
						} catch (InterruptedException ex) {
							retryCount=MAX_RETRY_COUNT;
						} 
					} else {
						LOGGER.error("Cannot obtain thirdParties list "+((Integer)obj));
						retryCount=MAX_RETRY_COUNT;
					}	
				} else {
					retMap=(Map<String,String>)obj;
					retryCount=MAX_RETRY_COUNT;
				}
				retryCount++;
			}
		} 
		return retMap;
	}

	/**
	 * Retrieve thridparty package list
	 * @param known true for known packs, false for installed packs
	 * @throws Exception if the updater did not provide the list
	 */
	@SuppressWarnings("unchecked")
	private List<String> getUpdaterThirdPartyList(boolean known) throws Exception {
		List<String> retTPList=new ArrayList<>();
		int retryCount=0;
		boolean success=false;

		LOGGER.debug("get thirdparty list from updater "+known);
		// Only a non-Integer reply sets success, so an error code, an interrupt or 15 busy replies
		// all lead to the exception below.
		while(retryCount<MAX_RETRY_COUNT) {
			// updater task 22: thirdparty pack list
			Object obj = updaterPlugin.getSpecificTask(22, known);
			if (obj instanceof Integer){
				// 2: updater busy
				if(((Integer)obj)==2) {
					LOGGER.debug("Updater is busy wait a while... "+retryCount);
					try {
						Thread.sleep(SLEEP_INTERVAL);
					} catch (InterruptedException ex) {
						retryCount=MAX_RETRY_COUNT;;
					} 
				} else {
					LOGGER.error("Cannot obtain thirdParties list "+((Integer)obj));
					retryCount=MAX_RETRY_COUNT;
				}	
			} else {
				retTPList=(List<String>)obj;
				retryCount=MAX_RETRY_COUNT;
				success=true;
			}
			retryCount++;
		}
		if(!success) {
			throw new Exception("Updater error");
		}
		return retTPList;
	}
	/**
	 * Retrieve the updater plugin to access its API
	 * @return true if the updater plugin was found
	 */
	private boolean getUpdaterPlugin() {
		int retryCount=0;

		// Polls the plugin registry until the Updater plugin exists and is initialized, trying up
		// to 15 times 3 seconds apart; an interrupt does not cut the wait short.
		while(retryCount<MAX_RETRY_COUNT) {
			updaterPlugin=PluginManage.getPlugin("Updater");
			if((updaterPlugin==null) || (!updaterPlugin.isInitialized())) {
				LOGGER.debug("Updater plugin not ready yet waiting... "+retryCount);
				try {
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
				}
			}else {
				retryCount=MAX_RETRY_COUNT;
			}
			retryCount++;
		}
		// The result only tells whether a plugin was found, so an Updater still uninitialized
		// after the last retry also returns true.
		return (updaterPlugin!=null);
	}

}
