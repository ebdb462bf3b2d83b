package visu.platform.analyzer.engineer.base.calc;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;

/**
 * A calc that returns a String.
 */
public interface StringCalc extends Calc {
	/**
	 * In AbstractCalc a null result gives null, and whole doubles print without a fraction.
	 */
	String evaluateString(Evaluator evaluator);
}
