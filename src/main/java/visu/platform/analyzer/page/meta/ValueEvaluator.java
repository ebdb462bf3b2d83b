/*
 * Evaluates an expression string and returns its result as an object.
 */
package visu.platform.analyzer.page.meta;

public interface ValueEvaluator {

	public Object executeObject(String expression);

}
