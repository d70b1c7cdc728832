/*
 * Checks device matchers against the MCU while ignoring vendor, subfamily and name matchers. For
 * one hard-coded family, and only in the ACCEPT context, a FAMILY matcher is mandatory. It is
 * tested first and removed from a working copy; if it is absent or fails, the result is false
 * without testing the rest.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.checker;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;

import java.util.HashSet;
import java.util.Set;

public class McuFamilySpecificEvaluator extends McuEvaluator {


  public McuFamilySpecificEvaluator(Mcu mcu) {
    super(mcu);
  }

  @Override
  public boolean matches(Set<DeviceMatcher> matchers, EvaluationContext context) {
    boolean result = true;

    // Works on a copy so the FAMILY matcher can be removed without changing the caller's set.
    Set<DeviceMatcher> updatedMatcherList = new HashSet<>(matchers);
    if (mcu.getFamily().equals("STM32MP1")
        && EvaluationContext.ACCEPT.equals(context)) {
      result = testFamilyForMp1(updatedMatcherList);
    }

    if (result) {
      for (DeviceMatcher matcher : updatedMatcherList) {
        // Vendor, subfamily and name matchers never affect the result here; every other attribute
        // must match.
        switch (matcher.getAttribute()) {
          case VENDOR:
          case SUBFAMILY:
          case NAME:
            continue;
          default:
            // The loop keeps running after a failure; result can only turn false, never back to
            // true.
            if (matcher.matches(mcu) == false) {
              result = false;
            }
        }
      }
    }
    return result;
  }

  /**
   * Takes the first FAMILY matcher in HashSet iteration order, so which one is arbitrary if
   * several exist. It removes that matcher and returns its match result, or false when there is
   * none.
   */
  private boolean testFamilyForMp1(Set<DeviceMatcher> updatedMatcherList) {
    boolean result;
    DeviceMatcher familyDeviceMatcher = null;
    for (DeviceMatcher matcher : updatedMatcherList) {
      if (DeviceAttribute.FAMILY.equals(matcher.getAttribute())) {
        familyDeviceMatcher = matcher;
        break;
      }
    }

    if (familyDeviceMatcher != null) {
      updatedMatcherList.remove(familyDeviceMatcher);
      result = familyDeviceMatcher.matches(mcu);
    } else {
      result = false;
    }
    return result;
  }


}
