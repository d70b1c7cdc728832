/*
 * Condition item that refers to another condition by id and forwards verification, validity,
 * matching builds and use marking to it. resolveOtherConditions must run first, because until then
 * the referenced condition is null and the forwarding methods throw. An id not found in the map is
 * replaced by the shared dummy condition, which is never valid or verified. The dependency status
 * is not computed from the target but taken from the map of earlier changes; the item keeps the
 * last value seen, starting at UNKNOWN.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

public class EvaluatedConditionConditionItem extends EvaluatedConditionItem {

  private final String conditionId;
  /**
   * True only when the last resolve found a non-null condition for the id.
   */
  private boolean hasCondition;
  private EvaluatedCondition condition;
  private DependencyStatus status;

  public EvaluatedConditionConditionItem(String conditionId) {
    this.conditionId = conditionId;
    this.hasCondition = false;
    this.status = DependencyStatus.UNKNOWN;
  }


  @Override
  public boolean isVerified(EvaluationContext context) {
    return condition.isVerified(context);
  }

  @Override
  public boolean isVerified(McuEvaluator mcu, EvaluationContext context) {
    return condition.isVerified(mcu, context);
  }

  @Override
  public boolean isVerified(Context context, EvaluationContext evalContext) {
    return condition.isVerified(context, evalContext);
  }

  @Override
  public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
    return condition.isVerified(toolchain, context);
  }

  /**
   * Ignores which checker asks; pertinence depends only on the target being valid, which the dummy
   * never is.
   */
  @Override
  public boolean isPertinentFor(TestChecker checker) {
    // condition is resolved to filter unresolved conditions
    return condition.isValid();
  }

  @Override
  public void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions) {
    // A missing id, or one mapped to null, falls back to the dummy so later forwarding calls never
    // dereference null.
    condition = evaluatedConditions.get(conditionId);
    if (condition == null) {
      condition = DummyEvaluatedCondition.getInstance();
      hasCondition = false;
    } else {
      hasCondition = true;
    }
  }

  @Override
  public boolean dealsWithComponents() {
    // The null check covers the state before resolveOtherConditions, answering false instead of
    // throwing.
    return condition != null && condition.dealsWithComponents();
  }

  @Override
  public boolean hasCondition() {
    return hasCondition;
  }

  public EvaluatedCondition getCondition() {
    return condition;
  }

  @Override
  public void buildInternalMatchings(List<ModelComponent> modelComponents) {
    condition.buildInternalMatchings(modelComponents);
  }

  @Override
  public void buildExternalMatchings(List<ModelComponent> modelComponents) {
    condition.buildExternalMatchings(modelComponents);
  }

  @Override
  public String toString() {
    return String.format("condition='%s'", conditionId);
  }

  @Override
  public String toHtmlString() {
    return String.format("condition <b>%s</b>", conditionId);
  }

  @Override
  public String toDebugString() {
    // Shows the target's text, which is "dummy" when the id was not found.
    return condition.toString();
  }

  public void setUsed() {
    condition.setUsed();
  }

  @Override
  protected DependencyStatus getDependencyStatus(
      Map<String, DependencyStatus> conditionsPreviouslyChanged) {
    // Keeps the previous status when this id is absent from the map, so a status received once
    // persists across later calls.
    if (conditionsPreviouslyChanged.containsKey(conditionId)) {
      status = conditionsPreviouslyChanged.get(conditionId);
    }
    return status;
  }

}
