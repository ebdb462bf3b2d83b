/*
 * Declares a serializable source of a value, tagged as constant, parameter, field or expression,
 * that yields the value as an object or converted to a number, string, date, boolean, date range
 * or list. Most methods take a ValueEvaluator that runs expressions.
 */
package visu.platform.analyzer.page.meta;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface ValueCalculator extends Serializable {

    ValueEvaluatorType getValueEvaluatorType();

    Object evaluator();

    Object evaluator(ValueEvaluator evaluator);

    Double evaluatorDouble(ValueEvaluator evaluator);

    Integer evaluatorInteger(ValueEvaluator evaluator);

    String evaluatorString(ValueEvaluator evaluator);

    Date evaluatorDate(ValueEvaluator evaluator);

    Boolean evaluatorBoolean(ValueEvaluator evaluator);

    Date[] evaluatorDateRange(ValueEvaluator evaluator);

    List<?> evaluatorList(ValueEvaluator evaluator);

    enum ValueEvaluatorType {
        Constant("常量"), Param("参数"), Field("字段"), Expression("表达式");

        /**
         * Display label passed to the constructor for each type.
         */
        String value;

        ValueEvaluatorType(String label) {
            this.value = label;
        }
    }
}
