package visu.platform.analyzer.engineer.base.calc;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;

/**
 * A calc that returns a java.util.Date.
 */
public interface DateTimeCalc extends Calc {
	/**
	 * In AbstractCalc a null result or FunUtil.nullValue gives null.
	 */
	java.util.Date evaluateDateTime(Evaluator evaluator);
}
