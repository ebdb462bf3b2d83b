package visu.platform.analyzer.engineer.rolap.rnative;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.rolap.evaluator.NativeEvaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;

/**
 * Chooses the SQL implementation of a set function. No function has one yet, so every call is
 * left to the interpreter (null).
 */
public class RolapNativeRegistry extends RolapNative {

	/**
	 * Callers must take null as no native evaluation and fall back to the interpreter.
	 */
	@Override
	NativeEvaluator createEvaluator(RolapEvaluator evaluator, FunDef fun, Exp[] args) {
		return null;
	}
}
