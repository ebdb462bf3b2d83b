package visu.platform.analyzer.engineer.function.util;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;

/**
 * Key of a cached expression result: the expression and the calc that computes it.
 */
public class ExpCacheDescriptor {
	private final Exp exp;
	private final Calc calc;

	public ExpCacheDescriptor(Exp exp, Calc calc) {
		this.exp = exp;
		this.calc = calc;
	}

	public Exp getExp() {
		return exp;
	}

	public Calc getCalc() {
		return calc;
	}

	/**
	 * Computes the value afresh on each call; whoever holds the descriptor stores the result.
	 */
	public Object evaluate(Evaluator evaluator) {
		return calc.evaluate(evaluator);
	}
}
