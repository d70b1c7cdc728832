/*
 * Base for MCU evaluators: it keeps the Mcu for subclasses and exposes its name. Each subclass
 * decides how a set of device matchers is checked against the MCU under a given context.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;

import java.util.Set;

public abstract class McuEvaluator {

  protected final Mcu mcu;

  protected McuEvaluator(Mcu mcu) {
    this.mcu = mcu;
  }

  public String getName() {
    return mcu.getName();
  }

  public abstract boolean matches(Set<DeviceMatcher> matchers, EvaluationContext context);
}
