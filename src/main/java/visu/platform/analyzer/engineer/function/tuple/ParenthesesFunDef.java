/*
 * Defines the parenthesis operator for one argument category, and its result has the same category
 * as the enclosed expression. The compiled calc only evaluates that expression.
 */
package visu.platform.analyzer.engineer.function.tuple;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * (expr): one expression in parentheses, of the given category.
 */
public class ParenthesesFunDef extends FunDefBase {
	public ParenthesesFunDef(int argCategory) {
		super("()", "(<Expression>)", "Parenthesis enclose an expression and indicate precedence.",
				Syntax.Parentheses, argCategory, new int[] { argCategory }, FunCategory.OTHER);
	}

	@Override
	public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
		// The inner expression is compiled once and reused on each evaluate; the wrapper adds no
		// work and only reports PARENTHESIS as its SQL function kind.
		final Calc calc = compiler.compile(call.getArg(0));
		return new AbstractExpressCalc(call, new Calc[] { calc }) {
			@Override
			public SQLFunctionEnum getSQLFunEnum() {
				return SQLFunctionEnum.PARENTHESIS;
			}

			@Override
			public Object evaluate(Evaluator evaluator) {
				return calc.evaluate(evaluator);
			}
		};
	}
}
