/*
 * Pairs a component that can satisfy a dependency with whether it came from the internal or
 * external matches, and renders it as an HTML label.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

public class DependencySolution implements Comparable<DependencySolution> {

  private final DependencySolutionType type;
  private final ModelComponent component;

  public DependencySolution(final ModelComponent component, final boolean internal) {
    this.component = component; 
    this.type = internal ? DependencySolutionType.INTERNAL : DependencySolutionType.EXTERNAL;
  }

  public ModelComponent getComponent() {
    return component;
  }

  public DependencySolutionType getType() {
    return type;
  }

  // ---String implementation--------------------------------------------------

  @Override
  public String toString() {
    // Builds, for example, <html>Component <b>Net/Core</b> / Variant <b>Lite</b></html>. Subgroup
    // and variant are skipped when null or empty, and advanced mode appends the component id in
    // brackets.
    StringBuilder text = new StringBuilder("<html>");

    text.append("Component <b>" + component.getGroup());
    String subGroup = component.getSubGroup();
    if (subGroup != null && !subGroup.isEmpty()) {
      text.append("/" + subGroup);
    }
    text.append("</b>");

    String variant = component.getVariant();
    if (variant != null && !variant.isEmpty()) {
      text.append(" / Variant <b>" + variant +"</b>");
    }

    if (SharedServices.isAdvancedModeEnabled()) {
      text.append(" (")
          .append(component.getId())
          .append(")");
    }

    text.append("</html>");

    return text.toString();
  }

  // ---Comparable implementation----------------------------------------------

  @Override
  public int compareTo(final DependencySolution o) {
    // Ordering follows the component only, so an internal and an external solution for the same
    // component compare as equal.
    return component.compareTo(o.component);
  }
}
