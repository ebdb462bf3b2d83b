/*
 * Single-value equality predicate, where evaluate is Objects.equals against the stored value, so
 * null equals only null. intersect, mightIntersect and minus each ask the other column predicate
 * whether it accepts this value, which gives all-or-nothing answers. equals and hashCode cover the
 * value, the column and the exact class.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

/**
 * col = value.
 */
public class ValueColumnPredicate extends AbstractColumnPredicate {
	protected Object value;

	public ValueColumnPredicate(Column constrainedColumn, Object value) {
		super(constrainedColumn);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void values(Collection<Object> collection) {
		collection.add(value);
	}

	public boolean evaluate(Object o) {
		return Objects.equals(value, o);
	}

	public Overlap intersect(StarColumnPredicate predicate) {
		// All or nothing: if the other accepts the value, the whole predicate overlaps with
		// selectivity 1 and nothing remains; otherwise nothing overlaps and this whole predicate
		// remains.
		return predicate.evaluate(value) ? new Overlap(this, null, 1f) : new Overlap(null, this, 0f);
	}

	public boolean mightIntersect(StarPredicate other) {
		// Any predicate that is not a column predicate is assumed to overlap.
		return !(other instanceof StarColumnPredicate) || ((StarColumnPredicate) other).evaluate(value);
	}

	public StarColumnPredicate minus(StarPredicate predicate) {
		if (predicate instanceof StarColumnPredicate && ((StarColumnPredicate) predicate).evaluate(value)) {
			// An empty list stands for the match-nothing result, which writes '1 = 0' to SQL.
			return new ListColumnPredicate(constrainedColumn, Collections.<StarColumnPredicate>emptyList());
		}
		return this;
	}

	public StarColumnPredicate cloneWithColumn(Column column) {
		return new ValueColumnPredicate(column, value);
	}

	public void addSqlQuery(SqlQuery sqlQuery) {
		// A clause is always written; a null value passes through and becomes 'col is null'.
		addInClause(sqlQuery, constrainedColumn, Collections.singletonList(value));
	}

	public void describe(StringBuilder sb) {
		sb.append(constrainedColumn.getName()).append(" = ").append(value);
	}

	@Override
	public boolean equals(Object o) {
		// The exact-class test keeps a MemberColumnPredicate from equalling a plain one with the
		// same key and column.
		return o instanceof ValueColumnPredicate && o.getClass() == getClass()
			&& Objects.equals(((ValueColumnPredicate) o).value, value)
			&& Objects.equals(((ValueColumnPredicate) o).constrainedColumn, constrainedColumn);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, constrainedColumn);
	}
}
