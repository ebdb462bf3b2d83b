package visu.platform.analyzer.model.query.sql.parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Builds a select statement from SQL fragments taken as they are:
 * "select cols from table joins where c1 and c2 group by g". Each where() adds a condition.
 */
public class SelectBuilder {

	private final List<String> columns = new ArrayList<String>();
	private final List<String> joins = new ArrayList<String>();
	private final List<String> wheres = new ArrayList<String>();
	private final List<String> groupBys = new ArrayList<String>();
	private String from;

	public SelectBuilder from(String table) {
		// Not checked. Without a table, toString writes "from null".
		this.from = table;
		return this;
	}

	public SelectBuilder column(String column) {
		columns.add(column);
		return this;
	}

	/** A whole join fragment, e.g. "left join B on A.x = B.y". */
	public SelectBuilder join(String join) {
		joins.add(join);
		return this;
	}

	public SelectBuilder where(String condition) {
		wheres.add(condition);
		return this;
	}

	public SelectBuilder groupBy(String expression) {
		groupBys.add(expression);
		return this;
	}

	/** The conditions joined by "and", or "". */
	public String getWherePartSql() {
		// Fragments are not bracketed, so "a or b" followed by "c" gives "a or b and c", where the
		// and binds first.
		return StringUtils.join(wheres, " and ");
	}

	/** " where " and the conditions, or "" without any. */
	public String getWhereSql() {
		// The leading space lets this be appended right after the table and the joins.
		return wheres.isEmpty() ? "" : " where " + getWherePartSql();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("select ");
		// With no columns, every column is selected with "*".
		sb.append(columns.isEmpty() ? "*" : StringUtils.join(columns, ", ")).append(" from ").append(from);
		for (String join : joins) {
			sb.append(" ").append(join);
		}
		// Joins go before where, and group by goes last, as SQL requires.
		sb.append(getWhereSql());
		if (!groupBys.isEmpty()) {
			sb.append(" group by ").append(StringUtils.join(groupBys, ", "));
		}
		return sb.toString();
	}
}
