/*
 * Shared base for single-column predicates. It holds the constrained column and turns the values a
 * subclass reports through values() into a WHERE condition. addSqlQuery collects those values into
 * a fresh list and passes them to addInClause. addInClause drops duplicates, splits out null and
 * the SQL-null marker, and writes an '=', an 'in', an 'is null' or an always-false condition.
 * Subclasses supply values, describe and the other StarColumnPredicate methods, and toString
 * reuses describe.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.RolapUtil;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.util.BitKey;

/**
 * Base of the single-column predicates. Its SQL is "col in (?, ...)" over {@link #values}, with
 * the SQL-null marker written as "col is null".
 */
public abstract class AbstractColumnPredicate implements StarColumnPredicate {
	protected Column constrainedColumn;

	protected AbstractColumnPredicate(Column constrainedColumn) {
		this.constrainedColumn = constrainedColumn;
	}

	public List<Column> getConstrainedColumnList() {
		return Collections.singletonList(constrainedColumn);
	}

	public Column getConstrainedColumn() {
		return constrainedColumn;
	}

	public void addSqlQuery(SqlQuery sqlQuery) {
		List<Object> values = new ArrayList<Object>();
		values(values);
		// When the subclass reports no values, no condition is added, so this column leaves the
		// query unrestricted; ListColumnPredicate overrides this to get the match-nothing clause
		// instead.
		if (!values.isEmpty()) {
			addInClause(sqlQuery, constrainedColumn, values);
		}
	}

	/**
	 * Writes "col in (?, ...)", or "col is null" for the SQL-null marker; an empty list matches
	 * nothing.
	 */
	static void addInClause(SqlQuery sqlQuery, Column column, List<Object> values) {
		String expr = column.getExpression();
		List<Object> params = new ArrayList<Object>();
		boolean hasNull = false;
		for (Object value : values) {
			// A Java null and RolapUtil.sqlNullValue both become one 'is null' test, and equal
			// values are kept once by equals(), so [3, 3, null] gives params [3] with hasNull
			// true.
			if (value == null || value == RolapUtil.sqlNullValue) {
				hasNull = true;
			} else if (!params.contains(value)) {
				params.add(value);
			}
		}
		StringBuilder sb = new StringBuilder();
		// A single parameter uses '=' rather than an in-list: params [3] gives 'expr = ?', while
		// params [3, 5] gives 'expr in (?, ?)'.
		if (params.size() == 1) {
			sb.append(expr).append(" = ?");
		} else if (params.size() > 1) {
			sb.append(expr).append(" in (");
			for (int i = 0; i < params.size(); i++) {
				sb.append(i == 0 ? "?" : ", ?");
			}
			sb.append(')');
		}
		if (hasNull) {
			// With params [3] and a null this builds 'expr = ? or expr is null'.
			sb.append(sb.length() > 0 ? " or " : "").append(expr).append(" is null");
		}
		// Neither parameters nor a null means '1 = 0', so no row matches.
		if (sb.length() == 0) {
			sqlQuery.addWhere("1 = 0");
		} else if (params.isEmpty()) {
			// Only the null test was written, so there is nothing to bind and a plain where clause
			// is enough.
			sqlQuery.addWhere(sb.toString());
		} else {
			// The parentheses keep an 'or' with the null test grouped as one condition.
			sqlQuery.addWhereIn("(" + sb + ")", column.getDataType(), params);
		}
	}

	public BitKey checkInList(BitKey inListLHSBitKey) {
		// The result has the same size as the argument but no positions set; the caller's key is
		// left untouched because only the copy is cleared.
		BitKey bitKey = inListLHSBitKey.copy();
		bitKey.clear();
		return bitKey;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		describe(sb);
		return sb.toString();
	}
}
