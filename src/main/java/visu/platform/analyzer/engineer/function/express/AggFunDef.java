/*
 * Compiles an aggregate call (sum, count, max, min, average or distinct count) over one argument
 * expression and evaluates it in memory across a list of parameter rows. compileCall compiles
 * argument 0 as a scalar, maps the call's function name to an AggreationEnum, and wraps both in an
 * AggConstantCalc. At evaluation the calc walks each row map of a PararmterListEvaluator and
 * evaluates the argument against a fresh PararmterEvaluator for each row. It folds the results,
 * weighting each row by a group size stored in that row. The chosen aggregation also selects the
 * matching SQLFunctionEnum.
 */
package visu.platform.analyzer.engineer.function.express;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractExpressCalc;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.aggregate.AbstractAggregateFunDef;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterEvaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterListEvaluator;
import visu.platform.analyzer.model.AggreationEnum;

public class AggFunDef extends AbstractAggregateFunDef {

    public AggFunDef(FunDef dummyFunDef) {
        super(dummyFunDef);
    }

    @Override
    public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
        // Only argument 0 is compiled; the function name, not the argument, picks which fold
        // evaluate applies.
        Exp arg = call.getArg(0);
        Calc calc = compiler.compileScalar(arg, true);
        String funName = call.getFunName();
        AggreationEnum aggreationEnum = AggreationEnum.fromLiteral(funName);
        AggConstantCalc aggConstantCalc = new AggConstantCalc(call,calc,aggreationEnum);
        return aggConstantCalc;
    }

    public class AggConstantCalc extends AbstractExpressCalc {
        /**
         * Compiled argument, evaluated once per parameter row.
         */
        private Calc calc;
        private AggreationEnum aggreationEnum;
        public AggConstantCalc(Exp exp, Calc calc,AggreationEnum aggreationEnum) {
            super(exp);
            this.calc = calc;
            this.aggreationEnum = aggreationEnum;
        }

        @Override
        public Calc[] getCalcs() {
            return new Calc[]{calc};
        }

        public AggreationEnum getAggreationEnum() {
            return aggreationEnum;
        }

        // 1.2345e-08 marks an empty value, both for the result and for evaluated values
        public Object evaluate(Evaluator evaluator) {
            // count is the weighted divisor for Count and Avg; sum doubles as the running sum and
            // as the running max or min, starting at the empty marker so the first real value
            // replaces it instead of being combined with it.
            double count = 0d;
            Double sum = 1.2345e-08;
            HashSet valueSet = new HashSet();
            // Any other evaluator skips the loop, so Sum, Max, Min and Avg return the marker,
            // Count returns 0.0 and DisCount returns 0.
            if(evaluator instanceof PararmterListEvaluator){
                List<Map<Integer, Object>> parameterList = ((PararmterListEvaluator) evaluator).getParameterList();
                for (Map<Integer, Object> parameter : parameterList) {
                    // Each row gets its own evaluator so the argument sees only that row's
                    // parameters.
                    PararmterEvaluator pararmterEvaluator = new PararmterEvaluator();
                    pararmterEvaluator.setParameters(parameter);
                    // The entry under key Integer.MIN_VALUE is the row's weight, 1 when absent;
                    // e.g. a row with value 3 and weight 2 adds 6 to Sum and 2 to Avg's divisor.
                    Double groupSize =(Double) parameter.get(Integer.MIN_VALUE) == null ? 1d : ((Double)parameter.get(Integer.MIN_VALUE)).doubleValue();
                    Double evalute ;
                    switch (aggreationEnum){
                        case Sum:
                            evalute = evaluateDouble(calc,pararmterEvaluator);
                            if(evalute.doubleValue() != 1.2345e-08){
                                if(sum.doubleValue() != 1.2345e-08) sum = sum + evalute * groupSize;
                                else   sum = evalute * groupSize;
                            }
                            break;
                        case Count:
                            // Null values are not counted, as in SQL COUNT.
                            if (evaluateExpress(calc, pararmterEvaluator) != FunUtil.nullValue) count = count + groupSize;
                            break;
                        case Max:
                            evalute = evaluateDouble(calc,pararmterEvaluator);
                            if(evalute.doubleValue() != 1.2345e-08){
                                if(sum.doubleValue() == 1.2345e-08) sum = evalute;
                                else if (evalute> sum) sum = evalute;
                            }
                            break;
                        case Min:
                            evalute = evaluateDouble(calc,pararmterEvaluator);
                            if(evalute.doubleValue() != 1.2345e-08){
                                if(sum.doubleValue() == 1.2345e-08) sum = evalute;
                                else if (evalute< sum) sum = evalute;
                            }
                            break;
                        case Avg:
                            // Rows whose value is the marker are ignored, divisor included.
                            evalute = evaluateDouble(calc,pararmterEvaluator);
                            if(evalute.doubleValue() != 1.2345e-08){
                                count = count + groupSize;
                                if(sum.doubleValue() != 1.2345e-08) sum = sum + evalute * groupSize;
                                else   sum = evalute * groupSize;
                            }
                            break;
                        case DisCount:
                            Object o = evaluateExpress(calc,pararmterEvaluator);
                            // Values are kept in a set, so repeats across rows count once; nulls
                            // are not counted.
                            if (o != FunUtil.nullValue) valueSet.add(o);
                            break;

                    }

                }

            }
            // Avg divides the weighted sum by the total weight; e.g. rows 3 (weight 2) and 5 (no
            // weight) give 11 / 3, about 3.67. With no non-empty values the marker is returned
            // instead, so a zero count is never used as the divisor.
            if( this.aggreationEnum == AggreationEnum.Avg){
                if(sum.doubleValue() != 1.2345e-08)
                return sum / count;
                else return sum;
            }
            else if( this.aggreationEnum == AggreationEnum.DisCount) return valueSet.size();
            else if( this.aggreationEnum == AggreationEnum.Count)return count;
            else return sum;

        }

        @Override
        public Type getType() {
            return calc.getType();
        }

        @Override
        public SQLFunctionEnum getSQLFunEnum() {
            // The aggregation's formula text, upper-cased, must equal a SQLFunctionEnum constant
            // name, otherwise valueOf throws IllegalArgumentException.
            return  SQLFunctionEnum.valueOf( this.aggreationEnum.getFormula().toUpperCase());
        }


    }
}
