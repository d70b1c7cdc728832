package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Populates the given pdsc files one after another on a named worker thread.
 */
public class PopulateThirdPartyThread extends Thread {
	private static final Logger LOGGER = Logger.getLogger(PopulateThirdPartyThread.class.getName());

	private final Engine engine;
	private final List<String> packsToPopulate;

	public PopulateThirdPartyThread(Engine engine, List<String> packsToPopulate) {
		super("thirdparty-populate");
		this.engine = engine;
		// The list is copied, so later changes by the caller do not affect this run.
		this.packsToPopulate = new ArrayList<>(packsToPopulate);
	}

	@Override
	public void run() {
		LOGGER.debug("Starting populate Thread");
		List<String> packNames = new ArrayList<>();

		// With an empty list nothing runs, and the main status is left unchanged.
		if (!packsToPopulate.isEmpty()) {
			try {
				for (String pdscFileName : packsToPopulate) {
					populatePackAndRegisterIfSuccess(pdscFileName, packNames);
				}
				LOGGER.info("Ending populate Thread");
			} catch (Exception ex) {
				LOGGER.error("Unexpected exception PopulateThirdPartyThread Thread" + ex.getMessage());
			} finally {
				// The dependency update and the notification happen only when at least one pack
				// was created, even after an unexpected exception.
				engine.close();
				if (!packNames.isEmpty()) {
					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace("start engine  dependency update");
					}
					engine.updateDependency();
					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace("end engine  dependency update");
					}
					engine.close();
					engine.notifyPacksPopulatedByThread(packNames);
				}
				engine.setMainStatus(EngineConstants.ENGINE_STATE_NONE_CTE);
			}
		}
	}

	/**
	 * Failures are logged per file so that one bad pdsc does not stop the rest. A null result is
	 * not recorded.
	 */
	private void populatePackAndRegisterIfSuccess(String pdscFileName, List<String> installedPacks) {
		try {
			XmlPack createdPack = engine.doPopulateSwPack(pdscFileName);
			if (createdPack != null) {
				installedPacks.add(createdPack.getFullName());
			}
		} catch (SwPackException e) {
			String exMsg = e.getMessage();
			if (exMsg != null && !exMsg.isEmpty()) {
				LOGGER.error(exMsg);
			} else {
				LOGGER.warn("Error populating pack: " + pdscFileName);
			}
			if (LOGGER.isDebugEnabled()) {
				StringWriter stringWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(stringWriter));
				LOGGER.debug(stringWriter.toString());
			}
		} catch (PackLoader.PackLoaderException e) {
			LOGGER.warn("Error when creating pack: " + pdscFileName);
		}
	}
}
