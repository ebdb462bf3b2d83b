package visu.platform.analyzer.engineer.rolap.evaluator;

import visu.platform.analyzer.engineer.base.calc.ResultStyle;

/**
 * Evaluator for a native SQL expression.
 * */
public interface NativeEvaluator{
    /**
     * Executes the native evaluation and returns its result.
     *
     * @return the result of the evaluation
     */
    Object execute(ResultStyle desiredResult);
}
