/*
 * Provides one shared placeholder item for a test that names no attribute and no condition
 * reference. It never verifies, is pertinent to no checker, reports itself invalid through
 * isValid, renders as a question mark and gives UNKNOWN as its dependency status. getInstance
 * creates the single instance on first use and hands the same object to every caller.
 */
package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.db.solver.Toolchain;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.McuEvaluator;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.TestChecker;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.Map;

/**
 *  Dummy item to use when there is not real condition item.
 */
public class EvaluatedConditionDummyItem extends EvaluatedConditionItem {

	/**
	 * Null until the first getInstance call; after that the same object is returned each time.
	 */
	private static EvaluatedConditionDummyItem instance = null;
	
	/**
	 * Private, so getInstance is the only way to obtain this item.
	 */
	private
	EvaluatedConditionDummyItem() {
		super();
	}
	
	@Override
	public
	boolean isVerified(EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(McuEvaluator mcuEvaluator,
			EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(Context context, EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isVerified(Toolchain toolchain,	EvaluationContext evalContext) {
		return false;
	}

	@Override
	public
	boolean isPertinentFor(TestChecker checker) {
		return false;
	}
	
	/**
	 * Returns false, unlike the base class default, so callers can tell this placeholder apart
	 * from an item that can be checked.
	 */
	@Override
	public
	boolean isValid() {
		return false;
	}
	
	/**
	 * <p> Get a reference to the dummy condition item.
	 * 
	 * @return Reference to the dummy condition item
	 */
	public static
	EvaluatedConditionDummyItem getInstance() {
		if (instance == null) {
			instance = new EvaluatedConditionDummyItem();
		}
		
		return instance;
	}
	
	@Override
	public
	String toString() {
		return "?";
	}
	
	@Override
	public
	String toHtmlString() {
		return "<i>?</i>";
	}
	
	@Override
	public
	String toDebugString() {
		return "dummy";
	}
	
    @Override
    protected
    DependencyStatus getDependencyStatus(Map<String, DependencyStatus> conditionsPreviouslyChanged) {
    	return DependencyStatus.UNKNOWN;
    }

}
