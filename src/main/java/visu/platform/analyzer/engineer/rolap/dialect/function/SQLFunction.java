package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * SQL function metadata object used by translator to manipulate SQL dialect
 * sensitive function expression.
 */
public interface SQLFunction {
	/**
	 * Implementations here may return null.
	 */
	Type getReturnType(final Type type);

	boolean hasArguments();

	boolean hasParenthesesIfNoArguments();

	/**
	 * This receives arguments that are already rendered as SQL text and returns the SQL fragment
	 * for the whole call.
	 */
	String render(final List<String> args);
}
