package com.st.microxplorer.plugins.thirdparty.model;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/** SW component handled natively by the SDK */
public class ModelIntegratedComponent extends ModelComponent 
{
	/** logger */
	private static final Logger LOGGER = LogManager.getLogger(ModelIntegratedComponent.class);

	/** modes description: comma-separated mode names in the component description */
	static private final Pattern MODES_DESCRIPTION = Pattern.compile("\\[Modes:(.+)\\]");

	/** mode names that this software component depends on */
	private final List<String> modeNames;
	/** MCU modes matching the mode names */
	private final List<Mode> modes = new ArrayList<>();

	/** @param component component in the filter.xml file
	 * @param pack package containing this component */
	public ModelIntegratedComponent(final FilterComponent component, final ModelIntegratedPack pack)
	{
		// Modes are parsed from component.getDescription(), the xml text, because this class's own
		// getDescription() returns "".
		super(component, pack);

		// Fixed at OK for good, because setDependencyStatus() is a no-op here.
		dependencyStatus = DependencyStatus.OK;
		
		/* parse description to extract modes if available */
		final Matcher m = MODES_DESCRIPTION.matcher(component.getDescription());
		if(m.find())
		{
			// groupCount() is 1 for this pattern, so this only sets the initial capacity. The
			// greedy group takes everything up to the last ']'. For example, "Lib [Modes: A, B]"
			// gives ["A", "B"].
			modeNames = new ArrayList<>(m.groupCount());
			// StringUtils.split drops empty tokens, so "A,,B" gives two names. Each name is then
			// trimmed of surrounding spaces.
			for(final String modeName: StringUtils.split(m.group(1), ','))
			{
				modeNames.add(modeName.trim());
			}
		}
		else
		{
			// An immutable empty list, so no mode can ever match and the component is never
			// selected.
			modeNames = Collections.emptyList();
			LOGGER.warn("No mode defined for component " + component.getId());
		}
	}

	@Override
	public boolean packIsInPreferences()
	{
		return false;
	}

	@Override
	public boolean packIsDeprecated()
	{
		return false;
	}

	@Override
	public String getPackDeprecationDate()
	{
		return "";
	}

	@Override
	public boolean packHasReplacement()
	{
		return false;
	}

	@Override
	public String getPackReplacement()
	{
		return "";
	}

	@Override
	public void setDependencyStatus(final DependencyStatus newStatus)
	{
		/* no-op */
	}

	@Override
	public String getDescription()
	{
		return "";
	}

	@Override
	public boolean packIsCompatible()
	{
		return true;
	}

	@Override
	public String getPackCompatibilityHtmlDescription()
	{
		return "";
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
	public boolean isSelected()
	{
		// selected changes only through updateSelected(), since select() is a no-op.
		return selected;
	}

	public List<Mode> getModes()
	{
		// Live list filled by associateMcuModes().
		return modes;
	}

	@Override
	public boolean packIsDownloaded()
	{
		return true;
	}

	@Override
	public int getMaxInstances()
	{
		return 1;
	}

	@Override
	public boolean packCanBeMigrated()
	{
		return false;
	}

	@Override
	public List<MigrationVersion> getPackMigrationList()
	{
		return new ArrayList<>(0);
	}

	@Override
	public void select(final boolean newStatus)
	{
		/* no-op */
	}

	@Override
	public void setPeripheral(final Set<String> peripherals)
	{
		/* no-op */
	}

	@Override
	public String getDiagnostic()
	{
		return "";
	}

	@Override
	public SwPackDiagnosticSeverity getSeverity()
	{
		return SwPackDiagnosticSeverity.NONE;
	}

	@Override
	public Set<String> getPeripheral()
	{
		return Collections.emptySet();
	}

	/** try to find modes that this software component depends on in the mode list, and register them with RTOS if supported.<br>
	 * Warns if at least one mode is missing.
	 * @param middleware middleware that use these modes
	 */
	public void associateMcuModes(final Middleware middleware)
	{
		// Fetched before the search so each matched mode can be registered with the RTOS manager.
		final RtosManager rtosManager = middleware.getMcu().getRtosManager();

		/* find related modes */
		final List<Mode> availableModes = middleware.getAvailableModes();
		if(availableModes.isEmpty())
		{
			LOGGER.warn("No mode available in " + middleware.getName() + " for component " + getId());
		}
		else
		{
			// modes is never cleared, so calling this method again appends duplicates.
			for(Mode mode: availableModes)
			{
				/* check whether mode name is listed */
				if(modeNames.contains(mode.getInternalName()) || modeNames.contains(mode.getUserName()))
				{
					/* found ! */
					modes.add(mode);

					rtosManager.registerIfSupported(getPdscClass(), getGroup(), mode, true);
				}
			}

			/* check all modes found */
			if(modes.isEmpty())
			{
				LOGGER.warn("Modes not found for component " + getId());
			}
			else if(modes.size() < modeNames.size())
			{
				// Fewer matched modes than listed names means at least one name was not found.
				LOGGER.warn("Missing modes for component " + getId());
			}
		}

		// This check runs on both branches, so it also fires when no modes were available at all.
		if(modes.isEmpty())
		{
			LOGGER.warn("Modes not found for component " + getId());
		}
	}

	/** compute selected state: selected if at least one of the modes is set */
	void updateSelected()
	{
		// With no associated modes the component is always unselected.
		boolean newState = false;
		for(Mode mode: modes)
		{
			if(mode.isSet())
			{
				newState = true;
				break;
			}
		}
		selected = newState;
	}
}
