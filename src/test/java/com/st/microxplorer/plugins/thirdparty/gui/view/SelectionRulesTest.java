package com.st.microxplorer.plugins.thirdparty.gui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the selector rests on: dependency status, deny between components, revert of
 * the toggles on Cancel.
 */
class SelectionRulesTest {

	@TempDir
	static File folder;

	private static FilterController controller;

	@BeforeAll
	static void startHost() throws Exception {
		File repository = new File(folder, "repository");
		FileUtils.copyDirectory(new File("stubs/sample/repository"), repository);
		ThirdParty thirdParty = STM32CubeMX.start(repository.getPath(), "stubs/sample/available",
				new File(folder, "work"), new String[] {"STM32F407VGTx", "STM32F4", "STM32F407/417", "ARM Cortex-M4"});
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemStartNewProject", null, null);
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemMcuLoadStep1", null, null);
		Field model = ThirdParty.class.getDeclaredField("model");
		model.setAccessible(true);
		((AbstractModel) model.get(thirdParty)).refresh(AbstractModel.ModelRefreshType.REBUILD_AND_UPDATE); // as the selector opens
		controller = new FilterController((AbstractModel) model.get(thirdParty));
	}

	private static ComponentItem item(String pack, String group) {
		controller.queryModel();
		for (PackItem packItem : controller.getItemTree().getPacks()) {
			for (AbstractItem child : packItem.getChildren()) {
				for (ComponentItem component : (child instanceof BundleItem) ? ((BundleItem) child).getComponents()
						: List.of((ComponentItem) child)) {
					if (component.getPackFullName().equals(pack) && component.getGroup().equals(group)) {
						return component;
					}
				}
			}
		}
		throw new AssertionError("no component " + pack + " " + group);
	}

	@Test
	void dependenciesAndDeniesFollowTheSelectionAndCancelRevertsThem() {
		controller.changeComponentState(item("AcmeCorp.SensorLib.1.0.0", "Driver").getVariants().get(1).getId(), true);
		assertEquals(DependencyStatus.OK_WITH_INTERNAL, item("AcmeCorp.SensorLib.1.0.0", "Driver").getDependencyStatus());
		controller.changeComponentState(item("AcmeCorp.SensorLib.1.0.0", "Core").getId(), true);
		assertEquals(DependencyStatus.OK, item("AcmeCorp.SensorLib.1.0.0", "Driver").getDependencyStatus());

		assertTrue(item("Beta.Utils.2.0.0", "Trace").isEnabled());
		controller.changeComponentState(item("Beta.Utils.2.0.0", "Logger").getId(), true);
		assertFalse(item("Beta.Utils.2.0.0", "Trace").isEnabled());

		controller.cancelSelection();
		assertFalse(item("AcmeCorp.SensorLib.1.0.0", "Core").isSelected());
		assertFalse(item("Beta.Utils.2.0.0", "Logger").isSelected());
		assertTrue(item("Beta.Utils.2.0.0", "Trace").isEnabled());
		assertFalse(item("AcmeCorp.SensorLib.1.0.0", "Driver").isSelected());
	}
}
