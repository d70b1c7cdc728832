package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

/**
 * Dependency status values.
 */
public enum DependencyNodeStatus {

  /**
   * A solution is now selected for this dependency.
   */
  ALREADY_SOLVED("solved"),
  /**
   * One or several solution(s) were found for this dependency and none of them is selected.
   */
  TO_BE_SOLVED("following solution(s) found"),
  /**
   * No solution was found for this dependency and/or some components are missing (i.e. not available in known packs).
   */
  MISSING_COMPONENTS("no solution found");

  /**
   * Text legend of status.
   */
  private final String legend;

  /**
   * Creates the object with a given legend.
   * 
   * @param legend
   *          text associated to tree icon.
   */
  DependencyNodeStatus(final String legend) {
    // Each constant has a fixed legend; for example, TO_BE_SOLVED reads "following solution(s)
    // found".
    this.legend = legend;
  }

  /**
   * Returns text legend.
   * 
   * @return text legend.
   */
  public String getLegend() {
    return legend;
  }

}
