/*
 * Renders name(a, b, ...) with comma-space separators; with no arguments it still writes name().
 * The return type is the declared one, or the column type when none was declared.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * Renders a plain call: name(a, b, ...).
 */
public class StandardSQLFunction implements SQLFunction {
	private final String name;
	private final Type type;

	public StandardSQLFunction(String name) {
		this(name, null);
	}

	public StandardSQLFunction(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	public Type getReturnType(Type columnType) {
		// Without a declared type the result takes the argument's type.
		return type == null ? columnType : type;
	}

	public boolean hasArguments() {
		return true;
	}

	public boolean hasParenthesesIfNoArguments() {
		return true;
	}

	public String render(List<String> args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		// The argument count is not checked, so any number, including zero, is rendered.
		for (int i = 0; i < args.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(args.get(i));
		}
		return sb.append(')').toString();
	}
}
