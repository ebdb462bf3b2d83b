/*
 * A disjunction of child predicates on one column, where each operation fans out to the children
 * and combines their answers. values gathers every child's values, and evaluate and mightIntersect
 * succeed as soon as any child does. intersect and minus split the children into new lists and
 * wrap them in fresh ListColumnPredicates on the same column. cloneWithColumn rebuilds every child
 * on the new column. Unlike the base class, addSqlQuery writes a clause even when no child reports
 * a value.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

/**
 * The OR of several predicates on one column, written as "col in (?, ...)"; an empty list
 * matches nothing.
 */
public class ListColumnPredicate extends AbstractColumnPredicate {
	/**
	 * Stored as given; intersect, minus and cloneWithColumn build new lists rather than changing
	 * this one.
	 */
	private final List<StarColumnPredicate> children;

	public ListColumnPredicate(Column column, List<StarColumnPredicate> children) {
		super(column);
		this.children = children;
	}

	public void values(Collection<Object> collection) {
		for (StarColumnPredicate child : children) {
			child.values(collection);
		}
	}

	public boolean evaluate(Object value) {
		for (StarColumnPredicate child : children) {
			if (child.evaluate(value)) {
				return true;
			}
		}
		return false;
	}

	public Overlap intersect(StarColumnPredicate predicate) {
		List<StarColumnPredicate> in = new ArrayList<StarColumnPredicate>();
		List<StarColumnPredicate> out = new ArrayList<StarColumnPredicate>();
		for (StarColumnPredicate child : children) {
			(child.mightIntersect(predicate) ? in : out).add(child);
		}
		// This is the share of children that might intersect: 2 of 4 children gives 0.5, and an
		// empty list gives 0 instead of dividing by zero.
		float selectivity = children.isEmpty() ? 0f : (float) in.size() / children.size();
		return new Overlap(new ListColumnPredicate(constrainedColumn, in),
			new ListColumnPredicate(constrainedColumn, out), selectivity);
	}

	public boolean mightIntersect(StarPredicate other) {
		for (StarColumnPredicate child : children) {
			if (child.mightIntersect(other)) {
				return true;
			}
		}
		return false;
	}

	public StarColumnPredicate minus(StarPredicate predicate) {
		List<StarColumnPredicate> rest = new ArrayList<StarColumnPredicate>();
		for (StarColumnPredicate child : children) {
			// A predicate that is not a column predicate removes nothing, so every child is kept.
			// Otherwise each child that might overlap it is dropped whole, not narrowed.
			if (!(predicate instanceof StarColumnPredicate) || !child.mightIntersect(predicate)) {
				rest.add(child);
			}
		}
		return new ListColumnPredicate(constrainedColumn, rest);
	}

	public StarColumnPredicate cloneWithColumn(Column column) {
		List<StarColumnPredicate> list = new ArrayList<StarColumnPredicate>();
		for (StarColumnPredicate child : children) {
			list.add(child.cloneWithColumn(column));
		}
		return new ListColumnPredicate(column, list);
	}

	@Override
	public void addSqlQuery(SqlQuery sqlQuery) {
		List<Object> values = new ArrayList<Object>();
		values(values);
		// There is no empty check here, unlike the base method, so with no values addInClause
		// writes '1 = 0'.
		addInClause(sqlQuery, constrainedColumn, values);
	}

	public void describe(StringBuilder sb) {
		// Children describe themselves, so two value predicates read 'col in {col = 1, col = 2}'.
		sb.append(constrainedColumn.getName()).append(" in {");
		for (int i = 0; i < children.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			children.get(i).describe(sb);
		}
		sb.append('}');
	}
}
