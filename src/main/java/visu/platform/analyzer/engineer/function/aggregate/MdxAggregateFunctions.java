/*
 * Registers the numeric set functions with a function-table builder through MdxResolver.fn, each
 * as a lambda over the evaluator and the argument calcs. The values helper reads the set from the
 * first argument and evaluates, at each tuple, either the numeric expression or the current cell.
 * It drops NULL and NaN, and Sum, Avg, Max, Min and Median reduce the resulting list. Count and
 * Rank work on the tuples directly, and Aggregate evaluates once under an evaluator pushed with
 * the whole set.
 */
package visu.platform.analyzer.engineer.function.aggregate;

import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.at;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.fn;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.set;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.calc.DoubleCalc;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.resolver.MdxResolver;

/**
 * The MDX functions over a set that return a number: Sum, Avg, Max, Min, Median, Count, Aggregate
 * and Rank. Without a numeric expression the value is the current cell at each tuple. Empty values
 * are skipped; no value gives the numeric null.
 */
public final class MdxAggregateFunctions {
	private static final double NULL = AbstractCalc.DOUBLE_NULL;

	private MdxAggregateFunctions() {
	}

	public static void define(FunTable.Builder builder) {
		// Two overloads, with and without the second argument that values tests through a.length >
		// 1.
		String[] signatures = { "nx", "nxn" };
		builder.define(fn("Sum", Syntax.Function, "Returns the sum of a numeric expression evaluated over a set.",
				signatures, (e, a) -> {
					List<Double> values = values(e, a);
					double sum = 0;
					for (double d : values) {
						sum += d;
					}
					// An empty list means the set was empty or every value was null or NaN;
					// returning NULL keeps that apart from a real sum of 0.
					return values.isEmpty() ? NULL : sum;
				}));
		builder.define(fn("Avg", Syntax.Function, "Returns the average value of a numeric expression evaluated over a set.",
				signatures, (e, a) -> {
					List<Double> values = values(e, a);
					double sum = 0;
					for (double d : values) {
						sum += d;
					}
					// Divides by the count of non-empty values only, e.g. 4, an empty cell and 8
					// average to 6.
					return values.isEmpty() ? NULL : sum / values.size();
				}));
		builder.define(fn("Max", Syntax.Function, "Returns the maximum value of a numeric expression evaluated over a set.",
				signatures, (e, a) -> {
					List<Double> values = values(e, a);
					return values.isEmpty() ? NULL : Collections.max(values);
				}));
		builder.define(fn("Min", Syntax.Function, "Returns the minimum value of a numeric expression evaluated over a set.",
				signatures, (e, a) -> {
					List<Double> values = values(e, a);
					return values.isEmpty() ? NULL : Collections.min(values);
				}));
		builder.define(fn("Median", Syntax.Function, "Returns the median value of a numeric expression evaluated over a set.",
				signatures, (e, a) -> {
					List<Double> values = values(e, a);
					if (values.isEmpty()) {
						return NULL;
					}
					// values builds a new list on every call, so sorting it in place affects
					// nothing else.
					Collections.sort(values);
					int n = values.size();
					// An even count averages the two middle values, e.g. 1, 3, 5, 7 gives (3 + 5)
					// / 2 = 4.
					return n % 2 == 1 ? values.get(n / 2) : (values.get(n / 2 - 1) + values.get(n / 2)) / 2;
				}));
		builder.define(fn("Count", Syntax.Function,
				"Returns the number of tuples in a set, empty cells included unless EXCLUDEEMPTY is given.",
				new String[] { "nx", "nxy" }, (e, a) -> {
					TupleList list = set(a[0], e);
					// With no flag every tuple counts; the flag is compared case-insensitively,
					// and any other word throws.
					String flag = a.length > 1 ? String.valueOf(a[1].evaluate(e)) : "INCLUDEEMPTY";
					if ("INCLUDEEMPTY".equalsIgnoreCase(flag)) {
						return (double) list.size();
					}
					if (!"EXCLUDEEMPTY".equalsIgnoreCase(flag)) {
						throw new RuntimeException("Count: unknown flag " + flag);
					}
					int count = 0;
					for (List<Member> tuple : list) {
						// Each tuple is tested by moving the evaluator to it and checking whether
						// the current cell is empty.
						if (!at(e, tuple).currentIsEmpty()) {
							count++;
						}
					}
					return (double) count;
				}));
		builder.define(fn("Aggregate", Syntax.Function,
				"Returns a value calculated by aggregating the measure over the tuples of a set with its own aggregation.",
				signatures, (e, a) -> {
					// There is no per-tuple loop here: the pushed evaluator carries the whole set
					// and does the aggregating.
					Evaluator ev = e.pushAggregation(set(a[0], e));
					return a.length > 1 ? ((DoubleCalc) a[1]).evaluateDouble(ev) : ev.evaluateCurrent();
				}));
		builder.define(fn("Rank", Syntax.Function, "Returns the one-based rank of a tuple in a set; 0 when absent.",
				new String[] { "ntx" }, (e, a) -> {
					List<Member> tuple = MdxResolver.tuple(a[0].evaluate(e), e);
					// indexOf gives -1 for an absent tuple, so adding 1 yields 0, and a null tuple
					// also yields 0; e.g. the third tuple of the set ranks 3.
					return tuple == null ? 0d : (double) (set(a[1], e).indexOf(tuple) + 1);
				}));
	}

	/** The non-empty values of the expression (or the current cell) at each tuple of the set. */
	private static List<Double> values(Evaluator e, Calc[] a) {
		List<Double> values = new ArrayList<Double>();
		for (List<Member> tuple : set(a[0], e)) {
			Evaluator ev = at(e, tuple);
			// Without an expression, the current cell at the tuple is converted to a double.
			double d = a.length > 1 ? ((DoubleCalc) a[1]).evaluateDouble(ev) : AbstractCalc.toDouble(ev.evaluateCurrent());
			// NULL is matched exactly, but NaN never equals itself, so it needs its own isNaN
			// test.
			if (d != NULL && !Double.isNaN(d)) {
				values.add(d);
			}
		}
		return values;
	}
}
