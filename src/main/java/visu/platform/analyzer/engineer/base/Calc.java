/*
 * Represents a compiled expression: it evaluates against an Evaluator and reports its type, result
 * style and hierarchy dependencies.
 */
package visu.platform.analyzer.engineer.base;

import visu.platform.analyzer.engineer.base.calc.ResultStyle;

public interface Calc {
	Object evaluate(Evaluator evaluator);
	boolean dependsOn(Hierarchy hierarchy);
	Type getType();
	ResultStyle getResultStyle();
	boolean isWrapperFor(Class<?> type);
}
