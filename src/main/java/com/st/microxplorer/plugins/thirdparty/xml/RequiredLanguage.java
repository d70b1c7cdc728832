/*
 * Language requirement whose single version is used as both minimum and maximum bound.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

public class RequiredLanguage extends PackRequirement {

  public RequiredLanguage(String name, String version) {
    super(name, version,version);
  }

  @Override
  public String toString() {
    return name + " v" + minVersion;
  }


}
