/*
 * Holds one value and returns it from both evaluator methods, ignoring any evaluator passed in;
 * the value comes from the one-argument constructor or setValue.
 */
package visu.platform.analyzer.page.meta.cal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.ValueEvaluator;

@SerializableClass
public class ConstantCalculator extends GeneraicCalculator {

    private static final long serialVersionUID = 1L;
    Object value;

    public ValueEvaluatorType getValueEvaluatorType() {
        return ValueEvaluatorType.Constant;
    }

    public Object evaluator(ValueEvaluator evaluator) {
        // A null value yields the Integer 0, so a typed reader such as evaluatorDouble gets zero
        // rather than null.
        return (value == null) ? 0 : value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object evaluator() {
        return evaluator((ValueEvaluator) null);
    }

    public ConstantCalculator(Object value) {
        this.value = value;
    }

    public ConstantCalculator() {

    }

}
