/*
 * Renders a SQL simple CASE expression from translated argument strings: a value expression, then
 * when/then pairs, then an optional else value. The return type is the one fixed at construction.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

@SuppressWarnings({"unchecked"})
public class CaseSQLFunction implements SQLFunction {
	private final String name;
	private final Type type;

	public CaseSQLFunction(final String name, final Type type) {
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

	// args: value expression, then when/then pairs, optionally a trailing else value
	public String render(final List<String> args) {
		StringBuffer sb = new StringBuffer();
		sb.append(" case ");
		String valueExpress = (String) args.get(0);
		sb.append(valueExpress);
		
		// Pairs are counted after the value, and an even size leaves a final else, so [v,a,b,c]
		// gives case v when a then b else c end.
		int matchCount = (args.size() - 1) / 2;
		int j = 1;
		for (int i=0; i<matchCount; i++){
			sb.append(" when ");
			sb.append(args.get(j++));
			sb.append(" then ");
			sb.append(args.get(j++));
		}
		
		if (args.size() % 2 == 0){
			sb.append(" else ");
			sb.append(args.get(args.size()-1));
		}
		
		sb.append(" end ");
		return sb.toString();
	}

}
