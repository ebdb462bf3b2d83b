/*
 * Turns validated expressions into calcs by letting each expression build its own calc through
 * accept. Member and tuple expressions compiled as scalars are wrapped in MemberValueCalc, which
 * evaluates the current cell with that member in the context. The typed compile methods all share
 * one path: AbstractCalc implements every typed interface, so a scalar calc that is an
 * AbstractCalc is returned as is, and any other calc is wrapped in WrapperCalc to gain the
 * conversions.
 */
package visu.platform.analyzer.engineer.base.calc.impl;

import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.SqlTranslator;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.BooleanCalc;
import visu.platform.analyzer.engineer.base.calc.DateTimeCalc;
import visu.platform.analyzer.engineer.base.calc.DoubleCalc;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.StringCalc;

/**
 * Compiles resolved expressions. Typed compilation relies on {@link AbstractCalc}'s conversions;
 * other calcs are wrapped. A member or tuple compiled as a scalar yields the cell value there.
 */
public class BasicExpCompiler implements ExpCompiler {
	/**
	 * Category codes compared against Exp.getCategory; MEMBER has the same value as
	 * ElementExpr.MEMBER.
	 */
	private static final int MEMBER = 6, TUPLE = 10;

	private final Validator validator;

	public BasicExpCompiler(Validator validator) {
		this.validator = validator;
	}

	public Validator getValidator() {
		return validator;
	}

	public Calc compile(Exp exp) {
		// Double dispatch: a ColumnExpr yields a ColumnCalc, a Literal yields a ConstantCalc, a
		// ResolvedFunCall yields its function's compiled calc, and an UnresolvedFunCall throws.
		return exp.accept(this);
	}

	public Calc compileScalar(Exp exp, boolean specific) {
		int category = exp.getCategory();
		if (category == MEMBER || category == TUPLE) {
			return new MemberValueCalc(exp, compile(exp));
		}
		return compile(exp);
	}

	public BooleanCalc compileBoolean(Exp exp) {
		return typed(exp);
	}

	public DoubleCalc compileDouble(Exp exp) {
		return typed(exp);
	}

	public StringCalc compileString(Exp exp) {
		return typed(exp);
	}

	public DateTimeCalc compileDateTime(Exp exp) {
		return typed(exp);
	}

	private AbstractCalc typed(Exp exp) {
		Calc calc = compileScalar(exp, true);
		return calc instanceof AbstractCalc ? (AbstractCalc) calc : new WrapperCalc(exp, calc);
	}

	/** Adapts a calc that is not an AbstractCalc. */
	static class WrapperCalc extends AbstractCalc implements SqlTranslator {
		private final Calc calc;

		WrapperCalc(Exp exp, Calc calc) {
			// The wrapped calc is registered as the only child, so the inherited dependsOn answers
			// for it.
			super(exp, new Calc[] {calc});
			this.calc = calc;
		}

		public Object evaluate(Evaluator evaluator) {
			return calc.evaluate(evaluator);
		}

		public String translateSql() {
			if (calc instanceof SqlTranslator) {
				return ((SqlTranslator) calc).translateSql();
			}
			throw visu.platform.analyzer.engineer.function.FunUtil.newSqlTranslateException();
		}
	}

	/** The current cell's value with the member (or tuple) put into the context. */
	static class MemberValueCalc extends AbstractCalc {
		private final Calc memberCalc;

		MemberValueCalc(Exp exp, Calc memberCalc) {
			super(exp, new Calc[] {memberCalc});
			this.memberCalc = memberCalc;
		}

		@SuppressWarnings("unchecked")
		public Object evaluate(Evaluator evaluator) {
			// The member is computed in the caller's context first; only then is a pushed
			// evaluator given the member, an array of members or a list of members. Any other
			// value leaves the pushed context as it was, so the current cell is returned.
			Object o = memberCalc.evaluate(evaluator);
			Evaluator e = evaluator.push();
			if (o instanceof Member) {
				e.setContext((Member) o);
			} else if (o instanceof Member[]) {
				e.setContext(java.util.Arrays.asList((Member[]) o));
			} else if (o instanceof List) {
				e.setContext((List<Member>) o);
			}
			return e.evaluateCurrent();
		}

		/**
		 * Answering true keeps simplifyEvaluator from resetting any hierarchy for this calc, or
		 * for any AbstractCalc that holds it as a child.
		 */
		public boolean dependsOn(Hierarchy hierarchy) {
			// Depends on every hierarchy the member does not fix.
			return true;
		}
	}
}
