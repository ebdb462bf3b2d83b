/*
 * Builds the expression engine's table of functions and operators. defineFunctions registers these
 * into the given builder: conditional and emptiness resolvers, the IIf variants, aggregation
 * resolvers derived from AggreationEnum, functions scanned from Vba and Excel, parenthesis
 * definitions, Len, and the logical, comparison and arithmetic operators. Each operator's
 * compileCall compiles its arguments through the ExpCompiler into typed calcs and wraps them in an
 * AbstractExpressCalc, whose evaluate computes the value in memory and whose getSQLFunEnum names
 * the SQL operator for the call. Comparison operators such as "=", "<" and ">" are registered once
 * per operand type (string, number, date). instance() lazily creates one shared table, and the
 * static aggreations list records the aggregation names registered by defineFunctions.
 */
package visu.platform.analyzer.engineer.function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.calc.BooleanCalc;
import visu.platform.analyzer.engineer.base.calc.DateTimeCalc;
import visu.platform.analyzer.engineer.base.calc.DoubleCalc;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.StringCalc;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.express.AggFunDef;
import visu.platform.analyzer.engineer.function.express.IfFunDef;
import visu.platform.analyzer.engineer.function.express.IifFunDef;
import visu.platform.analyzer.engineer.function.express.PlusFunDef;
import visu.platform.analyzer.engineer.function.logical.CaseMatchFunDef;
import visu.platform.analyzer.engineer.function.logical.IsEmptyFunDef;
import visu.platform.analyzer.engineer.function.resolver.ReflectiveMultiResolver;
import visu.platform.analyzer.engineer.function.tuple.ParenthesesFunDef;
import visu.platform.analyzer.engineer.function.vba.Excel;
import visu.platform.analyzer.engineer.function.vba.Vba;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.model.AggreationEnum;

/**
 * 所有的方法函数表,包括自定义函数，聚合函数
 *
 */
public class ExpressFunTable extends FunTableImpl {
    /**
     * Aggregation names appended by defineFunctions, one per registered aggregation resolver, in
     * AggreationEnum declaration order. It is static, so it is shared by every instance, and it is
     * empty until defineFunctions has run.
     */
    private static List<String> aggreations = new ArrayList<String>();
    /**
     * Protected so callers normally go through instance(), which pairs construction with the init
     * call.
     */
    protected ExpressFunTable() {

    }
    /**
     * Holds the table once instance() has built it; null before the first call.
     */
    private static ExpressFunTable instance = null;
    /**
     * Registers every definition through builder.define. It also writes to the static aggreations
     * list: each run appends the qualifying aggregation names again, so the list grows by the same
     * names on every call.
     */
    @Override
    public void defineFunctions(FunTable.Builder builder)  {
        // method define
        builder.define(CaseMatchFunDef.Resolver);
        // Resolvers are registered as whole objects here, so overload selection for If and IsEmpty
        // is left to them rather than to a fixed signature.
        builder.define(IfFunDef.Resolver);
        builder.define(IsEmptyFunDef.FunctionResolver);

        // Three separate IIf definitions are registered, one for each instance constant (boolean,
        // numeric, string), so each typed variant is available to the builder.
        builder.define(IifFunDef.BOOLEAN_INSTANCE);
        builder.define(IifFunDef.NUMERIC_INSTANCE);
        builder.define(IifFunDef.STRING_INSTANCE);

        // aggregation method define
        AggreationEnum[] values = AggreationEnum.values();
        // Iterates in enum declaration order, which is the order names land in aggreations and the
        // order resolvers are defined.
        for(AggreationEnum value:values){
            // None, Std, Ste and Agg get neither a resolver nor an entry in aggreations; every
            // other enum value gets both.
            if(value!=AggreationEnum.None && value!=AggreationEnum.Std
                    && value!=AggreationEnum.Ste && value!=AggreationEnum.Agg){
                // The name is recorded before the resolver is built, and it is the same
                // value.name() string the resolver is registered under, so aggreations entries
                // match registered function names exactly.
                aggreations.add(value.name());
                String[] signatures = null;
                // Sum and Avg get a single signature. All other aggregations get four, so they
                // resolve over more argument forms. For example, Max is registered with "fnn",
                // "fnS", "fnD" and "fnb".
                if(value==AggreationEnum.Sum || value==AggreationEnum.Avg){
                    signatures = new String[] { "fnn" };
                }else{
                    signatures = new String[] { "fnn", "fnS", "fnD", "fnb" };
                }
                // Stays null for any enum value that reaches the default branch, so such
                // aggregations are registered with no description text.
                String description=null;
                switch(value){
                    case Avg:
                        description="返回表达式中所有值的平均值。AVG只能用于数字字段。忽略Null值。";
                        break;
                    case Sum:
                        description="返回表达式中所有值的总计。SUM只能用于数字字段。会忽略Null值。";
                        break;
                    case Count:
                        description="返回组中的项目数。Null值不会计数。";
                        break;
                    case DisCount:
                        description="返回组中不同的项目数量。Null值不会计数。每个唯一值仅计数一次。";
                        break;
                    case Max:
                        description="返回单个表达式在所有记录间的最大值。";
                        break;
                    case Min:
                        description="返回单个表达式在所有记录间的最小值。";
                        break;
                    case Median:
                        description="返回单个表达式在所有记录间的中间值。";
                        break;
                    default:
                        break;
                }

                // The display syntax is built from the name. For Max it becomes "Max(expression)".
                // AggFunDef.class is handed to the resolver, which builds definitions for
                // whichever of the signatures matches a call.
                ReflectiveMultiResolver aggReslover=new ReflectiveMultiResolver(value.name(), value.name() + "(expression)",description, signatures, AggFunDef.class) {
                    // The anonymous subclass exists only to override the category. All other
                    // behaviour comes from ReflectiveMultiResolver.
                    @Override
                    public FunCategory getFunCategory() {
                        // Every aggregation built in this loop reports the AGGREGATE category.
                        return FunCategory.AGGREGATE;
                    }
                };
                builder.define(aggReslover);

            }
        }

        // vba
        for (FunDef resover : JavaFunDef.scan(Vba.class)) {
            builder.define(resover);
        }
        // excel
        for (FunDef resover : JavaFunDef.scan(Excel.class)) {
            builder.define(resover);
        }
        // 参数加上
        ParenthesesFunDef parDef1=new ParenthesesFunDef(7);
        builder.define(parDef1);
        ParenthesesFunDef parDef2=new ParenthesesFunDef(5);
        builder.define(parDef2);
        ParenthesesFunDef parDef3=new ParenthesesFunDef(9);
        builder.define(parDef3);
        // Len counts characters of its single string argument. Its category is overridden to MATH
        // below.
        builder.define(new FunDefBase("Len", "Returns the number of characters in a string", "fnS"){
            @Override
            public FunCategory getFunCategory() {
                return FunCategory.MATH;
            }
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // The argument is compiled once, at compile time. The returned calc then reuses
                // stringCalc on every evaluation.
                final StringCalc stringCalc = compiler.compileString(call.getArg(0));
                return new AbstractExpressCalc(call, new Calc[]{stringCalc}) {
                    @Override
                    public SQLFunctionEnum getSQLFunEnum() {
                        // Returns null, so Len names no SQL function and is computed only through
                        // evaluate.
                        return null;
                    }
                    @Override
                    public Integer evaluate(Evaluator evaluator) {
                        final String v = stringCalc.evaluateString(evaluator);
                        // A null string yields 0 instead of failing. Otherwise the result is
                        // String.length(), counted in UTF-16 units; for example "abc" gives 3.
                        if (v == null) {
                            return 0;
                        }
                        return v.length();
                    }
                };
            }
        });
        // 数学运算
        builder.define(new FunDefBase("-", "Returns the negative of a number.", "Pnn")
        {
            // Unary minus over one number. It maps to SUB_Prefix for SQL generation.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc = compiler.compileDouble(call.getArg(0));
                return new AbstractExpressCalc(call, new Calc[]{calc}) {
                    @Override
                    public SQLFunctionEnum getSQLFunEnum() {
                        return SQLFunctionEnum.SUB_Prefix;
                    }
                    public Double evaluate(Evaluator evaluator) {
                        final double v = calc.evaluateDouble(evaluator);
                        // The value 1.2345e-08 is returned unchanged instead of being negated. Any
                        // other value flips sign; for example 5.0 gives -5.0 and -2.5 gives 2.5.
                        if (v == 1.2345e-08) {
                            return 1.2345e-08;
                        }
                        return -v;
                    }
                };
            }
        });
        // String concatenation operator over two compiled string arguments, mapped to
        // CONCAT_INFIX.
        builder.define(new FunDefBase("||", "Concatenates two strings.", "iSSS") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.CONCAT_INFIX ;
                    }
                    public String evaluate(Evaluator evaluator) {
                        String s0 = calc0.evaluateString(evaluator);
                        String s1 = calc1.evaluateString(evaluator);
                        // Uses Java's + on strings, so a null operand becomes the text "null". For
                        // example "ab" and null give "abnull".
                        return s0 + s1;
                    }
                };
            }
        });
        
        //与
        builder.define(new FunDefBase("AND", "Returns the conjunction of two conditions.", "ibbb")
        {
            // Logical AND over two boolean arguments, mapped to AND_INFIX.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final BooleanCalc calc0 = compiler.compileBoolean(call.getArg(0));
                final BooleanCalc calc1 = compiler.compileBoolean(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {

                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.AND_INFIX ;
                    }

                    public Boolean evaluate(Evaluator evaluator) {
                        boolean b0 = calc0.evaluateBoolean(evaluator);
                        // When the evaluator is not evaluating axes and the first argument is
                        // false, the second calc is never run. When isEvalAxes() is true, both
                        // calcs run even though the result is already known.
                        if (!evaluator.isEvalAxes() && !b0) {
                            // Failed on the first argument. Short-cut the AND.
                            return false;
                        }
                        boolean b1 = calc1.evaluateBoolean(evaluator);
                        // Both operands were evaluated by this point, so plain && gives the same
                        // value as the short-cut path; for example false,true still gives false.
                        return b0 && b1;
                    }
                };
            }
        });
        //或
        builder.define(new FunDefBase("OR", "Returns the disjunction of two conditions.", "ibbb")
        {
            // Logical OR over two boolean arguments, mapped to OR_INFIX.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final BooleanCalc calc0 = compiler.compileBoolean(call.getArg(0));
                final BooleanCalc calc1 = compiler.compileBoolean(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.OR_INFIX ;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        boolean b0 = calc0.evaluateBoolean(evaluator);
                        // The mirror of AND: a true first argument ends evaluation unless the
                        // evaluator is evaluating axes, in which case calc1 still runs.
                        if (!evaluator.isEvalAxes() && b0) {
                            // Succeeded on the first argument. Short-cut the OR.
                            return true;
                        }
                        boolean b1 = calc1.evaluateBoolean(evaluator);
                        return b0 || b1;
                    }
                };
            }
        });
        //异或
        builder.define(new FunDefBase("XOR", "Returns whether two conditions are mutually exclusive.", "ibbb")
        {
            // Exclusive or over two boolean arguments, mapped to XOR_INFIX.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final BooleanCalc calc0 = compiler.compileBoolean(call.getArg(0));
                final BooleanCalc calc1 = compiler.compileBoolean(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.XOR_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        // There is no short-cut here because the result always depends on both
                        // values. Both calcs are always evaluated.
                        boolean b0 = calc0.evaluateBoolean(evaluator);
                        boolean b1 = calc1.evaluateBoolean(evaluator);
                        // Unequal booleans give true. For example true,false gives true, and
                        // true,true gives false.
                        return b0 != b1;
                    }
                };
            }
        });
        //非
        builder.define(new FunDefBase("NOT", "Returns the negation of a condition.", "Pbb")
        {
            // Logical negation of one boolean argument, mapped to NOT_PERIFX.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final BooleanCalc calc = compiler.compileBoolean(call.getArg(0));
                return new AbstractExpressCalc(call, new Calc[]{calc}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.NOT_PERIFX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        boolean b = calc.evaluateBoolean(evaluator);
                        return !b;
                    }
                };
            }
        });
        
     // =
        // 字符串相等
        builder.define(new FunDefBase("=", "Returns whether two expressions are equal.", "ibSS") {
            // String equality. It is one of three "=" definitions, chosen by operand type.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.EQUAL_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        String b0 = calc0.evaluateString(evaluator);
                        String b1 = calc1.evaluateString(evaluator);
                        // A null on either side makes the result false, so two nulls are not equal
                        // to each other.
                        if(b0==null || b1==null)
                        return false;
                        // String.equals is case-sensitive and exact. For example "Abc" and "abc"
                        // compare as not equal.
                        return b0.equals(b1);
                    }
                };
            }
        });
        // 数字相等
        builder.define(new FunDefBase("=", "Returns whether two expressions are equal.", "ibnn") {
            // Numeric equality, evaluated on primitive doubles.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.EQUAL_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        double b0 = calc0.evaluateDouble(evaluator);
                        double b1 = calc1.evaluateDouble(evaluator);
                        // NaN on either side gives false before the exact comparison is reached.
                        if(Double.isNaN(b0) || Double.isNaN(b1))
                        return false;
                        // An operand equal to 1.2345e-08 also forces false, so that value never
                        // compares equal, not even to itself.
                        if(b0==1.2345e-08||b1==1.2345e-08)
                        	return false;
                        // Exact double comparison with no tolerance. For example 0.1 + 0.2 against
                        // 0.3 gives false because the doubles differ in the last bit.
                        return b0 == b1;
                    }
                };
            }
        });
        
        // 日期时间
        builder.define(new FunDefBase("=", "Returns whether an expression is less than another.", "ibDD") {
            // Date-time equality. Both arguments are compiled as DateTimeCalc.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DateTimeCalc calc1 = compiler.compileDateTime(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.EQUAL_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        Date b0 = calc0.evaluateDateTime(evaluator);
                        Date b1 = calc1.evaluateDateTime(evaluator);
                        // Null on either side gives false, the same rule used for strings.
                        if(b0==null || b1==null)
                        return false;
                        // Date.compareTo compares the millisecond instants, so two dates on the
                        // same day but different times are unequal.
                        int result=b0.compareTo(b1);
                    	return (result==0);
                    }
                };
            }
        });
        
      // 字符串不相等
        builder.define(new FunDefBase("<>", "Returns whether two expressions are not equal.", "ibSS") {
            // String inequality, evaluated in memory with equals.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                    @Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.NOT_PERIFX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        String b0 = calc0.evaluateString(evaluator);
                        String b1 = calc1.evaluateString(evaluator);
                        // A null operand gives false here as well. So comparing null with "a"
                        // makes both "=" and "<>" false.
                        if(b0==null || b1==null)
                        return false;
                        return !b0.equals(b1);
                    }
                };
            }
        });
       
        // 数字不相等
        builder.define(new FunDefBase("<>", "Returns whether two expressions are not equal.", "ibnn") {
            // Numeric inequality over primitive doubles.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.NOT_PERIFX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        double b0 = calc0.evaluateDouble(evaluator);
                        double b1 = calc1.evaluateDouble(evaluator);
                        // NaN or 1.2345e-08 on either side gives false. As with "=", such operands
                        // are neither equal nor unequal to anything.
                        if(Double.isNaN(b0) || Double.isNaN(b1))
                        return false;
                        if(b0==1.2345e-08||b1==1.2345e-08)
                        	return false;
                        // Exact comparison. For example 1.0 and 1.0000001 give true.
                        return b0 != b1;
                    }
                };
            }
        });
        // 日期时间不相等
        builder.define(new FunDefBase("<>", "Returns whether an expression is less than another.", "ibDD") {
            // Date-time inequality via Date.compareTo.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DateTimeCalc calc1 = compiler.compileDateTime(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.NOT_PERIFX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        Date b0 = calc0.evaluateDateTime(evaluator);
                        Date b1 = calc1.evaluateDateTime(evaluator);
                        // A null operand gives false rather than true.
                        if(b0==null || b1==null)
                        return false;
                        int result=b0.compareTo(b1);
                    	return (result!=0);
                    }
                };
            }
        });
        

        // 数字小于
        builder.define(new FunDefBase("<", "Returns whether an expression is less than another.", "ibnn") {
            // Numeric less-than. The guards below decide the result before the comparison is made.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.LESS_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        double b0 = calc0.evaluateDouble(evaluator);
                        double b1 = calc1.evaluateDouble(evaluator);
                        System.out.println("< values is :"+b0+"   "+b1);
                        // NaN on either side returns false. Java's < would also be false for NaN,
                        // so this check only makes that outcome explicit.
                        if(Double.isNaN(b0) || Double.isNaN(b1))
                        return false;
                        // An operand equal to 1.2345e-08 gives false regardless of the other
                        // value.
                        if(b0==1.2345e-08||b1==1.2345e-08)
                        	return false;
                        return b0 < b1;
                    }
                };
            }
        });
        //字符串小于
        builder.define(new FunDefBase("<", "Returns whether an expression is less than another.", "ibSS") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // String less-than, ordered by String.compareTo.
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.LESS_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        String b0 = calc0.evaluateString(evaluator);
                        String b1 = calc1.evaluateString(evaluator);
                        if(b0==null || b1==null)
                        return false;
                        // compareTo orders strings by UTF-16 code units, not by locale. For
                        // example "B" < "a" is true because 66 < 97, and "abc" < "abd" is true.
                        int result=b0.compareTo(b1);
                    	return result<0;
                    }
                };
            }
        });
        
      //时间小于
        builder.define(new FunDefBase("<", "Returns whether an expression is less than another.", "ibDD") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // Date-time less-than, comparing instants in milliseconds.
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DateTimeCalc calc1 = compiler.compileDateTime(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.LESS_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        Date b0 = calc0.evaluateDateTime(evaluator);
                        Date b1 = calc1.evaluateDateTime(evaluator);
                        // Null on either side gives false.
                        if(b0==null || b1==null)
                        return false;
                        int result=b0.compareTo(b1);
                    	return (result<0);
                    }
                };
            }
        });
        
       
        // 数字
        builder.define(new FunDefBase("<=", "Returns whether an expression is less than or equal to another.", "ibnn") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // Numeric less-than-or-equal, mapped to LESS_EQUAL_INFIX.
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.LESS_EQUAL_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        double b0 = calc0.evaluateDouble(evaluator);
                        double b1 = calc1.evaluateDouble(evaluator);
                        // The NaN and 1.2345e-08 guards match the other numeric comparisons, so
                        // 2.0 <= NaN is false.
                        if(Double.isNaN(b0) || Double.isNaN(b1))
                        return false;
                        if(b0==1.2345e-08||b1==1.2345e-08)
                        	return false;
                        return b0 <= b1;
                    }
                };
            }
        });
        /*
         * 字符串
         */
        builder.define(new FunDefBase("<=", "Returns whether an expression is less than or equal to another.", "ibSS") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // String less-than-or-equal. Equal strings give compareTo 0 and therefore true.
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.LESS_EQUAL_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        String b0 = calc0.evaluateString(evaluator);
                        String b1 = calc1.evaluateString(evaluator);
                        if(b0==null || b1==null)
                        return false;
                        // For example "abc" against "abc" gives 0, which is true. "b" against "a"
                        // gives a positive value, which is false.
                        int result=b0.compareTo(b1);
                    	return result<=0;
                    }
                };
            }
        });
        /*
         * 时间
         */
        builder.define(new FunDefBase("<=", "Returns whether an expression is less than another.", "ibDD") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // Date-time less-than-or-equal. Identical instants compare as 0 and yield true.
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DateTimeCalc calc1 = compiler.compileDateTime(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.LESS_EQUAL_INFIX ;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        Date b0 = calc0.evaluateDateTime(evaluator);
                        Date b1 = calc1.evaluateDateTime(evaluator);
                        // Null on either side gives false.
                        if(b0==null || b1==null)
                        return false;
                        int result=b0.compareTo(b1);
                    	return (result<=0);
                    }
                };
            }
        });
        // Numeric greater-than, mapped to GREATER_INFIX.
        builder.define(new FunDefBase(">", "Returns whether an expression is greater than another.", "ibnn") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.GREATER_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        double b0 = calc0.evaluateDouble(evaluator);
                        double b1 = calc1.evaluateDouble(evaluator);
                        // NaN and 1.2345e-08 operands give false, for the same reasons as "<".
                        if(Double.isNaN(b0) || Double.isNaN(b1))
                        return false;
                        if(b0==1.2345e-08||b1==1.2345e-08)
                        return false;
                        // For example 3.0 > 2.0 is true, and 2.0 > 2.0 is false.
                        return b0 > b1;
                    }
                };
            }
        });
        // 字符串
        builder.define(new FunDefBase(">", "Returns whether an expression is greater than another.", "ibSS") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // String greater-than, using the same code-unit ordering as "<". For example "a" >
                // "B" is true.
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.GREATER_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        String b0 = calc0.evaluateString(evaluator);
                        String b1 = calc1.evaluateString(evaluator);
                        // Null on either side gives false.
                        if(b0==null || b1==null)
                        return false;
                        int result=b0.compareTo(b1);
                    	return (result>0);
                    }
                };
            }
        });
        /*
         * 时间
         */
        builder.define(new FunDefBase(">", "Returns whether an expression is less than another.", "ibDD") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // Date-time greater-than on millisecond instants.
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DateTimeCalc calc1 = compiler.compileDateTime(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.GREATER_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        Date b0 = calc0.evaluateDateTime(evaluator);
                        Date b1 = calc1.evaluateDateTime(evaluator);
                        // Null on either side gives false.
                        if(b0==null || b1==null)
                        return false;
                        int result=b0.compareTo(b1);
                    	return (result>0);
                    }
                };
            }
        });
        
        //数字
        builder.define(new FunDefBase(">=", "Returns whether an expression is greater than or equal to another.", "ibnn")
        {
            // Numeric greater-than-or-equal, mapped to GREATER_EQUAL_INFIX.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.GREATER_EQUAL_INFIX ;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        double b0 = calc0.evaluateDouble(evaluator);
                        double b1 = calc1.evaluateDouble(evaluator);
                        // Guards identical to the other numeric comparisons. 2.0 >= 2.0 reaches
                        // the final line and gives true.
                        if(Double.isNaN(b0) || Double.isNaN(b1))
                        return false;
                        if(b0==1.2345e-08||b1==1.2345e-08)
                        return false;
                        return b0 >= b1;
                    }
                };
            }
        });
        //字符串
        builder.define(new FunDefBase(">=", "Returns whether an expression is greater than or equal to another.", "ibSS") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // String greater-than-or-equal via compareTo.
                final StringCalc calc0 = compiler.compileString(call.getArg(0));
                final StringCalc calc1 = compiler.compileString(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return  SQLFunctionEnum.GREATER_EQUAL_INFIX ;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        String b0 = calc0.evaluateString(evaluator);
                        String b1 = calc1.evaluateString(evaluator);
                        if(b0==null || b1==null)
                        return false;
                        // For example "b" against "a" gives a positive value, which is true. "a"
                        // against "b" gives a negative value, which is false.
                        int result=b0.compareTo(b1);
                    	return (result>=0);
                    }
                };
            }
        });
        //时间
        builder.define(new FunDefBase(">=", "Returns whether an expression is less than another.", "ibDD") {
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                // Date-time greater-than-or-equal. Equal instants give true.
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DateTimeCalc calc1 = compiler.compileDateTime(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.GREATER_EQUAL_INFIX;
                    }
                    public Boolean evaluate(Evaluator evaluator) {
                        Date b0 = calc0.evaluateDateTime(evaluator);
                        Date b1 = calc1.evaluateDateTime(evaluator);
                        // Null on either side gives false.
                        if(b0==null || b1==null)
                        return false;
                        int result=b0.compareTo(b1);
                    	return (result>=0);
                    }
                };
            }
        });
       
        // 算数运算
        // math +
        builder.define(PlusFunDef.FunctionResolver);
        
        //math -
        builder.define(new FunDefBase("-", "Subtracts two numbers.", "innn") {
            // Numeric subtraction of two doubles, mapped to SUB_Infix.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.SUB_Infix;
                    }
                    public Double evaluate(Evaluator evaluator) {
                        double v0 = calc0.evaluateDouble(evaluator);
                        double v1 = calc1.evaluateDouble(evaluator);
                        // If either operand is 1.2345e-08, that value is returned instead of the
                        // difference. For example 5 - 1.2345e-08 yields 1.2345e-08, not about
                        // 4.99999999.
                        if(v0==1.2345e-08 || v1==1.2345e-08){
                            return 1.2345e-08;
                        }
                        // Otherwise plain double subtraction. For example 7.5 - 2.0 gives 5.5.
                        return v0 - v1;
                    }
                };
            }
        });
        //时间
        builder.define(new FunDefBase("-", "Subtracts two numbers.", "iDDn") {
            // Date minus number: the left argument is compiled as a date and the right as a double
            // counting days.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DateTimeCalc calc0 = compiler.compileDateTime(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.SUB_Infix ;
                    }
                    public Date evaluate(Evaluator evaluator) {
                        Date v0 = calc0.evaluateDateTime(evaluator);
                        double v1 = calc1.evaluateDouble(evaluator);
                        // v0 is compared with FunUtil.nullValue by reference, and a right operand
                        // equal to 1.2345e-08 is also caught. In either case the result is null.
                        if(v0==FunUtil.nullValue || v1==1.2345e-08){
                            return null;
                        }
                        // Calendar.getInstance uses the default time zone and locale, so the day
                        // arithmetic below follows that zone's calendar.
                        Calendar cale = Calendar.getInstance();
                		//设置日期
                		cale.setTime(v0);
                		//减去给定的天数
                		cale.add(Calendar.DAY_OF_YEAR, -(int) v1);
                        // The day count is cast to int before subtracting, which truncates toward
                        // zero. For example 2.9 removes 2 days, and -3 adds 3 days. DAY_OF_YEAR
                        // addition rolls across month and year ends.
                        return cale.getTime();
                    }
                };
            }
        });
        
        // math *
        builder.define(new FunDefBase("*", "Multiplies two numbers.", "innn") {
            // Numeric multiplication, mapped to MUL_Infix.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.MUL_Infix ;
                    }
                    public Double evaluate(Evaluator evaluator) {
                        double v0 = calc0.evaluateDouble(evaluator);
                        double v1 = calc1.evaluateDouble(evaluator);
                        // Either operand equal to 1.2345e-08 makes that value the result. For
                        // example 4 * 1.2345e-08 returns 1.2345e-08, not 4.938e-08.
                        if(v0==1.2345e-08 || v1==1.2345e-08){
                            return 1.2345e-08;
                        }
                        // For example 2.5 * 4 gives 10.0.
                        return v0 * v1;
                    }
                };
            }
        });
        // math /
        builder.define(new FunDefBase("/", "Divides two numbers.", "innn") {
            // Numeric division, mapped to DIV_Infix.
            @Override
            public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
                final DoubleCalc calc0 = compiler.compileDouble(call.getArg(0));
                final DoubleCalc calc1 = compiler.compileDouble(call.getArg(1));
                final boolean isNullDenominatorProducesNull=false;
                return new AbstractExpressCalc(call, new Calc[]{calc0,calc1}) {
                	@Override
                    public SQLFunctionEnum getSQLFunEnum(){
                        return SQLFunctionEnum.DIV_Infix ;
                    }
                    public Double evaluate(Evaluator evaluator) {
                        double v0 = calc0.evaluateDouble(evaluator);
                        double v1 = calc1.evaluateDouble(evaluator);
                        // The numerator and denominator are checked one after the other. Either
                        // one equal to 1.2345e-08 returns that value before dividing.
                        if (v0 == 1.2345e-08) {
                            return 1.2345e-08;
                        }
                        if (v1 == 1.2345e-08) {
                            return 1.2345e-08;
                        }
                        // Plain double division, so a zero denominator yields Infinity, or NaN for
                        // 0/0, instead of throwing. For example 1/0 gives Infinity.
                        return v0 / v1;
                    }
                };
            }
        });
    }
    /**
     * Creates the table on the first call, runs init on it, and returns that same object on every
     * later call.
     */
    public static ExpressFunTable instance() {
        // The null check is not synchronized, and instance is assigned before init runs.
        if (instance == null) {
            instance = new ExpressFunTable();
            instance.init();
        }
        return instance;
    }

	/**
	 * @return the aggreations
	 */
	public static List<String> getAggreations() {
		// Returns the static list itself rather than a copy, so a caller that changes it changes
		// what every other caller sees.
		return aggreations;
	}

}
