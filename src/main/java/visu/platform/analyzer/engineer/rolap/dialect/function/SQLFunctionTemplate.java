/*
 * Renders SQL by replacing each ?n marker of a template with the text of argument n and copying
 * every other character as written. The return type is fixed.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * Renders a template in which ?1, ?2, ... stand for the arguments, e.g. "instr(?2,?1)".
 */
public class SQLFunctionTemplate implements SQLFunction {
	private final Type type;
	private final String template;
	private final boolean hasParenthesesIfNoArgs;

	public SQLFunctionTemplate(Type type, String template) {
		this(type, template, true);
	}

	public SQLFunctionTemplate(Type type, String template, boolean hasParenthesesIfNoArgs) {
		this.type = type;
		this.template = template;
		this.hasParenthesesIfNoArgs = hasParenthesesIfNoArgs;
	}

	public Type getReturnType(Type columnType) {
		return type;
	}

	public boolean hasArguments() {
		// Any ? counts here, even one not followed by digits.
		return template.indexOf('?') >= 0;
	}

	public boolean hasParenthesesIfNoArguments() {
		return hasParenthesesIfNoArgs;
	}

	public String render(List<String> args) {
		StringBuilder sb = new StringBuilder();
		int n = template.length();
		for (int i = 0; i < n; i++) {
			char c = template.charAt(i);
			int j = i + 1;
			// Digits are scanned only after a ?, so a marker may have several digits, as in ?12
			// for the twelfth argument; a bare ? is copied as is.
			while (c == '?' && j < n && Character.isDigit(template.charAt(j))) {
				j++;
			}
			if (j > i + 1) {
				// Markers are 1-based, so instr(?2,?1) with arguments [x, y] gives instr(y,x).
				int index = Integer.parseInt(template.substring(i + 1, j)) - 1;
				if (index >= args.size()) {
					throw new TranslateException("missing argument ?" + (index + 1) + " for " + template.trim());
				}
				sb.append(args.get(index));
				i = j - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
