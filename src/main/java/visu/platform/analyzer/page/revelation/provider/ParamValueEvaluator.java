/*
 * Evaluates a name by looking it up in the map given at construction; an absent name yields null.
 */
package visu.platform.analyzer.page.revelation.provider;

import java.util.Map;

import visu.platform.analyzer.page.meta.ValueEvaluator;

public class ParamValueEvaluator implements ValueEvaluator {

	public Map<String, Object> map;

	public ParamValueEvaluator(Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public Object executeObject(String name) {
		return map.get(name);
	}

}
