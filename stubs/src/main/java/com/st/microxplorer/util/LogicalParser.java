/*
 * Stand-in for the STM32CubeMX logical parser: the semaphores of the MCU and the evaluation of condition
 * expressions over them.
 */
package com.st.microxplorer.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Evaluates conditions such as "(SIiDcoreIiCortexZz002DM4) and (not (SIiDfpuIiFPU))": an identifier is true if a
 * semaphore of that name is registered; the operators are the words "and", "or" and the prefix "not", with
 * parentheses ("and" binds tighter than "or").
 */
public class LogicalParser {

	private static final Logger LOGGER = Logger.getLogger(LogicalParser.class);

	private final Map<String, SemaphoreTrue> semaphores = new ConcurrentHashMap<>();

	private List<String> tokens;
	private int position;

	public void addSemaphore(String name, SemaphoreTrue semaphore) {
		semaphores.put(name, semaphore);
	}

	public void removeSemaphore(String name) {
		semaphores.remove(name);
	}

	/**
	 * @param expression the condition
	 * @return its value, false when it cannot be read
	 */
	public synchronized boolean checkCondition(String expression) {
		tokens = tokenize(expression);
		position = 0;
		try {
			boolean result = orExpression();
			if (position != tokens.size()) {
				throw new IllegalArgumentException("unexpected '" + tokens.get(position) + "'");
			}
			return result;
		} catch (IllegalArgumentException e) {
			LOGGER.error("Invalid condition \"" + expression + "\": " + e.getMessage());
			return false;
		}
	}

	private boolean orExpression() {
		boolean result = andExpression();
		while (accept("or")) {
			result = andExpression() | result;
		}
		return result;
	}

	private boolean andExpression() {
		boolean result = operand();
		while (accept("and")) {
			result = operand() & result;
		}
		return result;
	}

	private boolean operand() {
		if (accept("not")) {
			return !operand();
		}
		if (accept("(")) {
			boolean result = orExpression();
			if (!accept(")")) {
				throw new IllegalArgumentException("missing ')'");
			}
			return result;
		}
		if (position >= tokens.size() || isOperator(tokens.get(position))) {
			throw new IllegalArgumentException("missing operand");
		}
		return semaphores.containsKey(tokens.get(position++));
	}

	private boolean accept(String token) {
		if (position < tokens.size() && tokens.get(position).equals(token)) {
			position++;
			return true;
		}
		return false;
	}

	private static boolean isOperator(String token) {
		return token.equals("and") || token.equals("or") || token.equals("not") || token.equals("(")
				|| token.equals(")");
	}

	/**
	 * Splits an expression into parentheses, operator words and identifiers (the words between two operators,
	 * joined by one space).
	 */
	private static List<String> tokenize(String expression) {
		List<String> result = new ArrayList<>();
		StringBuilder identifier = new StringBuilder();
		for (String part : expression.replace("(", " ( ").replace(")", " ) ").split("\\s+")) {
			if (part.isEmpty()) {
				continue;
			}
			if (isOperator(part)) {
				if (identifier.length() > 0) {
					result.add(identifier.toString());
					identifier.setLength(0);
				}
				result.add(part);
			} else {
				identifier.append(identifier.length() > 0 ? " " : "").append(part);
			}
		}
		if (identifier.length() > 0) {
			result.add(identifier.toString());
		}
		return result;
	}
}
