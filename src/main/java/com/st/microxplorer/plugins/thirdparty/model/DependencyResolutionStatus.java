package com.st.microxplorer.plugins.thirdparty.model;

/**
 * Constants run from best to worst. Comparisons use ordinal(), so reordering or inserting
 * constants changes the rankings.
 */
public enum DependencyResolutionStatus {

  /**
   * Default value
   */
  EMPTY,
  /**
   * Condition already solved. No need for solution
   */
  SOLVED,
  /**
   * Condition solved but with an internal solution.
   * The user is required to select components inside the pack to satisfy the condition
   */
  SOLVED_WITH_INTERNAL_SOLUTION,
  /**
   * Condition solved but without an internal solution
   * The user is required to select components outside the pack to satisfy the condition
   */
  SOLVED_WITHOUT_INTERNAL_SOLUTION,
  NOT_SOLVED;

  /**
   * Strict comparison: equal statuses are neither worse nor better.
   */
  public boolean isWorstThan(final DependencyResolutionStatus other) {
    return Integer.compare(ordinal(), other.ordinal()) > 0;
  }

  public boolean isBetterThan(final DependencyResolutionStatus other) {
    return Integer.compare(ordinal(), other.ordinal()) < 0;
  }
}
