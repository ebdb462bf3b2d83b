/*
 * Implements the binary + operator, which does numeric addition or string concatenation depending
 * on the call's category. compileCall compiles both operands as scalar calcs and wraps them in
 * PlusCalc. PlusCalc can either evaluate the sum in memory or render it as SQL. When evaluating, a
 * null operand yields the other operand, and the null marker comes back only when both are null.
 */
package visu.platform.analyzer.engineer.function.express;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.SqlTranslator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.resolver.ReflectiveMultiResolver;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * PlusFunDef是负责实现加法和字符串连接的处理类。
 * <p>
 * 加法表达式的格式是：Exp1 + Exp2
 * <p>
 * 字符串连接的格式也是一样：Exp1 + Exp2
 * <p>
 * PlusFunDef会根据表达式的返回类型分类，在加法和字符串连接中自动转换。
 *
 */
public class PlusFunDef extends FunDefBase {

    /**
     * Registers "+" with its description and four signature strings, and gives the resolver
     * PlusFunDef.class to build the definition from.
     */
    public static final ReflectiveMultiResolver FunctionResolver = new ReflectiveMultiResolver(
            "+", "Expression + Expression",
            "add two values", new String[]{"innn", "iSSn", "iSnS", "iSSS"},
            PlusFunDef.class
    ) {

    };

    public PlusFunDef(FunDef dummyFunDef) {
        super(dummyFunDef);
    }

    @Override
    public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
        // Array order matters: PlusCalc treats index 0 as the left operand and index 1 as the
        // right.
        Calc calc0 = compiler.compileScalar(call.getArg(0), true);
        Calc calc1 = compiler.compileScalar(call.getArg(1), true);
        final Calc[] calcs = {calc0, calc1};
        return new PlusCalc(call, calcs);
    }

    public static class PlusCalc extends AbstractExpressCalc {
        public PlusCalc(ResolvedFunCall call, Calc[] calcs) {
            super(call, calcs);
        }

        @Override
        public String translateSql() {
            final int category = exp.getCategory();
            Calc calcs[] = getCalcs();
            // 仅支持数值之间的加法和字符串的连接
            if (calcs[0] instanceof SqlTranslator && calcs[1] instanceof SqlTranslator) {
                String sql0 = ((SqlTranslator) calcs[0]).translateSql();
                String sql1 = ((SqlTranslator) calcs[1]).translateSql();
                // 7: 数值类型
                if (category == 7) {
                    // Operands are trimmed, so " a " and "b" give "a+b", or "concat(a,b)" in the
                    // string branch.
                    return sql0.trim() + "+" + sql1.trim();
                } else {
                    return "concat(" + sql0.trim() + "," + sql1.trim() + ")";
                }
            } else {
                throw FunUtil.newSqlTranslateException();
            }
        }

        @Override
        public SQLFunctionEnum getSQLFunEnum() {
            return SQLFunctionEnum.PLUS_Infix;
        }

        @Override
        public Object evaluate(Evaluator evaluator) {
            final int category = exp.getCategory();
            // 7: 数值类型
            if (category == 7) {
                return plusNumber(evaluator);
            } else {
                // 字符串
                Calc[] calcs = getCalcs();
                // Both operands are evaluated before the null checks, so each is always computed.
                Object obj0 = evaluateExpress(calcs[0], evaluator);
                Object obj1 = evaluateExpress(calcs[1], evaluator);
                // A null operand is skipped rather than concatenated, so nullValue plus "x"
                // returns "x" unchanged.
                if (obj0 == FunUtil.nullValue) {
                    if (obj1 == FunUtil.nullValue) {
                        return FunUtil.nullValue;
                    } else {
                        return obj1;
                    }
                } else if (obj1 == null || obj1 == FunUtil.nullValue) {
                    return obj0;
                } else {
                    // Both values are converted with toString and joined, e.g. "ab" and 1 give
                    // "ab1".
                    return toString(obj0) + toString(obj1);
                }
            }
        }

        private double plusNumber(Evaluator evaluator) {
            Calc[] calcs = getCalcs();
            double d0 = evaluateDouble(calcs[0], evaluator);
            double d1 = evaluateDouble(calcs[1], evaluator);
            // 1.2345e-08 表示空值
            if (d0 == 1.2345e-08) {
                if (d1 == 1.2345e-08) {
                    return 1.2345e-08;
                } else {// d1有效
                    return d1;
                }
            } else if (d1 == 1.2345e-08) {// d0有效
                return d0;
            } else {
                return d0 + d1;
            }
        }


    }
}
