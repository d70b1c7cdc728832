/*
 * Builds a table of evaluated conditions, indexed by id, from a list of condition definitions. It
 * answers whether a given condition holds for the current selection, an MCU, an MCU context or a
 * toolchain. Construction wraps each definition, lets each one resolve references to the others
 * through the shared map, and splits them into conditions with and without subconditions.
 * buildInternalMatchings marks as used every condition a local component references, then has each
 * used condition record its matching local components; buildExternalMatchings does the same for
 * external components and depends on the flags set by the internal pass. updateDependencyStatus
 * recomputes standalone conditions first, then propagates the changes to complex conditions round
 * by round.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver;

import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.EvaluationContext;
import com.st.microxplorer.plugins.thirdparty.db.solver.condition.RealEvaluatedCondition;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class to solve a set of condition: it capable of building the list of component/pack matching all conditions
 * and provide the interface to ask if an element defined in a XML file match the condition.
 *
 */
public class ConditionSolver implements ConditionSolverInterface{
    private static final Logger LOGGER = LogManager.getLogger(ConditionSolver.class);

    // stand alone conditions: doesn't contains subconditions
    private List<EvaluatedCondition> simpleConditions;
    // complex conditions: conditions composed of at least one subcondition
    private List<EvaluatedCondition> complexConditions;
    // all conditions/condition id accessed by their id
    final Map<String,EvaluatedCondition> evaluatedConditions;
    
    
    /**
     * create a conditionSolver from a list of condition. The solver will take care
     * of solving any dependency between the conditions
     * 
     * @param conditions
     */
    public ConditionSolver(List<Condition> conditions) {
        // All three collections are presized to the input count, which is an upper bound for each
        // of them.
        evaluatedConditions = new HashMap<String, EvaluatedCondition>(conditions.size());
        simpleConditions = new ArrayList<EvaluatedCondition>(conditions.size());
        complexConditions = new ArrayList<EvaluatedCondition>(conditions.size());
        
        //load all conditions
        for(Condition condition:conditions){
          // The id is the map key, so a later condition with a duplicate id replaces the earlier
          // one.
          EvaluatedCondition evaluatedCondition = new RealEvaluatedCondition(condition); 
          evaluatedConditions.put(evaluatedCondition.getId(),evaluatedCondition);
        }
        
        //map the others condition to their children
        for(EvaluatedCondition evaluatedCondition: evaluatedConditions.values()){
            // Every condition is loaded before this second loop, so a condition can resolve a
            // reference to one defined later in the list.
            evaluatedCondition.resolveOtherConditions(evaluatedConditions);
            // Each condition lands in exactly one of the two lists, and updateDependencyStatus
            // relies on this split.
            if(evaluatedCondition.hasSubCondition()){
                complexConditions.add(evaluatedCondition);
            }else{
                simpleConditions.add(evaluatedCondition);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#isVerified(java.lang.String)
     */
    @Override
    public boolean isVerified(String conditionId){
      boolean result;
      // An empty id means no condition and counts as satisfied, while an id not in the map counts
      // as not satisfied; a null id throws because isEmpty is called on it.
      if(conditionId.isEmpty()){
        result = true;
      }else{
        // Evaluation starts at EvaluationContext.TOP, and the three overloads below follow the
        // same empty and unknown id rules.
        if(evaluatedConditions.containsKey(conditionId))
          result = evaluatedConditions.get(conditionId).isVerified(EvaluationContext.TOP);
        else
          result = false;
      }
      LOGGER.debug(String.format("'%s' [components] = %s",conditionId,result));
      return result;
    }
    
    
    
    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#isVerified(java.lang.String, com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator)
     */
    @Override
    public boolean isVerified(String conditionId,McuEvaluator mcu){
      boolean result;
      if(conditionId.isEmpty()){
        result =  true;
      }else{
        if(evaluatedConditions.containsKey(conditionId))
          result =  evaluatedConditions.get(conditionId).isVerified(mcu,EvaluationContext.TOP);
        else
          result = false;
      }
      // mcu must be non-null because its name is logged even when the id is empty.
      LOGGER.debug(String.format("'%s' [mcu: %s] = %s",conditionId,mcu.getName(),result));
      return result;
    }
    
    
    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#isVerified(java.lang.String, com.st.microxplorer.mcu.Context)
     */
    @Override
    public boolean isVerified(String conditionId,Context context) {
      boolean result;
      if(conditionId.isEmpty()){
        result = true;
      }else{
        if(evaluatedConditions.containsKey(conditionId))
          result = evaluatedConditions.get(conditionId).isVerified(context,EvaluationContext.TOP);
        else
          result = false;
      }
      // context must be non-null because its name is logged on every path.
      LOGGER.debug(String.format("'%s' [context: %s] = %s",conditionId,context.getName(),result));
      return result;
    }
    
    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#isVerified(java.lang.String, com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain)
     */
    @Override
    public boolean isVerified(String conditionId,Toolchain toolchain){
      boolean result;
      if(conditionId.isEmpty()){
        result = true;
      }else{
        if(evaluatedConditions.containsKey(conditionId))
          result = evaluatedConditions.get(conditionId).isVerified(toolchain,EvaluationContext.TOP);
        else
          result = false;
      }
      // toolchain must be non-null because toString is called on it on every path.
      LOGGER.debug(String.format("'%s' [toolchain: %s] = %s",conditionId,toolchain.toString(),result));
      return result;
    }

    
    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#buildInternalMatchings(java.util.List)
     */
    @Override
    public void buildInternalMatchings(List<ModelComponent> localComponents) {
      LOGGER.debug(String.format("Contains %d conditions",evaluatedConditions.size()));
      
      //mark as used every condition referenced by a component
      for(ModelComponent component: localComponents){
        String id = component.getCondition();
        // Components with an empty condition id impose no condition and are skipped; an unknown id
        // is logged as a warning and otherwise ignored.
        if(!id.isEmpty()){
          if(evaluatedConditions.containsKey(id))
            evaluatedConditions.get(id).setUsed();
          else
            LOGGER.warn(String.format("Component '%s' use an undefined condition '%s'",component.toString(),id));
        }
      }
      
      //for each used condition mark the internal component necessary to have it
      for(EvaluatedCondition condition: new ArrayList<>(evaluatedConditions.values())){
        // Only conditions referenced by some component get matchings built. The loop walks a copy
        // of the map values, so changes made to the map during these calls do not disturb the
        // iteration.
        if(condition.isUsed()){
          condition.buildInternalMatchings(localComponents);
        }
      }
      // Comparing this count with the one logged at the start shows how many conditions remain in
      // the map after the matching pass.
      LOGGER.debug(String.format("Remains %d conditions",evaluatedConditions.size()));
    }

    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#buildExternalMatchings(java.util.List)
     */
    @Override
    public void buildExternalMatchings(List<ModelComponent> externalComponents){
      //for each used condition mark the external component necessary to have it
      for(EvaluatedCondition condition: evaluatedConditions.values()){
        // Relies on the used flags set by buildInternalMatchings, which is why that pass must run
        // first.
        if(condition.isUsed()){
          condition.buildExternalMatchings(externalComponents);
        }
      }
    }

    @Override
    public EvaluatedCondition getCondition(String condition){
      // Returns null for an unknown id, whereas getDependencyStatus returns UNKNOWN.
      return evaluatedConditions.get(condition);
    }
    
    @Override
    public DependencyStatus getDependencyStatus(String condition){
      if(evaluatedConditions.containsKey(condition))
        return evaluatedConditions.get(condition).getDependencyStatus();
      //unknown condition id
      return DependencyStatus.UNKNOWN;
    }

    /* (non-Javadoc)
     * @see com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface#updateDependencyStatus(com.st.microxplorer.plugins.thirdparty.model.ModelComponent, java.util.Map)
     */
    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String, DependencyStatus> changedConditions) {
      
      // preprocess all condition to compute the standalone one
      Map<String,DependencyStatus> standaloneConditionsChanged = new HashMap<>(); 
      // Standalone conditions depend on no other condition, so they are updated once, before any
      // complex condition.
      for(EvaluatedCondition condition: simpleConditions){
        condition.updateDependencyStatus(modifiedComponent,standaloneConditionsChanged);
      }
      changedConditions.putAll(standaloneConditionsChanged);
        
      // Each round passes every complex condition only the conditions changed in the previous
      // round. Example: standalone A changes, round one changes complex B that uses A, round two
      // changes C that uses B, and round three changes nothing, so the loop ends.
      Map<String,DependencyStatus> previousConditionsChanged = standaloneConditionsChanged;
      //update the complex condition accordingly 
      while(!previousConditionsChanged.isEmpty()){
        Map<String,DependencyStatus> conditionsJustChanged = new HashMap<>();
        
        for(EvaluatedCondition condition: complexConditions){
          condition.updateDependencyStatus(modifiedComponent, previousConditionsChanged,conditionsJustChanged);
        }
        if(!conditionsJustChanged.isEmpty()){
          // Changes from every round are added to the caller's map, so it ends up holding both
          // standalone and complex changes.
          changedConditions.putAll(conditionsJustChanged);
        }
        previousConditionsChanged = conditionsJustChanged;
      }
    }

    @Override
    public void cleanMatchings(){
      for(EvaluatedCondition evaluatedCondition: evaluatedConditions.values()){
        // Clears the matchings recorded by both build passes on every condition.
        evaluatedCondition.clearMatchings();
      }
      
    }
}
