/*
 * Null-object condition used when a referenced condition id is not found, as
 * EvaluatedConditionConditionItem.resolveOtherConditions does. It is a lazily created singleton
 * that is never valid, never verified under any overload and deals with nothing. It holds no items
 * and ignores every build, update and use call. Delegating to it therefore yields false, empty
 * lists and UNKNOWN status instead of a null dereference.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DummyEvaluatedCondition implements EvaluatedCondition {

  /**
   * Created on the first getInstance call and shared afterwards.
   */
  private static DummyEvaluatedCondition instance;

  /**
   * Private so getInstance is the only way to obtain the object.
   */
  private DummyEvaluatedCondition() {}

  @Override
  public String getId() {
    return "?";
  }

  @Override
  public void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions) {
    // do nothing
  }

  @Override
  public boolean isValid() {
    // False lets EvaluatedConditionConditionItem.isPertinentFor filter out items whose condition
    // id did not resolve.
    return false;
  }

  @Override
  public boolean isVerified(EvaluationContext context) {
    // Every isVerified overload answers false, so an unresolved reference never counts as
    // satisfied.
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
  public boolean dealsWithComponents() {
    return false;
  }

  @Override
  public boolean dealsWithDevices() {
    return false;
  }

  @Override
  public void buildInternalMatchings(List<ModelComponent> modelComponents) {
    // do nothing
  }

  @Override
  public void buildExternalMatchings(List<ModelComponent> externalComponents) {
    // do nothing
  }

  @Override
  public List<EvaluatedConditionItem> getRequiredItems() {
    // Empty immutable lists, so callers iterating required, accepted or denied items simply do
    // nothing.
    return Collections.emptyList();
  }

  @Override
  public List<EvaluatedConditionItem> getAcceptedItems() {
    return Collections.emptyList();
  }

  @Override
  public List<EvaluatedConditionItem> getDeniedItems() {
    return Collections.emptyList();
  }

  @Override
  public void setUsed() {
    // nothing to do
  }

  @Override
  public boolean isUsed() {
    // Stays false because setUsed records nothing.
    return false;
  }

  @Override
  public boolean hasSubCondition() {
    return false;
  }

  @Override
  public String toString() {
    return "dummy";
  }

  public static DummyEvaluatedCondition getInstance() {
    if (instance == null) {
      instance = new DummyEvaluatedCondition();
    }
    return instance;
  }

  @Override
  public DependencyStatus getDependencyStatus() {
    // UNKNOWN is also the initial status of an EvaluatedConditionConditionItem.
    return DependencyStatus.UNKNOWN;
  }

  /**
   * Status updates are ignored, so getDependencyStatus keeps answering UNKNOWN.
   */
  @Override
  public void updateDependencyStatus(ModelComponent modifiedComponent,
      Map<String, DependencyStatus> conditionsJustChanged) {

  }

  @Override
  public void updateDependencyStatus(ModelComponent modifiedComponent,
      Map<String, DependencyStatus> conditionsPreviouslyChanged,
      Map<String, DependencyStatus> conditionsJustChanged) {

  }

  @Override
  public void clearMatchings() {

  }

}
