/*
 * Condition item satisfied by selected components. Its matchers are applied to component lists to
 * collect internal and external matchings; a component enters a set only when every matcher
 * accepts it. isVerified is true as soon as one matched component is selected. getDependencyStatus
 * grades the item by which set is empty and which holds a selected component. It answers false to
 * the MCU, context and toolchain overloads and is pertinent only for checkers that deal with
 * components.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.getter.component.ComponentAttribute;
import com.st.microxplorer.plugins.thirdparty.db.solver.matcher.ComponentMatcher;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EvaluatedConditionComponentItem extends EvaluatedConditionItem {

  /**
   * Stored as given, not copied. An empty set makes every component match and the status
   * NO_DEPENDENCY.
   */
  private final Set<ComponentMatcher> matchers;

  /**
   * Sets, so building twice from the same list adds no duplicates under ModelComponent equality.
   * They only grow until clearMatchings replaces them.
   */
  private Set<ModelComponent> internalMatchings;
  private Set<ModelComponent> externalMatchings;


  public EvaluatedConditionComponentItem(Set<ComponentMatcher> matchers) {
    this.matchers = matchers;
    // Creates the two empty sets; the first build or isVerified call relies on them being
    // non-null.
    clearMatchings();
  }

  @Override
  public boolean isVerified(EvaluationContext context) {
    // Internal matches are checked before external ones, but a selected match in either set is
    // enough. An item with no matchings yet is never verified.
    for (ModelComponent component : internalMatchings) {
      if (component.isSelected()) {
        // if the matching component is selected
        return true;
      }
    }
    for (ModelComponent component : externalMatchings) {
      if (component.isSelected()) {
        // if the matching component is selected
        return true;
      }
    }
    // no matching component is selected
    return false;
  }

  @Override
  public boolean isVerified(McuEvaluator mcu, EvaluationContext context) {
    return false;
  }

  @Override
  public boolean isVerified(Context context, EvaluationContext evalContext) {
    return false;
  }

  @Override
  public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
    return false;
  }

  @Override
  public boolean isPertinentFor(TestChecker checker) {
    return checker.dealsWithComponent();
  }

  @Override
  public boolean dealsWithComponents() {
    return true;
  }



  @Override
  public Set<ModelComponent> getInternalMatchings() {
    // Returns the set object itself, so callers see later builds until clearMatchings swaps in a
    // new set.
    return internalMatchings;
  }

  @Override
  public Set<ModelComponent> getExternalMatchings() {
    return externalMatchings;
  }

  @Override
  public void buildInternalMatchings(List<ModelComponent> modelComponents) {
    // Appends to the existing set; call clearMatchings first to rebuild from scratch.
    fillMatchings(internalMatchings, modelComponents, matchers);
  }

  @Override
  public void buildExternalMatchings(List<ModelComponent> modelComponents) {
    fillMatchings(externalMatchings, modelComponents, matchers);
  }

  @Override
  public String toString() {
    return buildString(matchers);
  }

  @Override
  public String toHtmlString() {
    return buildHtmlString(matchers);
  }

  @Override
  public String toDebugString() {
    // as EnumMap are natural ordered, to keep order of result we use this map instead of an
    // HashMap.
    EnumMap<ComponentAttribute, String> items = new EnumMap<>(ComponentAttribute.class);
    // Every attribute starts as empty text, so an attribute with no matcher still gets its slot in
    // the output.
    for (ComponentAttribute attribute : ComponentAttribute.values()) {
      items.put(attribute, StringUtils.EMPTY);
    }
    // If two matchers share an attribute, the one iterated later overwrites the earlier value.
    for (ComponentMatcher matcher : matchers) {
      items.put(matcher.getAttribute(), matcher.getValue());
    }
    return buildDebugString(items);
  }

  @Override
  public void clearMatchings() {
    // Assigns new sets rather than clearing the old ones, so sets handed out earlier by the
    // getters keep their contents.
    internalMatchings = new HashSet<>();
    externalMatchings = new HashSet<>();
  }

  /**
   * Joins eight attributes in a fixed order with colons. Example: with only VENDOR=A and CLASS=B
   * set, the result is "A:B::::::". Keys missing from the map give null, which StringUtils.join
   * writes as empty text.
   */
  public static String buildDebugString(Map<ComponentAttribute, String> items) {
    List<String> tokens = new ArrayList<>(8);
    tokens.add(items.get(ComponentAttribute.VENDOR));
    tokens.add(items.get(ComponentAttribute.CLASS));
    tokens.add(items.get(ComponentAttribute.BUNDLE));
    tokens.add(items.get(ComponentAttribute.GROUP));
    tokens.add(items.get(ComponentAttribute.SUB));
    tokens.add(items.get(ComponentAttribute.VERSION));
    tokens.add(items.get(ComponentAttribute.VARIANT));
    tokens.add(items.get(ComponentAttribute.API_VERSION));
    return StringUtils.join(tokens, ":");
  }

  @Override
  protected DependencyStatus getDependencyStatus(
      Map<String, DependencyStatus> conditionsPreviouslyChanged) {
    // The previously-changed map is not consulted; the status depends only on the matchers and the
    // two matching sets.
    if (matchers.isEmpty()) {
      return DependencyStatus.NO_DEPENDENCY;
    }

    // Example: internal empty and external {x} unselected gives OK_WITH_EXTERNAL. Internal {y}
    // unselected and external empty gives OK_WITH_INTERNAL. Any selected match gives OK.
    if (internalMatchings.isEmpty()) {
      return getDependencyStatusFromExternals();
    } else {
      return getDependencyStatusFromInternalsOrExternals();
    }
  }

  private DependencyStatus getDependencyStatusFromExternals() {
    // No match in either set means the dependency cannot be met.
    if (externalMatchings.isEmpty()) {
      return DependencyStatus.KO;
    }
    // A selected external match satisfies the dependency; otherwise a candidate exists but still
    // has to be selected.
    if (hasSolutions(externalMatchings)) {
      return DependencyStatus.OK;
    } else {
      return DependencyStatus.OK_WITH_EXTERNAL;
    }
  }

  private DependencyStatus getDependencyStatusFromInternalsOrExternals() {
    // A selected internal match wins. Otherwise the result depends on whether external matches
    // exist and whether one of them is selected.
    if (hasSolutions(internalMatchings)) {
      return DependencyStatus.OK;
    } else if (externalMatchings.isEmpty()) {
      return DependencyStatus.OK_WITH_INTERNAL;
    } else {
      if (hasSolutions(externalMatchings)) {
        return DependencyStatus.OK;
      } else {
        return DependencyStatus.OK_WITH_INTERNAL_OR_EXTERNAL;
      }
    }
  }

  private static void fillMatchings(Set<ModelComponent> matchings,
      List<ModelComponent> components, Set<ComponentMatcher> matchers) {
    for (ModelComponent component : components) {
      fillMatchings(matchings, component, matchers);
    }
  }

  private static void fillMatchings(Set<ModelComponent> matchings, ModelComponent component,
      Set<ComponentMatcher> matchers) {
    // A component is added only if every matcher accepts it; the first rejection stops testing the
    // remaining matchers.
    boolean fail = false;
    for (ComponentMatcher matcher : matchers) {
      if (!matcher.matches(component)) {
        fail = true;
        break;
      }
    }
    if (!fail) {
      matchings.add(component);
    }
  }

  /**
   * Same selection test as isVerified, applied to a single set.
   */
  private static boolean hasSolutions(Set<ModelComponent> matchings) {
    for (ModelComponent component : matchings) {
      if (component.isSelected()) {
        return true;
      }
    }
    return false;
  }

}
