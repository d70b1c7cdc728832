/*
 * Evaluates a condition made of accept, require and deny test lists against a project, an MCU, a
 * context or a toolchain. Each public isVerified wraps its target in a TestChecker and passes it
 * to the private isVerified, which checks the deny, require and accept lists in that order.
 * Resolving referenced conditions, building and clearing component matchings, and marking use are
 * passed on to every item in all three lists. The dealsWithDevices flag is set at construction,
 * hasSubCondition by resolveOtherConditions and dealsWithComponents by buildExternalMatchings, so
 * those getters read false until the matching call has run.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.conditions.Test;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ContextChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ProjectChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.ToolchainChecker;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Evaluated condition
 */
public class RealEvaluatedCondition implements EvaluatedCondition {


    private static final Logger LOGGER = LogManager.getLogger(RealEvaluatedCondition.class) ;
    /**
     * Format arguments are the condition id, the kind of target being checked and the target's
     * name.
     */
    private static final String DEBUG_MESSAGE1 = "Verifying condition '%s' for %s %s";

    private final String id;
    private final List<EvaluatedConditionItem> acceptList;
    private final List<EvaluatedConditionItem> requireList;
    private final List<EvaluatedConditionItem> denyList;
    /**
     * Only ever set to true, by checkDealsWithComponents during buildExternalMatchings, and never
     * reset.
     */
    private boolean dealsWithComponents;
    /**
     * Set in the constructor if any built test item deals with devices.
     */
    private boolean dealsWithDevices;
    private boolean used;
    private DependencyStatus status;
    /**
     * Set by resolveOtherConditions once any item reports a condition.
     */
    private boolean hasSubCondition;

    /**
     * Constructor
     * @param condition condition
     */
    public RealEvaluatedCondition(Condition condition) {
        this.id = condition.getId();
        // Each list keeps only the items the builder reports as valid. A composite test is logged
        // and left out, so a list can end up shorter than the source list, or empty.
        this.acceptList = createEvaluatedTestList(condition.getAcceptList());
        this.requireList = createEvaluatedTestList(condition.getRequireList());
        this.denyList = createEvaluatedTestList(condition.getDenyList());
        this.status = DependencyStatus.UNKNOWN;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions) {
        resolveOtherConditions(evaluatedConditions, this.acceptList);
        resolveOtherConditions(evaluatedConditions, this.requireList);
        resolveOtherConditions(evaluatedConditions, this.denyList);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isVerified(EvaluationContext context) {
        // The project check builds a ProjectChecker with no target object, so only items pertinent
        // to that checker count.
        return isVerified(new ProjectChecker());
    }

    @Override
    public boolean isVerified(McuEvaluator mcu, EvaluationContext context) {
        LOGGER.debug(String.format(DEBUG_MESSAGE1, this.id, "MCU", mcu.getName()));
        return isVerified(new McuChecker(mcu));
    }

    @Override
    public boolean isVerified(Context context, EvaluationContext evalContext) {
        LOGGER.debug(String.format(DEBUG_MESSAGE1, this.id, "context", context.getName()));
        return isVerified(new ContextChecker(context));
    }

    @Override
    public boolean isVerified(Toolchain toolchain, EvaluationContext context) {
        LOGGER.debug(String.format(DEBUG_MESSAGE1, this.id, "toolchain", toolchain.getName()));
        return isVerified(new ToolchainChecker(toolchain));
    }

    @Override
    public void buildInternalMatchings(List<ModelComponent> modelComponents) {
        buildInternalMatchings(modelComponents, this.acceptList);
        buildInternalMatchings(modelComponents, this.requireList);
        buildInternalMatchings(modelComponents, this.denyList);
    }

    @Override
    public void buildExternalMatchings(List<ModelComponent> externalComponents) {
        // The component flag is computed here rather than in the constructor, so
        // dealsWithComponents() reads false until external matchings are built.
        checkDealsWithComponents();
        buildExternalMatchings(externalComponents, this.acceptList);
        buildExternalMatchings(externalComponents, this.requireList);
        buildExternalMatchings(externalComponents, this.denyList);
    }

    @Override
    public List<EvaluatedConditionItem> getRequiredItems() {
        return requireList;
    }

    @Override
    public List<EvaluatedConditionItem> getAcceptedItems() {
        return acceptList;
    }

    @Override
    public List<EvaluatedConditionItem> getDeniedItems() {
        return denyList;
    }

    @Override
    public boolean dealsWithComponents() {
        return dealsWithComponents;
    }

    @Override
    public boolean dealsWithDevices() {
        return dealsWithDevices;
    }

    @Override
    public void setUsed() {
        // Marks this condition first, then passes the mark to every nested condition item in the
        // three lists.
        this.used = true;
        setUsed(this.acceptList);
        setUsed(this.requireList);
        setUsed(this.denyList);
    }

    private void setUsed(List<EvaluatedConditionItem> list) {
        for (EvaluatedConditionItem item : list) {
            // Any item reporting hasCondition() must be an EvaluatedConditionConditionItem, or the
            // cast throws ClassCastException.
            if (item.hasCondition()) {
                ((EvaluatedConditionConditionItem)item).setUsed();
            }
        }
    }

    @Override
    public boolean isUsed() {
        return this.used;
    }

    @Override
    public boolean hasSubCondition() {
        return this.hasSubCondition;
    }

    @Override
    public String toString() {
        return this.id;
    }

    @Override
    public DependencyStatus getDependencyStatus() {
        return this.status;
    }

    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String,DependencyStatus> changedConditions) {
        // Delegates to the three-argument form with an empty map for previously changed
        // conditions.
        updateDependencyStatus(modifiedComponent, Collections.emptyMap(), changedConditions);
    }

    @Override
    public void updateDependencyStatus(ModelComponent modifiedComponent, Map<String,DependencyStatus> conditionsPreviouslyChanged, Map<String,DependencyStatus> conditionsJustChanged) {
    }

    @Override
    public void clearMatchings() {
        clearMatchings(this.acceptList);
        clearMatchings(this.requireList);
        clearMatchings(this.denyList);
    }

    /**
     * Items not pertinent for the checker are skipped in every list, and an empty list passes.
     * Example: with an empty deny list, a require list where all pertinent items match, and an
     * accept list whose only pertinent item does not match, the result is false.
     */
    private boolean isVerified(TestChecker checker) {
        boolean verified = true;
        if (!this.denyList.isEmpty()) {
            verified = checkDenyList(checker);
        }
        if (!this.requireList.isEmpty()) {
            // The && short-circuits, so once a deny match has failed the condition, the require
            // and accept lists are not checked.
            verified = verified && checkRequireList(checker);
        }
        if (!this.acceptList.isEmpty()) {
            verified = verified && checkAcceptList(checker);
        }
        LOGGER.debug(this.id + " = " + verified);
        return verified;
    }

    private boolean checkDenyList(TestChecker checker) {
        for (EvaluatedConditionItem test : this.denyList) {
            // A single pertinent deny item that matches fails the whole condition.
            if (test.isPertinentFor(checker) && checker.testMatches(test, EvaluationContext.DENY)) {
                LOGGER.debug("denied match: " + test.toString());
                return false;
            }
        }
        return true;
    }

    private boolean checkRequireList(TestChecker checker) {
        for (EvaluatedConditionItem test : this.requireList) {
            // A single pertinent require item that does not match fails the whole condition.
            if (test.isPertinentFor(checker) && !checker.testMatches(test, EvaluationContext.REQUIRE)) {
                LOGGER.debug("required missing: " + test.toString());
                return false;
            }
        }
        return true;
    }

    private boolean checkAcceptList(TestChecker checker) {
        // Tracks whether any accept item applied, so a list with no pertinent items passes instead
        // of failing.
        boolean hasPertinentAccepts = false;
        for (EvaluatedConditionItem test : this.acceptList) {
            if (test.isPertinentFor(checker)) {
                hasPertinentAccepts = true;
                // The first pertinent accept match is enough, so the remaining accept items are
                // not tested.
                if (checker.testMatches(test, EvaluationContext.ACCEPT)) {
                    LOGGER.debug("accept matched: " + test.toString());
                    return true;
                }
            }
        }
        if (hasPertinentAccepts)
        {
            LOGGER.debug("no accept matched");
            return false;
        }
        LOGGER.debug("no pertinent accept found");
        return true;
    }

    /**
     * Scans only the accept and require lists.
     */
    private void checkDealsWithComponents() {
        for (EvaluatedConditionItem item : this.acceptList) {
            if (item.dealsWithComponents()) {
                this.dealsWithComponents = true;
            }
        }
        for (EvaluatedConditionItem item : this.requireList) {
            if (item.dealsWithComponents()) {
                this.dealsWithComponents = true;
            }
        }
    }

    /**
     * Called from the constructor, so it writes dealsWithDevices while the object is being built.
     */
    private List<EvaluatedConditionItem> createEvaluatedTestList(List<Test> tests) {
        List<EvaluatedConditionItem> evaluatedTests = new ArrayList<>();
        for (Test test : tests) {
            try {
                EvaluatedConditionItem item = new EvaluatedConditionItemBuilder(test).build();
                if (item.isValid()) {
                    evaluatedTests.add(item);
                }
                // The device flag is taken from every built item, including items dropped as not
                // valid.
                if (item.dealsWithDevices()) {
                    this.dealsWithDevices = true;
                }
            }
            catch (EvaluatedConditionItemBuilder.CompositeConditionException e) {
                // The composite test is skipped, and the remaining tests are still built.
                LOGGER.error("Found unsupported composite condition: " + e.getMessage());
            }
        }
        return evaluatedTests;
    }

    private void resolveOtherConditions(Map<String, EvaluatedCondition> evaluatedConditions, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.resolveOtherConditions(evaluatedConditions);
            // Checked after the item resolves against the map, so the flag reflects the resolved
            // state.
            if (test.hasCondition()) {
                this.hasSubCondition = true;
            }
        }
    }

    private static void buildInternalMatchings(List<ModelComponent> modelComponents, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.buildInternalMatchings(modelComponents);
        }
    }

    private static void buildExternalMatchings(List<ModelComponent> modelComponents, List<EvaluatedConditionItem> tests) {
        for (EvaluatedConditionItem test : tests) {
            test.buildExternalMatchings(modelComponents);
        }
    }

    private static void clearMatchings(List<EvaluatedConditionItem> list) {
        for (EvaluatedConditionItem test : list) {
            test.clearMatchings();
        }
    }
}
