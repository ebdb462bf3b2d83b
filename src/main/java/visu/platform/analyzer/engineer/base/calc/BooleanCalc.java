package visu.platform.analyzer.engineer.base.calc;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;

/**
 * A calc that returns a boolean.
 */
public interface BooleanCalc extends Calc {
	/**
	 * In AbstractCalc a null result or FunUtil.nullValue gives false.
	 */
	boolean evaluateBoolean(Evaluator evaluator);
}
