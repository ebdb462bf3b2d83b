/*
 * Base for the calculators that turns the untyped result of evaluator(ValueEvaluator) into typed
 * values, so each subclass supplies only that one result.
 */
package visu.platform.analyzer.page.meta.cal;

import com.techstar.framework.components.cdmp.support.DataTypeConvertUtils;

import java.util.Date;
import java.util.List;

import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.meta.ValueEvaluator;

public abstract class GeneraicCalculator implements ValueCalculator {
    private static final long serialVersionUID = 1L;

    public Double evaluatorDouble(ValueEvaluator evaluator) {
        // Converts through DataTypeConvertUtils instead of casting, so the Integer 0 that
        // ConstantCalculator returns for a null value still comes out as a Double.
        return DataTypeConvertUtils.objectToDouble(evaluator(evaluator));
    }

    public Integer evaluatorInteger(ValueEvaluator evaluator) {
        return DataTypeConvertUtils.objectToInt(evaluator(evaluator));
    }

    public String evaluatorString(ValueEvaluator evaluator) {
        // This and the accessors below are plain casts: a null result stays null, and a result of
        // another type, such as that Integer 0, throws ClassCastException.
        return (String) evaluator(evaluator);
    }

    public Date evaluatorDate(ValueEvaluator evaluator) {
        return (Date) evaluator(evaluator);
    }

    public Boolean evaluatorBoolean(ValueEvaluator evaluator) {
        return (Boolean) evaluator(evaluator);
    }

    public Date[] evaluatorDateRange(ValueEvaluator evaluator) {
        return (Date[]) evaluator(evaluator);
    }

    public List<?> evaluatorList(ValueEvaluator evaluator) {
        return (List<?>) evaluator(evaluator);
    }

}
