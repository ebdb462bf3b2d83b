/*
 * Resolves and compiles the value-matching form of CASE. The resolver checks that each match
 * converts to the value's category and each result to the first result's category, then wraps a
 * dummy definition with that return category. The compiled calc evaluates the value once, compares
 * it with each match in order, and returns the result of the first equal match, else the default.
 * Arguments arrive flat as value, match1, result1, match2, result2 and so on, then an optional
 * default. An even argument count means the default is present.
 */
package visu.platform.analyzer.engineer.function.logical;

import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.calc.impl.ConstantCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.resolver.Resolver;
import visu.platform.analyzer.engineer.function.resolver.ResolverBase;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * CASE value WHEN match THEN result [WHEN ...] [ELSE default] END. Arguments: value, the
 * match/result pairs, then the optional default.
 */
public class CaseMatchFunDef extends FunDefBase {
	public static final ResolverImpl Resolver = new ResolverImpl();

	private CaseMatchFunDef(FunDef dummyFunDef) {
		super(dummyFunDef);
	}

	@Override
	public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
		final Exp[] args = call.getArgs();
		// Integer division gives the same count with or without a default. For example, 6
		// arguments (value, two pairs, default) and 5 arguments (no default) both give 2.
		final int matchCount = (args.length - 1) / 2;
		// The slots hold the value, the match/result pairs, and one last slot that always holds
		// the default. For 2 pairs that is 6 slots.
		final Calc[] calcs = new Calc[2 + matchCount * 2];
		calcs[0] = compiler.compileScalar(args[0], true);
		for (int i = 1; i <= matchCount * 2; i++) {
			calcs[i] = compiler.compileScalar(args[i], true);
		}
		// without an ELSE the default is null, so the SQL always gets an else branch
		calcs[calcs.length - 1] = args.length % 2 == 0 ? compiler.compileScalar(args[args.length - 1], true)
				: ConstantCalc.constantNull(call.getType());
		return new AbstractExpressCalc(call, calcs) {
			@Override
			public SQLFunctionEnum getSQLFunEnum() {
				return SQLFunctionEnum.CASE_LOGIC;
			}

			@Override
			public Object evaluate(Evaluator evaluator) {
				Object value = evaluateExpress(calcs[0], evaluator);
				// Steps by two over the match slots and stops before the default slot, so calcs[i
				// + 1] is always the result paired with calcs[i].
				for (int i = 1; i < calcs.length - 1; i += 2) {
					// The first match that FunUtil.equalValues accepts wins. Later matches are not
					// evaluated.
					if (FunUtil.equalValues(value, evaluateExpress(calcs[i], evaluator))) {
						return evaluateExpress(calcs[i + 1], evaluator);
					}
				}
				return evaluateExpress(calcs[calcs.length - 1], evaluator);
			}
		};
	}

	public static class ResolverImpl extends ResolverBase {
		private ResolverImpl() {
			super("Case", "CASE <Expression> WHEN <Expression> THEN <Expression> [...] [ELSE <Expression>] END",
					"Evaluates various expressions, and returns the corresponding expression for the first which matches a particular value.",
					Syntax.Case);
		}

		public FunDef resolve(Exp[] args, Validator validator, List<Resolver.Conversion> conversions) {
			// Fewer than three arguments cannot hold one WHEN/THEN pair, so this resolver
			// declines.
			if (args.length < 3) {
				return null;
			}
			int valueType = args[0].getCategory();
			// The first result (argument 2) fixes the return category that every other result and
			// the default must convert to.
			int returnType = args[2].getCategory();
			int j = 1;
			int clauseCount = (args.length - 1) / 2;
			for (int i = 0; i < clauseCount; i++) {
				// The non-short-circuit | runs both checks, so j moves by exactly two per clause
				// and each check can record its conversion.
				if (!validator.canConvert(j, args[j++], valueType, conversions)
						| !validator.canConvert(j, args[j++], returnType, conversions)) {
					return null;
				}
			}
			// j is left short of args.length only when a default follows the pairs. With 6
			// arguments j ends at 5, and argument 5 is checked against the return category.
			if (j < args.length && !validator.canConvert(j, args[j], returnType, conversions)) {
				return null;
			}
			return new CaseMatchFunDef(FunUtil.createDummyFunDef(this, returnType, args));
		}

		@Override
		public boolean requiresExpression(int k) {
			// Every argument, including the default, must be an expression.
			return true;
		}

		@Override
		public FunCategory getFunCategory() {
			return FunCategory.LOGIC;
		}
	}
}
