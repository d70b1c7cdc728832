package com.st.microxplorer.plugins.thirdparty.model;

import com.st.components.util.VersionDescriptor;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/** Base class for components: holds information of the corresponding xml component
 * and some status for the UI */
public abstract class ModelComponent implements Comparable<ModelComponent> 
{
	/** logger */
	private static final Logger LOGGER = LogManager.getLogger(ModelComponent.class);

	/** component in the xml */
	private final FilterComponent xmlNode;
	/** hosting SW Pack */
	private final ModelPack pack;
	/**
	 * Cached by getModeName(); null means not computed yet.
	 */
	private String modeName;
	/**
	 * Cached by getVersionDescriptor(); null means not built yet.
	 */
	private VersionDescriptor versionDescriptor;
	/** list of components that forbids this component to be selected */
	private final Set<ModelComponent> deniers = new HashSet<>();
	/** list of ThirdParty components inside same 3rd party pack */
	private List<ModelThirdPartyComponent> internalMatching = new ArrayList<>();
	/** UI Id for the case when the component has no id in the xml */
	private Long uiId = 0L;

	/** true if this component is selected */
	protected boolean selected = false;
	/**
	 * Starts as UNKNOWN, which getDiagnostic() and getSeverity() treat the same as KO.
	 */
	protected DependencyStatus dependencyStatus = DependencyStatus.UNKNOWN;
	protected boolean verified = true;

	/** @param component component in the filter.xml file
	 * @param pack package containing this component */
	protected ModelComponent(final FilterComponent component, final ModelPack pack)
	{
		/* keep a reference of the component */
		xmlNode = component;
		this.pack = pack;
	}

	/** @return hosting Sw pack */
	public ModelPack getPack()
	{
		return pack;
	}

	/** @return name of the hosting SW pack */
	public String getPackName()
	{
		return pack.getName();
	}

	/** @return version of the hosting SW pack */
	public String getPackVersion()
	{
		return pack.getVersion();
	}

	/** @return version descriptor of the hosting SW pack */
	public VersionDescriptor getPackVersionDescriptor()
	{
		return pack.getPackVersionDescriptor();
	}

	/** @return vendor of the hosting SW pack */
	public String getPackVendor()
	{
		return pack.getVendor();
	}

	/** @return full name of the hosting SW pack */
	public String getPackFullName()
	{
		return pack.getFullName();
	}

	/** @return global name of the hosting SW pack */
	public String getPackGlobalName()
	{
		return pack.getGlobalName();
	}

	/** @return mode name of this component */
	public String getModeName()
	{
		/* compute mode name if not already cached */
		if(modeName == null)
		{
			/* name is built from cclass and cbundle (if any) or cgroup */
			final String pdscClass = xmlNode.getCclass();
			// The class is always followed by the literal "Jj" and then the bundle or the group.
			// For example, class "X", empty bundle and group "G" give "XJjG" before normalization.
			// Changing the literal changes every mode name.
			StringBuilder newModeName = new StringBuilder(pdscClass).append("Jj");

			final String bundle = xmlNode.getCbundle();
			// Here the bundle is assumed non-null, unlike isBundle(). An empty bundle falls back
			// to the group.
			if(!bundle.isEmpty())
			{
				newModeName.append(bundle);
			}
			else
			{
				newModeName.append(xmlNode.getCgroup());
			}
			/* normalize the built name */
			modeName = ThirdPartySw.normalizePdscString(newModeName.toString());
		}

		return modeName;
	}

	/** @return pack description */
	public String getPackDescription()
	{
		return pack.getPackDescription();
	}

	/** @return true if the hosting SW pack is selected */
	public boolean packIsSelected()
	{
		return pack.isSelected();
	}

	/** @return true if the hosting SW pack is integrated */
	public boolean packIsIntegrated()
	{
		return pack.isIntegrated();
	}

	/** @return true if the hosting SW pack is compatible */
	public boolean packIsCompatible()
	{
		return pack.isCompatible();
	}

	/** @return pack compatibility description */
	public String getPackCompatibilityHtmlDescription()
	{
		return pack.getCompatibilityHtmlDescription();
	}

	/** @return true if the hosting SW pack is in preferences */
	abstract public boolean packIsInPreferences();

	/** @return true if the hosting SW pack is deprecated */
	public boolean packIsDeprecated()
	{
		return pack.isDeprecated();
	}

	/** @return true if the hosting SW pack is downloaded */
	public boolean packIsDownloaded()
	{
		return pack.isDownloaded();
	}

	/** @return hosting SW pack deprecation date */
	public String getPackDeprecationDate()
	{
		return pack.getDeprecationDate();
	}

	/** @return true if the hosting SW pack has a replacement */
	public boolean packHasReplacement()
	{
		return pack.hasReplacement();
	}

	/** @return replacement name of hosting SW pack */
	public String getPackReplacement()
	{
		return pack.getReplacement();
	}

	/** @return true if the hosting SW pack is verified */
	public boolean packIsVerified()
	{
		return pack.isVerified();
	}

	/** @return true if a bundle exists */
	public boolean isBundle()
	{
		final String bundle = getBundle();
		// Both null and empty count as no bundle.
		return (bundle != null) && (!bundle.isEmpty());
	}

	/** @return bundle name */
	public String getBundle()
	{
		return xmlNode.getCbundle();
	}

	/** @return vendor name */
	public String getVendor()
	{
		return xmlNode.getCvendor();
	}

	/** @return PDSC Class name */
	public String getPdscClass()
	{
		return xmlNode.getCclass();
	}

	/** @return version name */
	public String getVersion()
	{
		return xmlNode.getCversion();
	}

	/** @return version descriptor */
	public VersionDescriptor getVersionDescriptor()
	{
		if(versionDescriptor == null)
		{
			// Built once from the xml version and reused on later calls.
			versionDescriptor = new VersionDescriptor(getVersion());
		}
		return versionDescriptor;
	}

	/** @return group name */
	public String getGroup()
	{
		return xmlNode.getCgroup();
	}

	/** @return sub-group name */
	public String getSubGroup()
	{
		return xmlNode.getCsub();
	}

	/** @return variant name */
	public String getVariant()
	{
		return xmlNode.getCvariantType();
	}

	/** @return true if this is a default variant */
	public boolean isDefaultVariant()
	{
		return xmlNode.isDefaultVariant();
	}

	/** @return description */
	public String getDescription()
	{
		return xmlNode.getDescription();
	}

	/** @return condition */
	public String getCondition()
	{
		return xmlNode.getCondition();
	}

	/** @return API name */
	public String getApi()
	{
		return xmlNode.getApi();
	}

	/** @return API version */
	public String getApiVersion()
	{
		return xmlNode.getCapiversion();
	}

	/** @return License URL */
	public String getLicense()
	{
		return pack.getLicense();
	}

	/** @return documentation URL */
	public String getDoc()
	{
		return xmlNode.getDoc();
	}

	/** @return repository URL */
	public String getRepository()
	{
		return pack.getRepository();
	}

	/** get dependency status
	 * @return the dependency status
	 */
	public DependencyStatus getDependencyStatus()
	{
		return dependencyStatus;
	}

	abstract public void setDependencyStatus(DependencyStatus newStatus);

	abstract public boolean hasLabel();

	abstract public String getLabelVersion();

	/** @return true if this component is enabled.<br>
	 * A component is enabled if all the components that forbids this component to be selected are not selected */
	public boolean isEnabled()
	{
		// With no deniers the component is always enabled. One selected denier is enough to
		// disable it.
		boolean state = true;

		/* this component is disabled if at least one forbidden component is selected */
		if(!deniers.isEmpty())
		{
			for(ModelComponent denier: deniers)
			{
				if(denier.isSelected())
				{
					state = false;
					break;
				}
			}
		}

		/* return result */
		return state;
	}

	/** @return true if this component is selected */
	public boolean isSelected()
	{
		return selected;
	}

	public void setVerified(final boolean isVerified)
	{
		verified = isVerified;
	}
	public boolean isVerified()
	{
		return verified;
	}

	/** @return ID from the xml, or a generated UI ID if the xml has none */
	public Long getId()
	{
		final long xid = xmlNode.getId();
		// An xml id of 0 means the xml gives none, so a UI id is used instead.
		if(xid == 0)
		{
			// Generated only once and kept in uiId, so repeated calls return the same id.
			if(uiId == 0)
			{
				uiId = FilterComponent.uniqueCurrentTimeMS();
			}
			return uiId;
		}
		else
		{
			return xid;
		}
	}
	/**
	 * Stays 0 until getId() has been called on a component whose xml id is 0.
	 */
	public Long getUiId()
	{
		return uiId;
	}

	/** @return list of doc complete path for the specific component */
	public List<String> getComponentsDoc()
	{
		return xmlNode.getComponentsDoc();
	}

	/** @return maximum instances for the current component */
	public int getMaxInstances()
	{
		return xmlNode.getMaxInstances();
	}

	abstract public boolean packCanBeMigrated();

	abstract public List<MigrationVersion> getPackMigrationList();

	/** add a component that denies this one. This component will be disabled if the denier is selected
	 * @param denier selected component that denies this one
	 */
	public void addDenier(ModelComponent denier)
	{
		deniers.add(denier);
	}

	/** @return list of components that denies this one */
	public Set<ModelComponent> getDeniers()
	{
		// Returns the live set, so changes made through it affect isEnabled().
		return deniers;
	}

	abstract public void select(boolean newStatus);

	public String getDependencies()
	{
		return xmlNode.getCmpDependencies();
	}

	abstract public void setPeripheral(Set<String> peripherals);

	/** @return a human-readable description of the diagnostic */
	public String getDiagnostic()
	{
		final String diagnostic;
		// KO and UNKNOWN share a message. Any status not listed yields an empty string.
		switch(dependencyStatus)
		{
		case MCU_INCOMPATIBLE:
			diagnostic = "This component is not compatible with the selected MCU, please choose another MCU.";
			break;
		case PERIPHERAL_INCOMPATIBLE:
			diagnostic = "This component requires a Peripheral that is not present on the MCU. Please choose another MCU.";
			break;
		case KO:
		case UNKNOWN:
			diagnostic = "This component cannot operate correctly as it contains one or more unresolved condition.";
			break;
		case OK:
			diagnostic = "This component should operate correctly.";
			break;
		case OK_WITH_INTERNAL:
			diagnostic = "This component requires one or more component from the same SW pack to operate correctly";
			break;
		case OK_WITH_EXTERNAL:
			diagnostic = "This component requires one or more component from the other SW pack to operate correctly";
			break;
		case OK_WITH_INTERNAL_OR_EXTERNAL:
			diagnostic = "This component requires one or more component from the same or other SW pack to operate correctly";
			break;
		default:
			diagnostic = "";
			break;
		}
		return diagnostic;
	}

	/** @return a severity level from Error to Ok */
	public SwPackDiagnosticSeverity getSeverity()
	{
		/* map dependency status to severity level */
		final SwPackDiagnosticSeverity severity;
		// Statuses not listed here, including OK, map to NONE.
		switch(dependencyStatus)
		{
		case OK_WITH_INTERNAL_OR_EXTERNAL:
		case OK_WITH_INTERNAL:
		case OK_WITH_EXTERNAL:
			severity = SwPackDiagnosticSeverity.MINOR;
			break;

		case KO:
		case UNKNOWN:
		case PERIPHERAL_INCOMPATIBLE:
			severity = SwPackDiagnosticSeverity.MEDIUM;
			break;

		case MCU_INCOMPATIBLE:
			severity = SwPackDiagnosticSeverity.MAJOR;
			break;

		default:
			/* no error */
			severity = SwPackDiagnosticSeverity.NONE;
			break;
		}

		/* log */
		if(LOGGER.isDebugEnabled())
		{
			// The guard avoids building the debug string when debug logging is off.
			LOGGER.debug(String.format("%s: %s => %s", toDebugString(), dependencyStatus, severity));
		}

		return severity;
	}

	/** @return list of dependency Peripherals */
	abstract public Set<String> getPeripheral();

	/** @return list of related RTE component string */
	public List<String> getRteComponents()
	{
		// Returns a new list, so callers may modify it without touching the xml node's list.
		return new ArrayList<>(xmlNode.getRteComponents());
	}

	/** @return list of selected components in the same SW pack */
	public List<ModelComponent> getSelectedComponents()
	{
		return pack.getSelectedComponents(this);
	}

	/** @return list of ThirdParty components inside same 3rd party pack */
	public List<ModelThirdPartyComponent> getInternalMatchingComponents()
	{
		// Returns the live list, not a copy.
		return internalMatching;
	}

	/** @return list of required SW Packs */
	public List<RequiredPack> getRequiredPacks()
	{
		return pack.getRequiredPacks();
	}

	/** @return list of required languages */
	public List<RequiredLanguage> getRequiredLanguages()
	{
		return pack.getRequiredLanguages();
	}

	/** @return list of required compilers */
	public List<RequiredCompiler> getRequiredCompilers()
	{
		return pack.getRequiredCompilers();
	}

	@Override
	public boolean equals(final Object o)
	{
		// Only a ModelThirdPartyComponent can be equal, and equality means compareTo() returns 0.
		// Instances of other subclasses are never equal to anything.
		if(o instanceof ModelThirdPartyComponent)
		{
			return compareTo((ModelThirdPartyComponent) o) == 0;
		}
		else
		{
			return false;
		}
	}

	/* compare components to sort them */
	private enum ComparisonItem 
	{
		/**
		 * The declaration order sets the sort priority: pack name first, component version last.
		 * Reordering changes the sort.
		 */
		PACK_NAME,
		BUNDLE_NAME,
		PACK_VERSION,
		CLASS,
		GROUP,
		SUBGROUP,
		VERSION
	};

	@Override
	public int compareTo(final ModelComponent o)
	{
		// The first item that differs decides. Components equal on every item compare as 0.
		for(ComparisonItem item: ComparisonItem.values())
		{
			int result = getComparisonItemResult(o, item);
			if(result != 0)
			{
				return result;
			}
		}

		return 0;
	}

	/** @return displayable description */
	@Override
	public String toString()
	{
		List<String> tokens = new ArrayList<>();

		tokens.add(getPackVendor());
		// A null bundle is concatenated as "null" here.
		tokens.add(getPackName() + "/" + getBundle());
		tokens.add(getPackVersion());
		tokens.add(getPdscClass());
		tokens.add(getGroup() + "/" + getSubGroup());
		String variant = getVariant();
		// The variant is left out when it is null or empty.
		if((variant != null) && (!variant.isEmpty()))
		{
			tokens.add(variant);
		}

		return StringUtils.join(tokens, " : ");
	}

	/** @return description for debug */
	public String toDebugString()
	{
		// Unlike toString(), every field is always included. StringUtils.join renders a null token
		// as an empty string between the ":" separators.
		List<String> tokens = new ArrayList<>();

		tokens.add(getPackVendor());
		tokens.add(getPackName());
		tokens.add(getPackVersion());
		tokens.add(getVendor());
		tokens.add(getPdscClass());
		tokens.add(getBundle());
		tokens.add(getGroup());
		tokens.add(getSubGroup());
		tokens.add(getVariant());
		tokens.add(getVersion());
		tokens.add(getCondition());

		return StringUtils.join(tokens, ":");
	}

	private int getComparisonItemResult(final ModelComponent other, final ComparisonItem item)
	{
		switch (item)
		{
		case PACK_NAME:
			// Only SUBGROUP handles null. Every other item assumes both values are non-null.
			return getPack().getName().compareTo(other.getPack().getName());

		case BUNDLE_NAME:
			return getBundle().compareTo(other.getBundle());

		case PACK_VERSION:
			return getPackVersionDescriptor().compareTo(other.getPackVersionDescriptor());

		case CLASS:
			return getPdscClass().compareTo(other.getPdscClass());

		case GROUP:
			return getGroup().compareTo(other.getGroup());

		case SUBGROUP:
			final String currentSubGroup = getSubGroup();
			final String otherSubGroup = other.getSubGroup();
			// A null subgroup sorts before any non-null one. Two nulls compare as equal.
			if(currentSubGroup != null)
			{
				if(otherSubGroup != null)
				{
					return currentSubGroup.compareTo(otherSubGroup);
				}
				else
				{
					return 1;
				}
			}
			else
			{
				if(otherSubGroup != null)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}

		case VERSION:
			return getVersionDescriptor().compareTo(other.getVersionDescriptor());

		// Not reached while every ComparisonItem has a case.
		default:
			return 0;
		}
	}
}
