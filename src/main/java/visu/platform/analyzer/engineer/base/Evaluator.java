/*
 * Carries the context for evaluating calculations. The context holds the current member of each
 * hierarchy, the non-empty mode, a switch for native evaluation, query parameters keyed by
 * integer, and aggregation lists. Calc.evaluate receives an Evaluator. The nested set and
 * named-set evaluators iterate tuples and report the current ordinal, member and tuple.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.calc.TupleIterable;
import visu.platform.analyzer.engineer.function.util.ExpCacheDescriptor;
import visu.platform.analyzer.engineer.rolap.aggr.Aggregator;

public interface Evaluator {

	Query getQuery();
	DataCubeReader getDataCubeReader();
	Member setContext(Member member);
	void setContext(List<Member> members);
	Member getContext(Hierarchy hierarchy);
	Member[] getMembers();
	Evaluator.NamedSetEvaluator getNamedSetEvaluator(NamedSet namedSet, boolean create);
	Object evaluateCurrent();
	boolean isNonEmpty();
	void setNonEmpty(boolean nonEmpty);
	boolean currentIsEmpty();
	boolean mightReturnNullForUnrelatedDimension();
	int getMissCount();
	/**
	 * savepoint returns an int that restore takes back, so context changes made between the two
	 * calls can be rolled back.
	 */
	int savepoint();
	void restore(int savepoint);
	Evaluator push(Member[] members);
	Aggregator getAggregator();
	/**
	 * Returns an Evaluator that carries the given lists of members to aggregate.
	 */
	Evaluator pushAggregation(List<List<Member>> list);
	Member[] getNonAllMembers();
	void setEvalAxes(boolean evalAxes);
	boolean isEvalAxes();
	Evaluator.SetEvaluator getSetEvaluator(Exp exp, boolean create);
	/**
	 * Fetches a result cached under an ExpCacheDescriptor key.
	 */
	Object getCachedResult(ExpCacheDescriptor key);
	Evaluator push();

	abstract boolean nativeEnabled();

	abstract void setNativeEnabled(boolean enabled);

	Map<Integer, Object> getParameters();

	void setParameters(Map<Integer, Object> parameters);

	/**
	 * Iterates a set expression from the evaluator that created it.
	 */
	interface SetEvaluator {
		TupleIterable evaluateTupleIterable();
		int currentOrdinal();
		Member currentMember();
		Member[] currentTuple();
	}

	/**
	 * Unlike SetEvaluator, this one receives the Evaluator at iteration time, through
	 * evaluateTupleIterable.
	 */
	interface NamedSetEvaluator {
		TupleIterable evaluateTupleIterable(Evaluator evaluator);
		int currentOrdinal();
		Member currentMember();
		Member[] currentTuple();
	}
}
