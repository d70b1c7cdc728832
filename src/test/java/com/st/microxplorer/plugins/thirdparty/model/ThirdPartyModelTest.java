package com.st.microxplorer.plugins.thirdparty.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThirdPartyModelTest {

	private static final String SENSOR_LIB_1 = "AcmeCorp.SensorLib.1.0.0";

	@TempDir
	File folder;

	@Test
	void unselectingTheLastComponentOfAFavouritePackTakesItOutOfTheFavouritesShownAndSaved() throws Exception {
		FileUtils.copyDirectory(new File("stubs/sample/repository"), new File(folder, "repository"));
		ThirdParty thirdParty = STM32CubeMX.start(new File(folder, "repository").getPath(), "stubs/sample/available",
				new File(folder, "work"), new String[] {"STM32F407VGTx", "STM32F4", "STM32F407/417", "ARM Cortex-M4"});
		ThirdPartyModel model = new ThirdPartyModel(PackPreferences.getInstance(), thirdParty.getEngine());
		thirdParty.setModel(model);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);

		ModelPack pack = model.getPacks(SENSOR_LIB_1);
		model.updatePackPreference(SENSOR_LIB_1, true);
		long core = pack.getComponent("SensorsJjCore").getId();
		model.changeComponentState(core, true);
		model.changeComponentState(core, false);

		assertFalse(PackPreferences.getInstance().hasPack(SENSOR_LIB_1));
		assertFalse(pack.isInPreferences());
		assertTrue(pack.getSelectedComponents().isEmpty());
	}
}
