/*
 * Renders any number of arguments between a begin text and an end text, separated by sep. For
 * example, begin "(", sep " || " and end ")" with a and b give (a || b), and zero arguments give
 * begin followed directly by end. The return type is fixed.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * Joins any number of arguments: begin a sep b sep ... end.
 */
public class VarArgsSQLFunction implements SQLFunction {
	private final Type type;
	private final String begin;
	private final String sep;
	private final String end;

	public VarArgsSQLFunction(Type type, String begin, String sep, String end) {
		this.type = type;
		this.begin = begin;
		this.sep = sep;
		this.end = end;
	}

	public Type getReturnType(Type columnType) {
		return type;
	}

	public boolean hasArguments() {
		return true;
	}

	public boolean hasParenthesesIfNoArguments() {
		return true;
	}

	public String render(List<String> args) {
		StringBuilder sb = new StringBuilder(begin);
		for (int i = 0; i < args.size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(args.get(i));
		}
		return sb.append(end).toString();
	}
}
