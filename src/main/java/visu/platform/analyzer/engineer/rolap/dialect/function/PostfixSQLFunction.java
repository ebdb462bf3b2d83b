/*
 * Renders a one-argument operator by appending the configured name directly after the argument
 * with no separator, so any spacing must be part of the name. getReturnType always yields null.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

@SuppressWarnings({"unchecked"})
public class PostfixSQLFunction implements SQLFunction {
	private final String name;
	private final Type type;

	public PostfixSQLFunction(final String name, final Type type) {
		this.name = name;
		this.type = type;
	}

	public Type getReturnType(Type columnType) {
		return null;
	}

	public boolean hasArguments() {
		return true;
	}

	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	public String render(final List args)
	{
		// Any other argument count throws TranslateException.
		if (args.size() != 1) {
			throw new TranslateException("参数个数不对！");
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append(args.get(0));
		buf.append(name);
		return buf.toString();
	}
}
