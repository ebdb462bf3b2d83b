/*
 * Renders a distinct count of exactly one expression as count(distinct x), with a numeric return
 * type. Any other argument count is a translation error.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.type.NumericType;

/**
 * count(distinct x).
 */
public class DISCountFunction extends StandardSQLFunction {

	public DISCountFunction() {
		super("count", new NumericType());
	}

	@Override
	public String render(List<String> args) {
		if (args.size() != 1) {
			throw new TranslateException("count distinct takes one argument");
		}
		return "count(distinct " + args.get(0) + ")";
	}
}
