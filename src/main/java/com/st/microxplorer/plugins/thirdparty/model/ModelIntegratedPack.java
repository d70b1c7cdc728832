package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/** Mock for SW Pack handled natively by the SDK: Middleware are considered Sw packs. */
public class ModelIntegratedPack extends ModelPack implements PropertyChangeListener
{
	/**
	 * The system singleton is captured once. Listeners are added to and removed from this same
	 * instance.
	 */
	private final MxSystem sys = MxSystem.getMxSystem();
	/* corresponding middleware */
	private final Middleware middleware;

	/** @param swPack SW Pack integrated in the sdk
	 * @param model main model
	 * @param middleware corresponding middleware
	 */
	public ModelIntegratedPack(final XmlIntegratedPack swPack, final ThirdPartyModel model, final Middleware middleware)
	{
		super(swPack, model);

		/* start listening to MCU changes */
		sys.addPropertyChangeListener("EventMcuChangeMode", this);
		sys.addPropertyChangeListener("EventGuiEndLoadConfig", this);

		this.middleware = middleware;

		/* find corresponding modes */
		for(ModelComponent component: components)
		{
			((ModelIntegratedComponent)component).associateMcuModes(middleware);
		}
	}

	@Override
	public String getFullName()
	{
		/* use middleware instance name */
		return middleware.getInstanceName();
	}

	@Override
	public String getGlobalName()
	{
		/* use same name as full name */
		return middleware.getInstanceName();
	}

	@Override
	public PackStatus getPackStatus()
	{
		// Always this status: integrated packs are never downloaded or removed.
		return PackStatus.DOWNLOADED_WITH_IP_MODE;
	}

	@Override
	public boolean isDownloaded()
	{
		return true;
	}

	@Override
	public boolean hasSelectedComponents()
	{
		for(ModelComponent component: components)
		{
			if(component.isSelected())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCompatible()
	{
		return true;
	}

	@Override
	public boolean isIntegrated()
	{
		return true;
	}

	@Override
	public String getCompatibilityHtmlDescription()
	{
		return "";
	}

	@Override
	public boolean isInPreferences()
	{
		return false;
	}

	@Override
	public List<MigrationVersion> getMigrationList()
	{
		return new ArrayList<>(0);
	}

	@Override
	public boolean canBeMigrated()
	{
		return false;
	}

	@Override
	public boolean hasLabel()
	{
		return false;
	}

	@Override
	public String getLabelVersion()
	{
		return "";
	}

	@Override
	public void setInPreferences(final boolean newStatus)
	{
		/* no-op */
	}

	@Override
	public boolean isSelected()
	{
		// Selection is derived from the components alone, which is why setSelected() can be a
		// no-op.
		return hasSelectedComponents();
	}

	@Override
	public void setSelected(final boolean newStatus)
	{
		/* no-op */
	}

	@Override
	public void setDownloaded(final PackStatus newStatus)
	{
		/* no-op */
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt)
	{
		// Any event with either property name recomputes every component. The model is notified
		// even when a state did not change.
		for(ModelComponent component: components)
		{
			/* update component state */
			((ModelIntegratedComponent) component).updateSelected();

			/* update model */
			model.changeComponentState(component, component.isSelected());
		}
	}

	/** stop listening to MCU changes */
	public void removeListener()
	{
		// These names must match those registered in the constructor, or the listener stays
		// registered.
		sys.removePropertyChangeListener("EventMcuChangeMode", this);
		sys.removePropertyChangeListener("EventGuiEndLoadConfig", this);
	}
}
