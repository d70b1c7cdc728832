/*
 * Describes a compiler requirement and turns its name and optional version bounds, inherited from
 * PackRequirement, into readable text whose wording depends on which bounds are set.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

public class RequiredCompiler extends PackRequirement {

  public RequiredCompiler(String name, String minVersion, String maxVersion) {
    super(name, minVersion, maxVersion);
  }

  @Override
  public String toString() {
    StringBuilder description = new StringBuilder(name);
    // Without a minimum, only the name is printed, even when a maximum is set.
    if(minVersion != null){
      if(maxVersion == null){
        description.append(" v");
        description.append(minVersion.toString());
        description.append(" or higher");
      }else{
        // Equal bounds collapse to one version, as for an exact pin.
        if(minVersion.equals(maxVersion)){
          description.append(" v");
          description.append(minVersion.toString());
        }else{
          description.append(" from v");        
          description.append(minVersion.toString());
          description.append(" to v");
          description.append(maxVersion.toString());
        }
      }
    }
    return description.toString();
  }

}
