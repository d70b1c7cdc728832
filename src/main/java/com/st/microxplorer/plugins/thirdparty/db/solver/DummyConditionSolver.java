/*
 * Implements the condition solver interface with no conditions at all: every check passes, no
 * matchings are recorded and no status changes are reported.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

/**
 * dummy conditionSolver, to use when no condition should be checked
 *
 */
public class DummyConditionSolver implements ConditionSolverInterface{

    public DummyConditionSolver() {
    }
    
    @Override
    public boolean isVerified(String conditionId){
        // Every id passes, including ids a ConditionSolver would reject as unknown; the argument
        // is never read, so null is accepted.
        return true;
    }
    
    @Override
    public boolean isVerified(String conditionId,McuEvaluator mcu){
        // The mcu, context and toolchain arguments are not read in these overloads either.
        return true;
    }
    
    @Override
    public boolean isVerified(String conditionId,Context context) {
        return true;
    }
    
    @Override
    public boolean isVerified(String conditionId,Toolchain toolchain){
        return true;
    }

    @Override
    public void buildInternalMatchings(List<ModelComponent> localComponents) {
      //deliberately empty
    }

    @Override
    public void buildExternalMatchings(List<ModelComponent> externalComponents){
      //deliberately empty
    }

    @Override
    public EvaluatedCondition getCondition(String condition){
      // Callers receive null for every id and must handle that case.
      return null;
    }
    
    @Override
    public DependencyStatus getDependencyStatus(String condition){
      // UNKNOWN is also what ConditionSolver returns for an id it does not hold.
      return DependencyStatus.UNKNOWN;
    }
    
    /**
     * Leaves changedConditions untouched, so the caller sees no changes.
     */
    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions) {
    }

    @Override
    public void cleanMatchings() {
    }

}
