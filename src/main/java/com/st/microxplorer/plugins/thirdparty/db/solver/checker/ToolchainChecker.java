/*
 * Checker that stores one Toolchain and passes it with the evaluation context to each item's
 * isVerified(Toolchain, EvaluationContext). Only dealsWithToolchain is true. Component items
 * return false from that overload and also report themselves not pertinent, because their
 * isPertinentFor reads dealsWithComponent.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public class ToolchainChecker implements TestChecker {

  private final Toolchain toolchain;

  public ToolchainChecker(Toolchain toolchain) {
    this.toolchain = toolchain;
  }

  @Override
  public boolean testMatches(EvaluatedConditionItem test, EvaluationContext context) {
    return test.isVerified(toolchain, context);
  }

  @Override
  public boolean dealsWithMcu() {
    return false;
  }

  @Override
  public boolean dealsWithContext() {
    return false;
  }

  @Override
  public boolean dealsWithToolchain() {
    return true;
  }

  @Override
  public boolean dealsWithComponent() {
    return false;
  }
}
