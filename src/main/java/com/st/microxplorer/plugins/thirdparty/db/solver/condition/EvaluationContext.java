package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

/**
 * <p> Context describing how a component with a dependency to other was loaded.
 * There are broadly three possibilities:  
 * 	- <b>Component refuse the structure in project</b>. This is, require it 
 * 	  does not exist..
 * 	- <b>Component accept the other, neither request nor rejects</b>. This is, 
 * 	  included on other component order, but doesn't demand.
 * 	- <b>Component require other to exist</b>. This is, lists the first 
 * 	  one and demands the second on its package dependency.
 *    When a component requires the other is included in software stack, and
 *    also added to the selection. This type of dependence is also called a 
 *    implication.
 */
public 
enum EvaluationContext {
	/**
	 * The matcher-based condition items pass this value unchanged to their matchers or to the MCU
	 * evaluator. What a value means is decided there.
	 */
	ACCEPT, 	// Component neither denies or disallows the other one
	REQUIRE,	// Component needs the other to be in project structure
	DENY,		// The other is not allowed in project structure
	TOP 		// The other is part of the application layer, that owns and integrates all the rest.
}
