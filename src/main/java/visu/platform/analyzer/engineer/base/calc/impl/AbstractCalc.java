package visu.platform.analyzer.engineer.base.calc.impl;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.calc.BooleanCalc;
import visu.platform.analyzer.engineer.base.calc.DateTimeCalc;
import visu.platform.analyzer.engineer.base.calc.DoubleCalc;
import visu.platform.analyzer.engineer.base.calc.ResultStyle;
import visu.platform.analyzer.engineer.base.calc.StringCalc;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * Root of calcs. The typed evaluate methods convert the result of {@link #evaluate}; a null
 * (or {@link FunUtil#nullValue}) becomes the numeric null 1.2345e-08, a null string or date, or
 * false.
 */
public abstract class AbstractCalc implements BooleanCalc, DoubleCalc, StringCalc, DateTimeCalc {
	/** The numeric null marker. */
	public static final double DOUBLE_NULL = 1.2345e-08;

	protected final Exp exp;

	/**
	 * Never null after construction: a null argument becomes an empty array, so getCalcs callers
	 * and dependsOn can loop without checks.
	 */
	private final Calc[] calcs;

	protected AbstractCalc(Exp exp, Calc[] calcs) {
		this.exp = exp;
		this.calcs = calcs == null ? new Calc[0] : calcs;
	}

	protected AbstractCalc(Exp exp) {
		this(exp, null);
	}

	public abstract Object evaluate(Evaluator evaluator);

	/** The child calcs. */
	public Calc[] getCalcs() {
		return calcs;
	}

	public Type getType() {
		return exp.getType();
	}

	public ResultStyle getResultStyle() {
		return ResultStyle.VALUE;
	}

	public boolean dependsOn(Hierarchy hierarchy) {
		// A calc with no children, or only null children, depends on no hierarchy; MemberValueCalc
		// overrides this to answer true.
		for (Calc calc : getCalcs()) {
			if (calc != null && calc.dependsOn(hierarchy)) {
				return true;
			}
		}
		return false;
	}

	public boolean isWrapperFor(Class<?> type) {
		return type.isInstance(this);
	}

	public double evaluateDouble(Evaluator evaluator) {
		return toDouble(evaluate(evaluator));
	}

	public String evaluateString(Evaluator evaluator) {
		return toString(evaluate(evaluator));
	}

	public boolean evaluateBoolean(Evaluator evaluator) {
		return toBoolean(evaluate(evaluator));
	}

	public Date evaluateDateTime(Evaluator evaluator) {
		return toDate(evaluate(evaluator));
	}

	static boolean isNull(Object o) {
		return o == null || o == FunUtil.nullValue;
	}

	/**
	 * Booleans give 1 or 0, dates their milliseconds, and other objects are parsed from their
	 * trimmed text: " 12.5 " gives 12.5, while "abc" fails to parse and gives DOUBLE_NULL.
	 */
	public static double toDouble(Object o) {
		if (isNull(o)) {
			return DOUBLE_NULL;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o instanceof Boolean) {
			return (Boolean) o ? 1d : 0d;
		}
		if (o instanceof Date) {
			return ((Date) o).getTime();
		}
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return DOUBLE_NULL;
		}
	}

	public static String toString(Object o) {
		if (isNull(o)) {
			return null;
		}
		// Whole doubles below 1e15 in size print without a fraction: 3.0 gives "3", 2.5 falls
		// through to "2.5", and 1e15 falls through to "1.0E15". The numeric null marker itself
		// maps back to null.
		if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			if (d == DOUBLE_NULL) {
				return null;
			}
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		if (o instanceof Date) {
			return DateFormatUtils.format((Date) o, "yyyy-MM-dd HH:mm:ss");
		}
		if (o instanceof Member) {
			return ((Member) o).getName();
		}
		return o.toString();
	}

	/**
	 * Numbers are true unless they are zero or the numeric null marker; any other text is true
	 * only for "true" in any letter case after trimming.
	 */
	public static boolean toBoolean(Object o) {
		if (isNull(o)) {
			return false;
		}
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			return d != 0d && d != DOUBLE_NULL;
		}
		return Boolean.parseBoolean(o.toString().trim());
	}

	/**
	 * Numbers are read as milliseconds since the epoch; anything else goes through the DateTime
	 * data type's conversion and is cast to Date.
	 */
	public static Date toDate(Object o) {
		if (isNull(o)) {
			return null;
		}
		if (o instanceof Date) {
			return (Date) o;
		}
		if (o instanceof Number) {
			return new Date(((Number) o).longValue());
		}
		return (Date) DataTypeEnum.DateTime.convertValue(o);
	}

	/**
	 * Returns an evaluator in which the hierarchies the calc does not depend on are reset to their
	 * default members, so results can be shared. With NON EMPTY the context is kept.
	 */
	public static Evaluator simplifyEvaluator(Calc calc, Evaluator evaluator) {
		// With NON EMPTY in force, or without a query, the context is returned unchanged.
		if (evaluator.isNonEmpty() || evaluator.getQuery() == null) {
			return evaluator;
		}
		Evaluator ev = evaluator;
		// The evaluator is pushed at most once, and only when some hierarchy actually needs
		// resetting, so the caller's evaluator is never changed and an unchanged context costs no
		// push.
		boolean pushed = false;
		for (Hierarchy hierarchy : evaluator.getQuery().getCube().getHierarchyList()) {
			Member member = ev.getContext(hierarchy);
			// Hierarchies with no context member, at their all member, or that the calc depends on
			// keep their member. For example, a calc whose dependsOn answers true only for a Time
			// hierarchy keeps its Time member, while the others are set back to their defaults.
			if (member == null || member.isAll() || calc.dependsOn(hierarchy)) {
				continue;
			}
			Member defaultMember = hierarchy.getDefaultMember();
			if (defaultMember == null || member.equals(defaultMember)) {
				continue;
			}
			if (!pushed) {
				ev = evaluator.push();
				pushed = true;
			}
			ev.setContext(defaultMember);
		}
		return ev;
	}
}
