/*
 * Holds a field reference and returns that text unchanged from both evaluator methods, so no
 * evaluation takes place here.
 */
package visu.platform.analyzer.page.meta.cal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.ValueEvaluator;

/**
 * 
 * 字段值计算器
 * 
 */
@SerializableClass
public class FieldCalculator extends GeneraicCalculator {
    private static final long serialVersionUID = 1L;
    String field;

    @Override
    public Object evaluator(ValueEvaluator evaluator) {
        // The evaluator argument is ignored, so null may be passed.
        return field;
    }

    @Override
    public ValueEvaluatorType getValueEvaluatorType() {
        return ValueEvaluatorType.Field;
    }

    @Override
    public Object evaluator() {
        return field;
    }

}
