/*
 * Abstract comparator that sets each member into a shared evaluator's context, evaluates an
 * expression there, and orders by the results.
 */
package visu.platform.analyzer.engineer.function.util.comparator;

import java.util.Comparator;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Member;

/**
 * Orders members by the value of an expression evaluated at each member.
 */
public abstract class MemberComparator implements Comparator<Member> {
	protected final Evaluator evaluator;
	protected final Calc exp;
	private final boolean desc;

	protected MemberComparator(Evaluator evaluator, Calc exp, boolean desc) {
		this.evaluator = evaluator;
		this.exp = exp;
		this.desc = desc;
	}

	protected Object eval(Member m) {
		// This changes the shared evaluator, which is left on the last member evaluated.
		evaluator.setContext(m);
		return exp.evaluate(evaluator);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(Member m1, Member m2) {
		Object v1 = eval(m1), v2 = eval(m2);
		// Nulls sort first ascending and last descending, since desc negates the whole result;
		// identical references, two nulls included, are equal without compareTo.
		int c = v1 == v2 ? 0 : v1 == null ? -1 : v2 == null ? 1 : ((Comparable) v1).compareTo(v2);
		return desc ? -c : c;
	}
}
