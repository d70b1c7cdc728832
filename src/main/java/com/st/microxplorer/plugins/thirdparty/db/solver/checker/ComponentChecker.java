/*
 * Checker for component-based tests. testMatches asks the item to verify itself from the
 * evaluation context alone. Of the four deals-with flags only dealsWithComponent is true, and
 * EvaluatedConditionComponentItem.isPertinentFor reads exactly that flag.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public class ComponentChecker implements TestChecker {

  @Override
  public boolean testMatches(EvaluatedConditionItem test, EvaluationContext context) {
    return test.isVerified(context);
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
    return false;
  }

  @Override
  public boolean dealsWithComponent() {
    return true;
  }

}
