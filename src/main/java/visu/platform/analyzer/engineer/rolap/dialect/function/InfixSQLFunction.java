/*
 * Renders a two-operand operator inside parentheses: a and b with + give (a + b). The parentheses
 * keep precedence when the result is nested in a larger expression. The return type is fixed
 * whatever the operand types are, and any other operand count is a translation error.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * A binary operator written between its operands: (a op b).
 */
public class InfixSQLFunction implements SQLFunction {
	private final String operator;
	private final Type type;

	public InfixSQLFunction(String operator, Type type) {
		this.operator = operator;
		this.type = type;
	}

	public Type getReturnType(Type columnType) {
		return type;
	}

	public boolean hasArguments() {
		return true;
	}

	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	public String render(List<String> args) {
		if (args.size() != 2) {
			throw new TranslateException("operator " + operator + " takes two operands");
		}
		return "(" + args.get(0) + " " + operator + " " + args.get(1) + ")";
	}
}
