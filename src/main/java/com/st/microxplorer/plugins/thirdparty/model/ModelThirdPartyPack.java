/*
 * Pack model for third-party packs. On top of ModelPack it keeps the download status, a label flag
 * and version, preference and migration state, and compatibility details. The constructor seeds
 * the label and the download status from the XML node. The compatibility message is rebuilt from
 * the node's minimum and maximum tool versions each time it is requested.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelThirdPartyPack extends ModelPack {
	private final XmlThirdPartyPack xmlNode;
	private PackStatus downloaded = PackStatus.NOT_DOWNLOADED;
	
	private boolean hasLabel = false;
	private boolean inPreferences = false;
	private String labelVersion = "";
	
	private List<MigrationVersion> migrationList = new ArrayList<MigrationVersion>(0);
	
	private boolean hasCompatibilityFile = false;
	
	/**
	 * super runs first and builds every component, so this class's xmlNode field is only set after
	 * that. The label version is read only when the node carries the label; otherwise it stays
	 * empty.
	 */
	public ModelThirdPartyPack(XmlThirdPartyPack xmlNode, ThirdPartyModel model) {
		super(xmlNode, model);
		this.xmlNode = xmlNode;
		if (this.xmlNode.hasLabelMadeForSTM32()) {
			this.hasLabel = true;
			labelVersion = this.xmlNode.getLabelVersion();
		}
		downloaded = PackStatus.convert(this.xmlNode.getPopulate());
		
		if(!isCompatible()) {
			buildCompatibilityHtmlDescription();
		}
		
		hasCompatibilityFile = xmlNode.hasCompatibilityFile();
	}
	
	public boolean hasCompatibilityFile() {
		return hasCompatibilityFile;
	}

	/**
	 * Returns null unless the compatibility-file flag is set and a regular file, not a directory,
	 * exists at the fixed compatibility.xml path below the pack repository.
	 */
	public File getCompatibilityFile() {
		File file = null;
		String filePath = "";
		if(hasCompatibilityFile) {
			filePath = repository + "/" + "CubeMX" + "/compatibility.xml";
			File compatibilityFile = new File(filePath);
			if(compatibilityFile.exists() && !compatibilityFile.isDirectory()) {
				file = compatibilityFile;
			}
		}
		return file;
	}

	@Override
	public boolean hasLabel() {
		return hasLabel;
	}
	
	public void setLabel(boolean hasLabel) {
		this.hasLabel = hasLabel;
	}

	@Override
	public String getLabelVersion() {
		return labelVersion;
	}

	public void setLabelVersion(String labelVersion) {
		this.labelVersion = labelVersion;
	}
	
	@Override
	public boolean isIntegrated() {
		return false;
	}
	
	@Override
	public boolean isCompatible() {
		return xmlNode.isCompatible();
	}
	
	@Override
	public String getCompatibilityHtmlDescription() {
		return buildCompatibilityHtmlDescription();
	}

	public String getIpMode() {
		return xmlNode.getIpMode();
	}

	/**
	 * Both DOWNLOADED and DOWNLOADED_WITH_IP_MODE count as downloaded; DOWNLOADED_WITH_ERRORS and
	 * every other state do not.
	 */
	@Override
	public boolean isDownloaded() {
		return downloaded.equals(PackStatus.DOWNLOADED)
				|| downloaded.equals(PackStatus.DOWNLOADED_WITH_IP_MODE);
	}
	
	@Override
	public PackStatus getPackStatus() {
		return downloaded;
	}

	@Override
	public void setDownloaded(PackStatus downloaded) {
		this.downloaded = downloaded;
	}
	
	public List<String> getOfferedClassList() {
		return xmlNode.getOfferedClassList();
	}
		
	@Override
	public void setInPreferences(boolean status) {
		this.inPreferences = status;
	}
	
	@Override
	public boolean isInPreferences() {
		return inPreferences;
	}
	
	/**
	 * Copies into the owned list, so later changes to the argument are not seen; null empties the
	 * list, which makes canBeMigrated false.
	 */
	public void setMigrationList(List<MigrationVersion> list) {
		this.migrationList.clear();
		if (list != null) {
			this.migrationList.addAll(list);
		}
	}
	
	@Override
	public List<MigrationVersion> getMigrationList() {
		return this.migrationList;
	}
	
	@Override
	public boolean canBeMigrated() {
		return !migrationList.isEmpty();
	}
	
	/**
	 * Returns an empty string when the node reports the pack as compatible. Otherwise it names the
	 * running tool and the supported range. Equal bounds such as 6.1.0 and 6.1.0 give "only with
	 * <tool> 6.1.0"; min 6.1.0 with an empty max gives "with <tool> from 6.1.0". An empty bound is
	 * left out. The body style keeps a literal %d width placeholder that this method does not
	 * fill.
	 */
	private String buildCompatibilityHtmlDescription() {
		String toolHtml = "";
		if(!xmlNode.isCompatible()) {
			String tool = ThirdParty.getRunningTool();
			StringBuilder builder = new StringBuilder("<html><body style='width: %dpx'>" +
					"This version of the pack is not compatible with the current version of ");
			builder.append(tool);
			builder.append("<br>");
			builder.append("It is compatible");
			String minMxVersion = xmlNode.getMinVersion();
			String maxMxVersion = xmlNode.getMaxVersion();
			if(minMxVersion.equals(maxMxVersion)) {
				builder.append(" only with " + tool + " " + minMxVersion);
			} else {
				builder.append(" with ");
				builder.append(tool);
				if(!minMxVersion.isEmpty()) {
					builder.append(" from " + minMxVersion);
				}
				if(!maxMxVersion.isEmpty()) {
					builder.append(" up to " + maxMxVersion);
				}
			}
			builder.append(".");
			builder.append("</body></html>");
			toolHtml = builder.toString();
		}
		return toolHtml;
	}
	
}
