/*
 * Evaluates every name to itself, returning the given string unchanged.
 */
package visu.platform.analyzer.page.revelation.provider;

import visu.platform.analyzer.page.meta.ValueEvaluator;

public class DefaultValueEvaluator implements ValueEvaluator {
	@Override
	public Object executeObject(String name) {
		return name;
	}
}
