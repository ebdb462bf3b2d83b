package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.Collection;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.util.BitKey;

/**
 * A condition on a single column.
 */
public interface StarColumnPredicate extends StarPredicate {
	/** Adds the values this predicate accepts. */
	void values(Collection<Object> collection);

	boolean evaluate(Object value);

	Overlap intersect(StarColumnPredicate predicate);

	StarColumnPredicate minus(StarPredicate predicate);

	StarColumnPredicate cloneWithColumn(Column column);

	Column getConstrainedColumn();

	/** Adds this condition to the WHERE clause, values as parameters. */
	void addSqlQuery(SqlQuery sqlQuery);

	BitKey checkInList(BitKey inListLHSBitKey);

	/**
	 * The part of a predicate that overlaps another, the part that remains, and the share that
	 * overlaps.
	 */
	class Overlap {
		/**
		 * Either part may be null when nothing overlaps or nothing remains.
		 */
		public final StarColumnPredicate predicate;
		public final StarColumnPredicate remaining;
		/**
		 * Ranges from 0, no overlap, to 1, all of this predicate overlaps.
		 */
		public final float selectivity;

		public Overlap(StarColumnPredicate predicate, StarColumnPredicate remaining, float selectivity) {
			this.predicate = predicate;
			this.remaining = remaining;
			this.selectivity = selectivity;
		}
	}
}
