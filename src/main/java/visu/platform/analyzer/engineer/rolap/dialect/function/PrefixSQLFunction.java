/*
 * Renders a one-argument operator by writing the configured name directly before the argument with
 * no separator, so any spacing must be part of the name. getReturnType always yields null.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

@SuppressWarnings({"unchecked"})
public class PrefixSQLFunction implements SQLFunction {
	private final String name;
	private final Type type;

	public PrefixSQLFunction(final String name, final Type type) {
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
		// Zero or several arguments throw TranslateException.
		if (args.size() != 1) {
			throw new TranslateException("参数个数不对！");
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		buf.append(args.get(0));
		return buf.toString();
	}
}
