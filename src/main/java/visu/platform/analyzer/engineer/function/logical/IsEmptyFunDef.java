/*
 * Compiles IsEmpty into a calc that evaluates its one argument and returns whether FunUtil.isNull
 * holds for the value. The calc is tagged with SQLFunctionEnum.ISEMPTY. The reflective resolver
 * offers four flag strings, one per argument letter, and builds each instance through the public
 * FunDef constructor.
 */
package visu.platform.analyzer.engineer.function.logical;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.resolver.ReflectiveMultiResolver;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * IsEmpty(value): whether the value is null.
 */
public class IsEmptyFunDef extends FunDefBase {
	public static final ReflectiveMultiResolver FunctionResolver = new ReflectiveMultiResolver("IsEmpty",
			"IsEmpty(<Value Expression>)", "Determines if an expression evaluates to the empty cell value.",
			new String[] { "fbS", "fbn", "fbD", "fbb" }, IsEmptyFunDef.class) {
		@Override
		public FunCategory getFunCategory() {
			return FunCategory.LOGIC;
		}
	};

	/**
	 * Must stay public with exactly this parameter type. ReflectiveMultiResolver looks it up with
	 * getConstructor(FunDef.class), and building FunctionResolver throws IllegalArgumentException
	 * without it.
	 */
	public IsEmptyFunDef(FunDef dummyFunDef) {
		super(dummyFunDef);
	}

	@Override
	public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
		final Calc calc = compiler.compileScalar(call.getArg(0), true);
		return new AbstractExpressCalc(call, new Calc[] { calc }) {
			@Override
			public SQLFunctionEnum getSQLFunEnum() {
				return SQLFunctionEnum.ISEMPTY;
			}

			@Override
			public Boolean evaluate(Evaluator evaluator) {
				// The argument is compiled as a scalar, so a null value gives true and any other
				// value goes to FunUtil.isNull.
				return FunUtil.isNull(evaluateExpress(calc, evaluator));
			}
		};
	}
}
