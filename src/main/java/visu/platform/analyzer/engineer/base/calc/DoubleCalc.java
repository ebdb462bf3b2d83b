package visu.platform.analyzer.engineer.base.calc;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;

/**
 * A calc that returns a double.
 */
public interface DoubleCalc extends Calc {
	/**
	 * In AbstractCalc a null result gives 1.2345e-08, not NaN.
	 */
	double evaluateDouble(Evaluator evaluator);
}
