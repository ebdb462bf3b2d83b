/*
 * Renders a function without arguments, either as its bare name or with empty parentheses
 * depending on the flag. A null or empty argument list is accepted, while any argument is a
 * translation error. The return type is fixed.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * A function without arguments, e.g. sysdate or current_date().
 */
public class NoArgSQLFunction implements SQLFunction {
	private final String name;
	private final Type type;
	private final boolean hasParenthesesIfNoArguments;

	public NoArgSQLFunction(String name, Type type, boolean hasParenthesesIfNoArguments) {
		this.name = name;
		this.type = type;
		this.hasParenthesesIfNoArguments = hasParenthesesIfNoArguments;
	}

	public Type getReturnType(Type columnType) {
		return type;
	}

	public boolean hasArguments() {
		return false;
	}

	public boolean hasParenthesesIfNoArguments() {
		return hasParenthesesIfNoArguments;
	}

	public String render(List<String> args) {
		if (args != null && !args.isEmpty()) {
			// The name is trimmed only for the message; rendering keeps it exactly as given.
			throw new TranslateException("function " + name.trim() + " takes no arguments");
		}
		return hasParenthesesIfNoArguments ? name + "()" : name;
	}
}
