/*
 * Abstract tuple comparator that caches each tuple's computed value, so that a sort calls compute
 * once per distinct tuple rather than on every comparison.
 */
package visu.platform.analyzer.engineer.function.util.comparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Member;

/**
 * Tuple comparator that computes an expression once per tuple.
 */
public abstract class TupleExpMemoComparator extends TupleComparator {
	protected final Evaluator evaluator;
	protected final Calc calc;
	/**
	 * Keyed by list equality and kept for the comparator's lifetime; a tuple list changed after
	 * caching would hash differently.
	 */
	private final Map<List<Member>, Object> valueMap = new HashMap<List<Member>, Object>();

	protected TupleExpMemoComparator(Evaluator evaluator, Calc calc, int arity) {
		super(arity);
		this.evaluator = evaluator;
		this.calc = calc;
	}

	/**
	 * The memoised value of a tuple.
	 */
	protected Object eval(List<Member> tuple) {
		// containsKey is used instead of a null check, so a tuple whose value is null is also
		// computed only once.
		if (!valueMap.containsKey(tuple)) {
			valueMap.put(tuple, compute(tuple));
		}
		return valueMap.get(tuple);
	}

	protected abstract Object compute(List<Member> tuple);
}
