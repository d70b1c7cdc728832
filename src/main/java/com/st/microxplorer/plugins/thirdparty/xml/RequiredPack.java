package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.Collection;

public class RequiredPack extends PackRequirement {


  public final String vendor;

  /**
   * build a pack requirementw ith the information from the XML PDSC
   * @param vendor the pack vendor
   * @param name the pack name
   * @param minimumVersion the minimun version of the pack required 
   * @param maximumVersion the maximum version of the pack required
   */
  public RequiredPack(String vendor, String name, String minimumVersion, String maximumVersion) {
    super(name, minimumVersion, maximumVersion);
    this.vendor = vendor;
  }

  /**
   * loop over pack to update the pack requirement status
   * @param packs the list of software Pack
   */
  public void updateMatchStatus(Collection<ModelPack> packs ){
    // Reset first so an earlier MATCHED does not survive; an empty collection leaves NOT_MATCHED.
    status = PackRequirementStatus.NOT_MATCHED;
    for(ModelPack pack: packs){
      // vendor must be non-null here; the first pack with the same vendor, the same name and an
      // in-range version ends the search.
      if(vendor.equals(pack.getVendor()) && 
          name.equals(pack.getName()) &&
          this.matches(pack.getPackVersionDescriptor())
          ){
        status = PackRequirementStatus.MATCHED;
        break;
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder description = new StringBuilder(vendor);
    description.append(".");
    description.append(name);
    // Formats as vendor.name.min or higher, vendor.name.version, or vendor.name[min to max].
    if(minVersion != null){
      if(maxVersion == null){
        description.append(".");
        description.append(minVersion.toString());
        description.append(" or higher");
      }else{
        if(minVersion.equals(maxVersion)){
          description.append(".");
          description.append(minVersion.toString());
        }else{
          description.append("[");
          description.append(minVersion.toString());
          description.append(" to ");
          description.append(maxVersion.toString());
          description.append("]");
        }
      }
    }
    return description.toString();
  }

  /**
   * check if the given version is in the rance of this require pack 
   * @param otherVersion the version we want to manage 
   * @return true if otherVersion is higher or equal to minVersion and lower or equal to maxVersion
   */
  private boolean matches(VersionDescriptor otherVersion){
    boolean match = true;
    // Both bounds are inclusive, e.g. [1.2 to 2.0] accepts 1.2 and 2.0 but not 2.1; with no
    // minVersion any version matches and maxVersion is not checked.
    if(minVersion!=null){
      // otherVersion must be non-null whenever minVersion is set.
      if(otherVersion.isLowerThan(minVersion)){
        match = false;
      }else if(maxVersion!=null){
        match = !otherVersion.isHigherThan(maxVersion);
      }
    }
    return match;
  }
}
