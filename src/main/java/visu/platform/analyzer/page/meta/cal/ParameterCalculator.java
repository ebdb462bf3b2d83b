/*
 * Holds a parameter name and resolves it by handing the name to the evaluator's executeObject; the
 * no-argument form returns the bare name instead.
 */
package visu.platform.analyzer.page.meta.cal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.ValueEvaluator;

@SerializableClass
public class ParameterCalculator extends GeneraicCalculator {
    private static final long serialVersionUID = 1L;
    String paramName;

    @Override
    public ValueEvaluatorType getValueEvaluatorType() {
        return ValueEvaluatorType.Param;
    }

    @Override
    public Object evaluator(ValueEvaluator evaluator) {
        // The name itself is passed as the text to execute, so the evaluator must be non-null.
        return evaluator.executeObject(paramName);
    }

    @Override
    public Object evaluator() {
        return paramName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

}
