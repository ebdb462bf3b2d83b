/*
 * Compiles IIf into a calc that evaluates the boolean condition first and then only the branch it
 * picks. The calc is tagged with SQLFunctionEnum.IIF_LOGIC. The three shared instances differ only
 * in description and flag string, one per result kind: logical, numeric or string.
 */
package visu.platform.analyzer.engineer.function.express;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.calc.BooleanCalc;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * IIf(condition, then, else), one instance per result type.
 */
public class IifFunDef extends FunDefBase {
	public static final IifFunDef BOOLEAN_INSTANCE = new IifFunDef(
			"Returns one of two logical values determined by a logical test.", "fbbbb");
	public static final IifFunDef NUMERIC_INSTANCE = new IifFunDef(
			"Returns one of two numeric values determined by a logical test.", "fnbnn");
	public static final IifFunDef STRING_INSTANCE = new IifFunDef(
			"Returns one of two string values determined by a logical test.", "fSbSS");

	/**
	 * Private, so the three constants are the only instances.
	 */
	private IifFunDef(String description, String flags) {
		super("IIf", description, flags);
	}

	@Override
	public FunCategory getFunCategory() {
		return FunCategory.LOGIC;
	}

	@Override
	public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
		// The condition is compiled as a BooleanCalc so that evaluate can call evaluateBoolean on
		// it directly, without converting an Object.
		final BooleanCalc condition = compiler.compileBoolean(call.getArg(0));
		final Calc then = compiler.compileScalar(call.getArg(1), true);
		final Calc otherwise = compiler.compileScalar(call.getArg(2), true);
		// The children are passed in argument order: condition, then, else. Keep this order in
		// step with the call's arguments.
		return new AbstractExpressCalc(call, new Calc[] { condition, then, otherwise }) {
			@Override
			public SQLFunctionEnum getSQLFunEnum() {
				return SQLFunctionEnum.IIF_LOGIC;
			}

			@Override
			public Object evaluate(Evaluator evaluator) {
				// Only the chosen branch is evaluated, so the other branch costs nothing. For
				// example, a true condition evaluates then and returns its value unchanged.
				return evaluateExpress(condition.evaluateBoolean(evaluator) ? then : otherwise, evaluator);
			}
		};
	}
}
