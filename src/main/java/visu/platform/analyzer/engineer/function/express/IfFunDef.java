/*
 * Implements the IF ... THEN ... ELSEIF ... ELSE ... END expression as condition/value pairs with
 * an optional trailing default. The nested ResolverImpl, exposed as the static Resolver, checks
 * that arguments alternate condition and value and that every value and the else convert to the
 * category of the first value, then creates the IfFunDef. compileCall splits the arguments into
 * parallel condition and value calcs plus a default, and IfCacl tries conditions in order,
 * returning the value paired with the first true one, or the default.
 */
package visu.platform.analyzer.engineer.function.express;

import java.util.ArrayList;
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
import visu.platform.analyzer.engineer.util.Util;

public class IfFunDef extends FunDefBase {
    public static final ResolverImpl Resolver = new ResolverImpl();


    /**
     * Private: instances come only from ResolverImpl.resolve, after its argument checks pass.
     */
    private IfFunDef(FunDef dummyFunDef) {
        super(dummyFunDef);
    }

    @Override
    public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
        final Exp[] args = call.getArgs();
        final List<Calc> calcList = new ArrayList<Calc>();
        // An odd argument count leaves a final else. E.g. 5 arguments give 2 pairs from args[0..3]
        // and default args[4]; 4 arguments give 2 pairs and a null constant of the call's type as
        // default.
        final int matchCount = args.length / 2;
        Calc[] matchCalcs = new Calc[matchCount];
        Calc[] exprCalcs = new Calc[matchCount];
        for (int i = 0, j = 0; i < exprCalcs.length; i++) {
            matchCalcs[i] = compiler.compileScalar(args[j++], true);
            // Child calcs are collected interleaved as condition, value, condition, value, then
            // default, and handed to the superclass as the full calc list.
            calcList.add(matchCalcs[i]);
            exprCalcs[i] = compiler.compile(args[j++]);
            calcList.add(exprCalcs[i]);
        }
        final Calc defaultCalc =
                args.length % 2 == 1 ? compiler.compile(args[args.length - 1])
                        : ConstantCalc.constantNull(call.getType());
        calcList.add(defaultCalc);
        final Calc[] calcs = calcList.toArray(new Calc[calcList.size()]);

        return new IfCacl(call, matchCalcs, exprCalcs, defaultCalc, calcs);
    }

	/**
	 * if 计算表达式
	 */
    private static class IfCacl extends AbstractExpressCalc {
        final Calc[] matchCalcs;
        final Calc[] exprCalcs;
        final Calc defaultCalc;

        protected IfCacl(
                           Exp exp,
                           Calc[] matchCalcs,
                           Calc[] exprCalcs,
                           Calc defaultCalc,
                           Calc[] calcs) {
            super(exp, calcs);
            this.matchCalcs = matchCalcs;
            this.exprCalcs = exprCalcs;
            this.defaultCalc = defaultCalc;
        }


        @Override
        public SQLFunctionEnum getSQLFunEnum() {
            return SQLFunctionEnum.IF_LOGIC;
        }



        @Override
        public Object evaluate(Evaluator evaluator) {
            // Evaluation stops at the first true condition, so later conditions and values are not
            // evaluated; with no match the default runs, which is the null constant when no ELSE
            // was given.
            for (int i = 0; i < matchCalcs.length; i++) {
                boolean match = evaluateBoolean(matchCalcs[i], evaluator );
                if (match) {
                    return evaluateExpress(exprCalcs[i], evaluator);
                }
            }
            return evaluateExpress(defaultCalc, evaluator);
        }

    }

	/**
	 * if 函数注册
	 */
    private static class ResolverImpl extends ResolverBase {
        private ResolverImpl() {
            super(
                    "IF",
                    "IF <expr>  THEN <then> [ELSEIF <expr2> THEN <then2>... ] [ELSE <else>] END",
                    "测试一系列表达式，从而返回第一个true<expr>的<then>值 \n示例：IF Profit>0 THEN　'Profitable' ELSEIF Profit=0 THEN 'Breakeven' ELSE 'Loss' END",
                    Syntax.IF);
        }

        public FunDef resolve(
                Exp[] args,
                Validator validator,
                List<Resolver.Conversion> conversions) {
            // A lone condition with no value cannot form a clause, so it does not resolve.
            if (args.length < 2) {
                return null;
            }
            // The first THEN value fixes the return category that all other values and the else
            // must convert to.
            final int returnType = args[1].getCategory();
            int j = 0;
            int clauseCount = args.length / 2;
            int mismatchingArgs = 0;
            for (int i = 0; i < clauseCount; i++) {
                // each condition must be of category 5
                if (args[j++].getCategory() != 5) {
                    return null;
                }
                // The ordinal j is read before args[j++] advances it, so canConvert receives the
                // position of the argument it checks. A failed conversion is counted rather than
                // returned at once, so the remaining conditions are still checked.
                if (!validator.canConvert(
                        j, args[j++], returnType, conversions)) {
                    ++mismatchingArgs;
                }
            }

            // If the number of arguments is odd, the last argument is the
            // else clause. If it is even, there is no else clause. So the
            // following is OK whether or not args.length is odd.
            if (j < args.length) {
                if (!validator.canConvert(
                        j, args[j++], returnType, conversions)) {
                    ++mismatchingArgs;
                }
            }
            Util.assertTrue(j == args.length);
            if (mismatchingArgs != 0) {
                return null;
            }
            // The dummy definition carries the common return category and the argument list for
            // the new IfFunDef.
            final FunDef dummy = FunUtil.createDummyFunDef(this, returnType, args);
            return new IfFunDef(dummy);
        }

        // Every argument is required to be an expression.
        public boolean requiresExpression(int k) {
            return true;
        }

        @Override
        public FunCategory getFunCategory() {
            return FunCategory.LOGIC;
        }
    }



}
