/*
 * Renders a SQL searched CASE expression from condition/result pairs with an optional trailing
 * else value. Unlike the simple CASE form there is no leading value expression. The return type is
 * the one fixed at construction.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

@SuppressWarnings({
		"unchecked"
})
public class IfSQLFunction implements SQLFunction {

	private final String name;
	private final Type type;

	public IfSQLFunction(final String name, final Type type) {
		this.name = name;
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

	// args: condition/result pairs, optionally a trailing else value
	public String render(final List<String> args) {
		StringBuffer sb = new StringBuffer();
		sb.append(" case ");
		int matchCount = args.size() / 2;
		int j = 0;
		for (int i = 0; i < matchCount; i++) {
			sb.append(" when ");
			sb.append(args.get(j++));
			sb.append(" then ");
			sb.append(args.get(j++));
		}

		// An odd size means the last argument is the else, so [c1,r1,x] gives case when c1 then r1
		// else x end.
		if (args.size() % 2 == 1) {
			sb.append(" else ");
			sb.append(args.get(args.size() - 1));
		}

		sb.append(" end ");
		return sb.toString();
	}
}
