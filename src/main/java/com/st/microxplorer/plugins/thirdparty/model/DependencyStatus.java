/*
 * Statuses a component's dependency check can take. Each has a display label and a coarser
 * DependencyResolutionStatus used to rank it. getWorst picks the status whose resolution comes
 * later in that enum.
 */
package com.st.microxplorer.plugins.thirdparty.model;

public enum DependencyStatus {

  /**
   * UNKNOWN maps to EMPTY, the lowest rank, so getWorst returns the other status unless it is also
   * EMPTY. ComponentDependency treats UNKNOWN as not yet computed.
   */
  UNKNOWN("Unknown status !!!", DependencyResolutionStatus.EMPTY),
  NO_DEPENDENCY("No dependency", DependencyResolutionStatus.SOLVED),

  // Condition status
  OK("Condition solved", DependencyResolutionStatus.SOLVED),
  OK_WITH_INTERNAL("Condition can be solved selecting components inside the pack", DependencyResolutionStatus.SOLVED_WITH_INTERNAL_SOLUTION),
  OK_WITH_EXTERNAL("Condition can be solved selecting components outside the pack", DependencyResolutionStatus.SOLVED_WITHOUT_INTERNAL_SOLUTION),
  OK_WITH_INTERNAL_OR_EXTERNAL("Condition can be solved selecting components inside or outsite the pack", DependencyResolutionStatus.SOLVED_WITH_INTERNAL_SOLUTION),
  KO("Missing components", DependencyResolutionStatus.NOT_SOLVED),

  // Mcu condition
  MCU_INCOMPATIBLE("Mcu incompatible", DependencyResolutionStatus.NOT_SOLVED),
  MCU_COMPATIBLE("Mcu compatible", DependencyResolutionStatus.SOLVED),

  // Peripherals
  PERIPHERAL_INCOMPATIBLE("Peripheral incompatible", DependencyResolutionStatus.NOT_SOLVED),
  PERIPHERAL_COMPATIBLE("Peripheral compatible", DependencyResolutionStatus.SOLVED);

  private final String label;
  private final DependencyResolutionStatus resolution;

  DependencyStatus(final String label, final DependencyResolutionStatus resolution) {
    this.label = label;
    this.resolution = resolution;
  }

  public String getLabel() {
    return label;
  }

  public DependencyResolutionStatus getResolution() {
    return resolution;
  }

  /**
   * Compares by resolution ordinal: getWorst(OK, KO) returns KO because NOT_SOLVED comes after
   * SOLVED. When both resolutions are equal, as with OK and MCU_COMPATIBLE, status2 is returned.
   */
  public static DependencyStatus getWorst(final DependencyStatus status1, final DependencyStatus status2) {
    DependencyResolutionStatus resolution1 = status1.getResolution();
    DependencyResolutionStatus resolution2 = status2.getResolution();
    if (resolution1.isWorstThan(resolution2)) {
      return status1;
    }
    else {
      return status2;
    }
  }
}
