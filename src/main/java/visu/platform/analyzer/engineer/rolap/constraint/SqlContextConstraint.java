/*
 * Restricts rows to an evaluation context. The constructor pushes a copy of the context, so later
 * changes to the caller's evaluator do not reach it. The strict flag and the constraining members
 * form the cache key. addConstraint adds each constraining member and its non-all ancestors to a
 * query's WHERE clause, and subclasses provide the remaining interface methods.
 */
package visu.platform.analyzer.engineer.rolap.constraint;

import java.util.Arrays;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

/**
 * Restricts SQL to the members of an evaluation context. It keeps its own copy of the context.
 */
public abstract class SqlContextConstraint implements TupleConstraint {
	private final Evaluator evaluator;
	private final Object cacheKey;

	protected SqlContextConstraint(RolapEvaluator evaluator, boolean strict) {
		this.evaluator = evaluator.push();
		this.cacheKey = Arrays.asList(strict, SqlConstraintUtils.getConstrainingMembers(evaluator));
	}

	public Object getCacheKey() {
		return cacheKey;
	}

	public Evaluator getEvaluator() {
		return evaluator;
	}

	public void addConstraint(SqlQuery sqlQuery, DataCube cube) {
		SqlConstraintUtils.addContextConstraint(sqlQuery, evaluator);
	}
}
