/*
 * Evaluator that requires every device matcher to accept the MCU, whatever the evaluation context.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;

import java.util.Set;

public class McuCommonEvaluator extends McuEvaluator {

  public McuCommonEvaluator(Mcu mcu) {
    super(mcu);
  }

  @Override
  public boolean matches(Set<DeviceMatcher> matchers, EvaluationContext context) {
    // Stops at the first failing matcher; an empty matcher set yields true.
    for (DeviceMatcher matcher : matchers) {
      if (matcher.matches(mcu) == false) {
        return false;
      }
    }
    return true;
  }

}
