package com.st.microxplorer.plugins.thirdparty.db.solver;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.List;
import java.util.Map;

/**
 * interface of an object capable of resolving condition
 *
 */
public interface ConditionSolverInterface {

    /**
     * check if the conditions is verified
     * 
     * @param conditionId id of the condition to check
     * 
     * @return true if the condition is verified, false otherwise
     */
    boolean isVerified(String conditionId);

    /**
     * check if the conditions is verified
     * 
     * @param conditionId id of the condition to check
     * @param mcu the current mcu
     * 
     * @return true if the condition is verified, false otherwise
     */
    boolean isVerified(String conditionId, McuEvaluator mcu);

    /**
     * check if the conditions is verified
     * 
     * @param conditionId id of the condition to check
     * @param context the current mcu context
     * 
     * @return true if the condition is verified, false otherwise
     */
    boolean isVerified(String conditionId, Context context);

    /**
     * check if the conditions is verified
     * 
     * @param conditionId id of the condition to check
     * @param toolchain the current top level toolchain
     * 
     * @return true if the condition is verified, false otherwise
     */
    boolean isVerified(String conditionId, Toolchain toolchain);

    /**
     * mark all the internal component that satisfy each conditions of this conditionSolver. It will helps
     * finding all component that should be mark as needed
     * 
     * @param modelComponents all the local components used to build the list of all possible component
     */
    void buildInternalMatchings(List<ModelComponent> modelComponents);

    /**
     * mark all the external component that satisfy each conditions of this conditionSolver. It will helps
     * finding all the pack that should be mark as needed. It must be call AFTER calling the
     * {@link #buildInternalMatchings(List)} function
     * 
     * @param externalComponents all the external components used to build the list of all possible component
     */
    void buildExternalMatchings(List<ModelComponent> externalComponents);

    /**
     * get the EvaluedCondition used by this solver
     * 
     * @param condition id of the condition to get
     * 
     * @return the condition corresponding to the id, or null if there is none
     */
    EvaluatedCondition getCondition(String condition);

    /**
     * get the depedency status for this condition
     * 
     * @param condition condition to get the dependency status
     * @return the status of the condition
     */
    DependencyStatus getDependencyStatus(String condition);

    /**
     * update the dependency status according to the status of the input component
     * 
     * @param modifiedComponent component to update
     * @param changedConditions map filled with all changed conditions
     */
    void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions);

    /**
     * clean all the listed matchings
     */
    void cleanMatchings();

}
