/*
 * Checker that holds one Context, fixed at construction, and passes it with the evaluation context
 * to each item's isVerified(Context, EvaluationContext) overload. Only dealsWithContext returns
 * true, so component items, which test dealsWithComponent, do not treat it as pertinent.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public class ContextChecker implements TestChecker {

  /**
   * Reused unchanged by every testMatches call of this checker.
   */
  private final Context context;

  public ContextChecker(Context context) {
    this.context = context;
  }

  @Override
  public boolean testMatches(EvaluatedConditionItem test, EvaluationContext evalContext) {
    return test.isVerified(context, evalContext);
  }

  @Override
  public boolean dealsWithMcu() {
    return false;
  }

  @Override
  public boolean dealsWithContext() {
    return true;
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
