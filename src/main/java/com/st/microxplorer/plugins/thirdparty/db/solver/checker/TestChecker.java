/*
 * Contract for a checker. testMatches evaluates one condition item against whatever the checker
 * holds, and the four deals-with flags tell items whether that checker applies to them.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedConditionItem;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;

public interface TestChecker {

  boolean testMatches(EvaluatedConditionItem test, EvaluationContext context);

  boolean dealsWithMcu();

  boolean dealsWithContext();

  boolean dealsWithToolchain();

  boolean dealsWithComponent();
}
