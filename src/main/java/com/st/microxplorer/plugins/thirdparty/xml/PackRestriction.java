package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.device.DeviceAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.toolchain.ToolchainAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.DeviceMatcher;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ToolchainMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A base class for creating "restriction" objects -- objects which specify applicability or 
 * availability, relative to the selected target mcu, etc.
 */
public class PackRestriction {

  /**
   * Shared instance with no matchers; matches and matchesCompiler always return true for it, and
   * both applicability flags are false.
   */
  private final static PackRestriction DEFAULT = new PackRestriction();

  private final List<DeviceMatcher> deviceMatchers;
  private final ToolchainMatcher compilerMatcher;
  private boolean applicableToDevice;
  private boolean applicableToToolchain;

  private PackRestriction() {
    deviceMatchers = Collections.emptyList();
    compilerMatcher = null;
    applicableToDevice = false;
    applicableToToolchain = false;
  }

  /**
   * All four arguments must be non-null because isEmpty is called on each; an empty string means
   * no constraint on that attribute.
   */
  public PackRestriction(String vendor, String device, String core, String compiler) {
    deviceMatchers = new ArrayList<DeviceMatcher>();
    if (!vendor.isEmpty())
      deviceMatchers.add(new DeviceMatcher(DeviceAttribute.VENDOR,vendor));
    if (!device.isEmpty())
      deviceMatchers.add(new DeviceMatcher(DeviceAttribute.NAME,device));
    if (!core.isEmpty())
      deviceMatchers.add(new DeviceMatcher(DeviceAttribute.CORE,core));
    // False when vendor, device and core are all empty, even though matches then still returns
    // true.
    applicableToDevice = !deviceMatchers.isEmpty();
    if (!compiler.isEmpty()) {
      compilerMatcher = new ToolchainMatcher(ToolchainAttribute.COMPILER,compiler);
    } else {
      compilerMatcher = null;
    }
    applicableToToolchain = (compilerMatcher != null);
  }

  /**
   * Indicates if this restriction constrains the selected device
   * @return true if this rule has at least one constraint related to device
   */
  public boolean isApplicableToDevice() {
    return applicableToDevice;
  }
  /**
   * Indicates if this restriction constrains the selected toolchain
   * @return true if this rule has a constraint related to the compiler
   */
  public boolean isApplicableToToolchain() {
    return applicableToToolchain;
  }

  /**
   * Determine if the constraints set in this restriction matches the given mcu or not.
   *
   * @param pMcu The handle of the mcu profile to test the condition on.
   * @return if every devices matcher in {@link #deviceMatchers} matches the device return true.
   */
  public boolean matches(final Mcu pMcu) {
    boolean matching = true;
    // A null mcu is never checked and counts as a match, as does an empty matcher list.
    if (pMcu != null) {
      // All device matchers must accept the mcu; the first failing one stops the loop.
      for (DeviceMatcher matcher : deviceMatchers) {
        if (!matcher.matches(pMcu)) {
          matching=false;
          break;
        }
      }      
    }
    return matching;
  }
  /**
   * Determine if the constraints set in this restriction matches the given compiler or not.
   * @param pCompiler The compiler name
   * @return true if there is no compiler specified or if the compiler matches the assertion
   */
  public boolean matchesCompiler (String pCompiler) {
    boolean matching = true;
    // No compiler constraint, or a null or empty compiler name, counts as a match.
    if (compilerMatcher!=null && pCompiler!=null && !pCompiler.isEmpty() )
    {
      // Only the compiler name is supplied; the toolchain is built with an empty map.
      Toolchain toolchain=new Toolchain(pCompiler,Collections.emptyMap());
      if (!compilerMatcher.matches(toolchain,EvaluationContext.TOP)) {
        matching = false;
      }      
    }
    return matching;
  }
  /**
   * Get the pack restriction of the pack that doesn't have any restriction
   * @return the default restriction without any constraint
   */
  public static PackRestriction getDefault() {
    return DEFAULT;
  }
}
