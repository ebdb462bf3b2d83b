/*
 * Holds expression text and, given an evaluator, returns whatever that evaluator computes for it;
 * the no-argument form returns the text itself.
 */
package visu.platform.analyzer.page.meta.cal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.ValueEvaluator;

@SerializableClass
public class ExpressionCalculator extends GeneraicCalculator {
    private static final long serialVersionUID = 1L;
    String expr;

    @Override
    public ValueEvaluatorType getValueEvaluatorType() {
        return ValueEvaluatorType.Expression;
    }

    @Override
    public Object evaluator(ValueEvaluator evaluator) {
        // Needs a non-null evaluator, because executeObject is called on it.
        return evaluator.executeObject(expr);
    }

    @Override
    public Object evaluator() {
        return expr;
    }

}
