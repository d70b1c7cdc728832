/*
 * Component model for third-party packs. Preference, label and migration data are read from the
 * owning pack on each call, so changes to the pack show through at once. Component docs come from
 * the component's own XML node.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ModelThirdPartyComponent extends ModelComponent {
	
	private ModelThirdPartyPack pack;
	private FilterComponent xmlNode;
	/**
	 * Empty until setPeripheral is called; that method stores the given set reference as is.
	 */
	private Set<String> peripheral = Collections.emptySet();
	private String peripheralStatus = "";

	public ModelThirdPartyComponent(FilterComponent filterComponent, ModelThirdPartyPack pack) {
		super(filterComponent, pack);
		this.pack = pack;		
		this.xmlNode = filterComponent;
	}
	
	@Override
	public boolean packIsInPreferences() {
		return pack.isInPreferences();
	}
	
	@Override
	public List<String> getComponentsDoc() { 
		return xmlNode.getComponentsDoc();
	}
	
	public String getPeripheralStatus() {
		return peripheralStatus;
	}
	
	@Override
	public Set<String> getPeripheral() {
		return peripheral;
	}
	
	@Override
	public void setPeripheral(Set<String> peripheral) {
		this.peripheral = peripheral;
	}

	/**
	 * Stores the status without checks; ModelPack.updateDependencyStatus calls this when a
	 * component's condition changes status.
	 */
	@Override
	public void setDependencyStatus(DependencyStatus dependencyStatus) {
		this.dependencyStatus = dependencyStatus;
	}

	@Override
	public String getLabelVersion() {
		return pack.getLabelVersion();
	}

	@Override
	public boolean hasLabel() {
		return pack.hasLabel();
	}

	@Override
	public boolean packCanBeMigrated() {
		return pack.canBeMigrated();
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return pack.getMigrationList();
	}

	@Override
	public void select(boolean select) {
		if (getCondition().isEmpty()) {
			selected = select;
		} else {
			selected = select;
		}
	}

}
