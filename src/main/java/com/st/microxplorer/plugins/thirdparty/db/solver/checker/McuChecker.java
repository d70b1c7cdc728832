/*
 * Checker that wraps one McuEvaluator and hands it to each item's isVerified(McuEvaluator,
 * EvaluationContext). The evaluator subclass, common or family-specific, decides how device
 * matchers are applied. Only dealsWithMcu is true.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public class McuChecker implements TestChecker {

  private final McuEvaluator mcu;

  public McuChecker(McuEvaluator mcu) {
    this.mcu = mcu;
  }

  @Override
  public boolean testMatches(EvaluatedConditionItem test, EvaluationContext context) {
    return test.isVerified(mcu, context);
  }

  @Override
  public boolean dealsWithMcu() {
    return true;
  }

  @Override
  public boolean dealsWithContext() {
    return false;
  }

  @Override
  public boolean dealsWithToolchain() {
    return false;
  }

  @Override
  public boolean dealsWithComponent() {
    return false;
  }
}
