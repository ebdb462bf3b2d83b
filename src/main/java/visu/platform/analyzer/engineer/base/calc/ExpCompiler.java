package visu.platform.analyzer.engineer.base.calc;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Validator;

/**
 * Compiles resolved expressions into calcs.
 */
public interface ExpCompiler {
	Validator getValidator();

	Calc compile(Exp exp);

	/** Compiles a scalar expression; a member expression yields the value at that member. */
	Calc compileScalar(Exp exp, boolean specific);

	/**
	 * In BasicExpCompiler the typed variants go through compileScalar, so a member expression
	 * yields its cell value.
	 */
	BooleanCalc compileBoolean(Exp exp);

	DoubleCalc compileDouble(Exp exp);

	StringCalc compileString(Exp exp);

	DateTimeCalc compileDateTime(Exp exp);
}
