/*
 * Interface for a condition as the solver uses it. A condition is looked up by id and linked to
 * the other conditions it can reference. It is filled with internal and external component
 * matchings, then verified against one of four kinds of target, and it reports a dependency
 * status. Its items are exposed separately as required, accepted and denied lists.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

/**
 * A condition of the database. It is a collection of items that is used to define a condition for
 * other elements in the database.
 */
public interface EvaluatedCondition {

  public String getId();

  /**
   * Receives every condition keyed by id so that references to other conditions can be looked up.
   */
  void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions);

  boolean isValid();

  /**
   * Four isVerified overloads, one per kind of checker: evaluation context only, MCU evaluator,
   * Context, or Toolchain.
   */
  boolean isVerified(EvaluationContext context);

  boolean isVerified(McuEvaluator mcu, EvaluationContext context);

  boolean isVerified(Context context, EvaluationContext evalContext);

  boolean isVerified(Toolchain toolchain, EvaluationContext context);

  boolean dealsWithComponents();

  boolean dealsWithDevices();

  /**
   * Internal and external matchings are built from separate component lists and kept apart for
   * status computation.
   */
  void buildInternalMatchings(List<ModelComponent> modelComponents);

  void buildExternalMatchings(List<ModelComponent> externalComponents);

  List<EvaluatedConditionItem> getRequiredItems();

  List<EvaluatedConditionItem> getAcceptedItems();

  List<EvaluatedConditionItem> getDeniedItems();

  void setUsed();

  boolean isUsed();

  boolean hasSubCondition();


  DependencyStatus getDependencyStatus();

  /**
   * Two update variants: one gets only the conditions that just changed, the other also gets those
   * changed in an earlier pass.
   */
  void updateDependencyStatus(ModelComponent modifiedComponent,
      Map<String, DependencyStatus> conditionsJustChanged);

  void updateDependencyStatus(ModelComponent modifiedComponent,
      Map<String, DependencyStatus> conditionsPreviouslyChanged,
      Map<String, DependencyStatus> conditionsJustChanged);

  void clearMatchings();

}
