package visu.platform.analyzer.engineer.rolap.constraint;

import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.sql.TupleData;

/**
 * Makes the constraints under which members are read and cached.
 */
public class SqlConstraintFactory {
	private static final SqlConstraintFactory INSTANCE = new SqlConstraintFactory();

	/** The unrestricted constraint; its one key is shared by every default context. */
	private static final TupleConstraint DEFAULT = new TupleConstraint() {
		// The one key shared by every unrestricted context, so they all hit the same cache entry.
		public Object getCacheKey() {
			return "DEFAULT";
		}

		public Evaluator getEvaluator() {
			return null;
		}

		// Adds nothing: the default constraint leaves the query unrestricted.
		public void addConstraint(SqlQuery query, DataCube cube) {
		}

		public SqlQuery genQuery(List<TupleData> parse) {
			throw new UnsupportedOperationException("level member constraints build no tuple query");
		}
	};

	public static SqlConstraintFactory instance() {
		return INSTANCE;
	}

	/**
	 * The constraint for reading a level's members in a context; a null or unrestricting context
	 * gives the default constraint.
	 */
	public TupleConstraint getLevelMembersConstraint(Evaluator context) {
		// A null context, or one with no constraining members, shares the single DEFAULT instance.
		if (SqlConstraintUtils.isDefaultConstraint(context)) {
			return DEFAULT;
		}
		// Non-strict. Contexts with equal constraining members get equal cache keys.
		return new SqlContextConstraint((RolapEvaluator) context, false) {
			public SqlQuery genQuery(List<TupleData> parse) {
				throw new UnsupportedOperationException("level member constraints build no tuple query");
			}
		};
	}
}
