package visu.platform.analyzer.engineer.base.calc.impl;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.SqlTranslator;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.rolap.dialect.DialectFactory;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;

/**
 * Base of expression-function calcs: evaluates in Java and translates to SQL through the
 * dialect's function for {@link #getSQLFunEnum()}.
 */
public abstract class AbstractExpressCalc extends AbstractCalc implements SqlTranslator {

	protected AbstractExpressCalc(Exp exp) {
		super(exp);
	}

	protected AbstractExpressCalc(Exp exp, Calc[] calcs) {
		super(exp, calcs);
	}

	/** The dialect function this calc translates to; null if it has none. */
	public abstract SQLFunctionEnum getSQLFunEnum();

	public String translateSql() {
		SQLFunctionEnum funEnum = getSQLFunEnum();
		// No enum, or no function for it in the dialect, means the calc cannot be translated.
		SQLFunction function = funEnum == null ? null
			: DialectFactory.buildDialect().getFunctions().get(funEnum);
		if (function == null) {
			throw FunUtil.newSqlTranslateException();
		}
		List<String> args = new ArrayList<String>();
		// Every child must translate, or the whole translation fails. Arguments follow the order
		// of getCalcs.
		for (Calc calc : getCalcs()) {
			if (!(calc instanceof SqlTranslator)) {
				throw FunUtil.newSqlTranslateException();
			}
			args.add(((SqlTranslator) calc).translateSql());
		}
		return function.render(args);
	}

	/** The child's value as a double; null gives 1.2345e-08. */
	protected double evaluateDouble(Calc calc, Evaluator evaluator) {
		return calc instanceof AbstractCalc ? ((AbstractCalc) calc).evaluateDouble(evaluator)
			: toDouble(calc.evaluate(evaluator));
	}

	protected boolean evaluateBoolean(Calc calc, Evaluator evaluator) {
		return calc instanceof AbstractCalc ? ((AbstractCalc) calc).evaluateBoolean(evaluator)
			: toBoolean(calc.evaluate(evaluator));
	}

	/** The child's value; null gives {@link FunUtil#nullValue}. */
	protected Object evaluateExpress(Calc calc, Evaluator evaluator) {
		Object o = calc.evaluate(evaluator);
		// Both null and a Double equal to DOUBLE_NULL become nullValue.
		if (o == null || o instanceof Double && (Double) o == DOUBLE_NULL) {
			return FunUtil.nullValue;
		}
		return o;
	}
}
