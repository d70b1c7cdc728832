package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.util.VersionDescriptor;

public abstract class PackRequirement {
  
  public enum PackRequirementStatus {
    /** the requirement not yet changed */
    INDETERMINATE,
    /** the requirement is matched by one of the pack installed on this app */
    MATCHED,
    /** The requirement is not yet matched*/
    NOT_MATCHED,
  }
  
  /** name of the requirement */
  public final String name;
  /** minimun version requested */
  protected final VersionDescriptor minVersion;
  /** maximum version requested */
  protected final VersionDescriptor maxVersion;
  
  /**
   * status of the requirement
   */
  protected PackRequirementStatus status = PackRequirementStatus.INDETERMINATE;
  
  /**
   * A null or empty version string gives a null bound, which subclasses treat as "no limit" on
   * that side.
   */
  protected PackRequirement(String name, String minimumVersion, String maximumVersion){
    this.name = name;
    minVersion = getVersionDescriptor(minimumVersion);
    maxVersion = getVersionDescriptor(maximumVersion);
  }
  
  /**
   * get the requirement status
   * @return the requirement status
   */
  public PackRequirementStatus getStatus (){
    // Stays INDETERMINATE until a subclass sets it, for instance RequiredPack.updateMatchStatus.
    return status;
  }
  
  /**
   * convert a version descriptor if the string description is not empty
   * @param version string description of the version 
   * @return a new VersionDescriptor or <b>null</b> if the version descriptor is empty
   */
  private static VersionDescriptor getVersionDescriptor(String version){
    VersionDescriptor descriptor = null;
    if(version!=null && !version.isEmpty()){
      descriptor = new VersionDescriptor(version);
    }
    return descriptor;
  }
  
}
