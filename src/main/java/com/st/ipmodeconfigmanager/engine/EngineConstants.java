package com.st.ipmodeconfigmanager.engine;

/**
 * Constants of the IP mode / config engine.
 */
public class EngineConstants
{
	/**
	 * Logical operators used to build the expressions of the IP mode conditions.
	 * Binary operators are placed between two parenthesised operands, NOT is a prefix:
	 * "(A) and (B)", "(A) or (B)", "not (A)".
	 */
	public static enum LogicalOperator
	{
		NOOP(""),
		AND(" and "),
		OR(" or "),
		/**
		 * No leading space, as NOT is a prefix: "not (A)". ANDNOT and ORNOT have the same text as
		 * AND and OR, so only the caller's inner NOT tells them apart.
		 */
		NOT("not "),
		/** "and" followed by a negated operand: the caller adds the inner NOT */
		ANDNOT(" and "),
		/** "or" followed by a negated operand: the caller adds the inner NOT */
		ORNOT(" or ");

		private final String operStr;

		private LogicalOperator(String operStr)
		{
			this.operStr = operStr;
		}

		/**
		 * @return the text of the operator in a condition expression
		 */
		public String getOperStr()
		{
			return this.operStr;
		}
	}
}
