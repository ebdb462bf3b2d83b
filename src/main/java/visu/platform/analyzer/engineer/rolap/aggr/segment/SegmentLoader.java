/*
 * Reads stored cell values from the database in batches. load groups the requested cell keys by
 * shape: the measure plus, per hierarchy, either the level of a single member or the whole member
 * set. It runs one grouped query per group. That query selects and groups by the key columns of
 * the single members and their ancestors, constrains them to the keys the group needs, filters
 * multi-member sets, and selects each distinct measure. Rows are then matched back to keys through
 * normalized key values and written into the caller's cache.
 */
package visu.platform.analyzer.engineer.rolap.aggr.segment;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMeasure;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.RolapUtil;
import visu.platform.analyzer.engineer.rolap.constraint.SqlConstraintUtils;
import visu.platform.analyzer.engineer.rolap.sql.DataBaseOperation;
import visu.platform.analyzer.engineer.rolap.sql.ResultCallBack;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.table.PhyAttribute;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * Loads stored cell values. Cells whose members sit on the same levels and that have the same
 * measure are read by one grouped query; member keys are bound as parameters.
 */
public class SegmentLoader {
	private static final Logger LOGGER = Logger.getLogger(SegmentLoader.class);

	/**
	 * The rows of a result set, one value per query column.
	 */
	public static class RowList {
		private final List<Object[]> rows = new ArrayList<Object[]>();

		public void add(Object[] row) {
			rows.add(row);
		}

		public List<Object[]> getRows() {
			return rows;
		}
	}

	/**
	 * A stored cell: a measure and, per constrained hierarchy, the members whose rows it
	 * aggregates (usually one).
	 */
	public static class CellKey {
		final RolapMeasure measure;
		/**
		 * One list per restricting hierarchy, in context order; a list of several members means
		 * the cell aggregates over all of them. The order matters for equals.
		 */
		final List<List<RolapMember>> memberSets;

		public CellKey(RolapMeasure measure, List<List<RolapMember>> memberSets) {
			this.measure = measure;
			this.memberSets = memberSets;
		}

		/** The measure, the levels of the single members and the aggregated sets: cells alike in this share a query. */
		Object shape() {
			// Cells at different members of one level share a shape, so members A and B of the
			// same level land in one query. A member set enters whole, so cells with differing
			// sets are split into different groups.
			List<Object> shape = new ArrayList<Object>();
			shape.add(measure);
			for (List<RolapMember> set : memberSets) {
				shape.add(set.size() == 1 ? set.get(0).getLevel() : set);
			}
			return shape;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof CellKey && ((CellKey) o).measure.equals(measure)
				&& ((CellKey) o).memberSets.equals(memberSets);
		}

		@Override
		public int hashCode() {
			return measure.hashCode() * 31 + memberSets.hashCode();
		}
	}

	/**
	 * Puts the value of every key into the cache; a cell without rows gets null.
	 */
	public static void load(Collection<CellKey> keys, Map<CellKey, Object> cache) {
		Map<Object, List<CellKey>> groups = new LinkedHashMap<Object, List<CellKey>>();
		for (CellKey key : keys) {
			Object shape = key.shape();
			if (!groups.containsKey(shape)) {
				groups.put(shape, new ArrayList<CellKey>());
			}
			groups.get(shape).add(key);
		}
		for (List<CellKey> group : groups.values()) {
			loadGroup(group, cache);
		}
	}

	private static void loadGroup(List<CellKey> group, Map<CellKey, Object> cache) {
		final SqlQuery sqlQuery = SqlQuery.newQuery("segment");
		// Every key in a group has the same shape, so the first key decides the columns and
		// conditions for the whole group.
		CellKey first = group.get(0);
		// the key columns: each single member's level and its ancestors', top down
		List<RolapLevel> keyLevels = new ArrayList<RolapLevel>();
		for (int i = 0; i < first.memberSets.size(); i++) {
			List<RolapMember> set = first.memberSets.get(i);
			if (set.size() != 1) {
				// A multi-member set adds no key column. Its rows are filtered and folded into the
				// grouped values, and it plays no part in row matching below.
				addSetCondition(sqlQuery, set);
				continue;
			}
			List<RolapLevel> path = new ArrayList<RolapLevel>();
			// Walks up from the member's level, stopping before the all level, and inserts at the
			// front so the path runs top down.
			for (Level level = set.get(0).getLevel(); level != null && !level.isAll(); level = level.getParentLevel()) {
				path.add(0, (RolapLevel) level);
			}
			for (RolapLevel level : path) {
				keyLevels.add(level);
				Column column = level.getColumn();
				addKeyColumn(sqlQuery, column);
				List<RolapMember> members = new ArrayList<RolapMember>();
				// Collects the distinct ancestors at this level across the whole group, so the
				// column's constraint lists each needed key once.
				for (CellKey key : group) {
					RolapMember member = ancestorAt(key.memberSets.get(i).get(0), level);
					if (!members.contains(member)) {
						members.add(member);
					}
				}
				// The same translator switch decides, in addKeyColumn, whether a virtual column is
				// grouped as itself or through its physical columns.
				if (!(column instanceof VirtualColumn) || AnaylzerConfig.isSqlTranslator()) {
					SqlConstraintUtils.addMemberConstraint(sqlQuery, column, members, false);
				}
			}
		}
		List<RolapMeasure> measures = new ArrayList<RolapMeasure>();
		for (CellKey key : group) {
			// Each distinct measure adds one select column in first-seen order; indexOf relies on
			// this order later to find a key's value.
			if (!measures.contains(key.measure)) {
				measures.add(key.measure);
				key.measure.getColumn().addSqlQuery(sqlQuery, true, false);
			}
		}
		final int keyCount = keyLevels.size();
		// A row holds keyCount key values followed by one value per measure, in select order.
		final int width = keyCount + measures.size();
		SegmentLoader.RowList rowList = DataBaseOperation.loadResultSet(new ResultCallBack() {
			public SegmentLoader.RowList prcessResult(ResultSet resultSet) throws SQLException {
				SegmentLoader.RowList list = new SegmentLoader.RowList();
				while (resultSet.next()) {
					Object[] row = new Object[width];
					for (int i = 0; i < width; i++) {
						row[i] = resultSet.getObject(i + 1);
					}
					list.add(row);
				}
				return list;
			}

			public SqlQuery getSqlQuery() {
				return sqlQuery;
			}
		});
		// key values of a row -> the row
		Map<List<Object>, Object[]> rows = new HashMap<List<Object>, Object[]>();
		for (Object[] row : rowList.getRows()) {
			List<Object> rowKey = new ArrayList<Object>();
			for (int i = 0; i < keyCount; i++) {
				// Keys are normalized so that a database value and a member key of different Java
				// types, such as Long 5 and Integer 5, meet in the map.
				rowKey.add(normalize(row[i]));
			}
			rows.put(rowKey, row);
		}
		for (CellKey key : group) {
			List<Object> rowKey = new ArrayList<Object>();
			for (List<RolapMember> set : key.memberSets) {
				if (set.size() == 1) {
					List<Object> path = new ArrayList<Object>();
					// Rebuilds the same top-down key path the query grouped by, so the list lines
					// up with the row's first keyCount values.
					for (Member m = set.get(0); m != null && !m.isAll(); m = m.getParentMember()) {
						path.add(0, normalize(((RolapMember) m).getKey()));
					}
					rowKey.addAll(path);
				}
			}
			Object[] row = rows.get(rowKey);
			// A missing row means the cell has no rows. Null is cached so the key still counts as
			// loaded.
			cache.put(key, row == null ? null : toCellValue(row[keyCount + measures.indexOf(key.measure)]));
		}
		LOGGER.debug("loaded " + group.size() + " cells from " + rowList.getRows().size() + " rows");
	}

	private static RolapMember ancestorAt(RolapMember member, Level level) {
		Member m = member;
		// Climbs parents while the member is deeper than the level. For example, a member at depth
		// 3 climbs twice for a level at depth 1.
		while (m != null && m.getLevel().getDepth() > level.getDepth()) {
			m = m.getParentMember();
		}
		return (RolapMember) m;
	}

	/** Selects and groups by a key column. */
	private static void addKeyColumn(SqlQuery sqlQuery, Column column) {
		sqlQuery.addSelect(column);
		column.getTable().addTable(sqlQuery);
		// Unless the translator is on, a virtual column is grouped by each physical column it is
		// built from, and the method returns early.
		if (column instanceof VirtualColumn) {
			for (PhyColumn phyColumn : ((VirtualColumn) column).getPhyColumns()) {
				phyColumn.getTable().addTable(sqlQuery);
				if (!AnaylzerConfig.isSqlTranslator()) {
					sqlQuery.addGroupBy(phyColumn.getExpression());
				}
			}
			if (!AnaylzerConfig.isSqlTranslator()) {
				return;
			}
		}
		sqlQuery.addGroupBy(column instanceof PhyAttribute ? ((PhyAttribute) column).getGroupBy() : column.getExpression());
	}

	/**
	 * Restricts the rows to those of any of the members, each with its ancestors:
	 * ((a = ? and b = ?) or (a = ?)).
	 */
	private static void addSetCondition(SqlQuery sqlQuery, List<RolapMember> members) {
		StringBuilder sb = new StringBuilder("(");
		List<Object> values = new ArrayList<Object>();
		List<DataTypeEnum> types = new ArrayList<DataTypeEnum>();
		for (RolapMember member : members) {
			// The opening parenthesis is the only character before the first member, so length > 1
			// tells later members to prefix "or".
			sb.append(sb.length() > 1 ? " or (" : "(");
			String and = "";
			for (Member m = member; m != null && !m.isAll(); m = m.getParentMember()) {
				Column column = ((RolapLevel) m.getLevel()).getColumn();
				column.getTable().addTable(sqlQuery);
				Object key = ((RolapMember) m).getKey();
				sb.append(and).append(column.getExpression());
				// The null-key marker is matched with "is null", since "= ?" never matches SQL
				// NULL; it binds no value.
				if (key == RolapUtil.sqlNullValue) {
					sb.append(" is null");
				} else {
					sb.append(" = ?");
					values.add(key);
					types.add(column.getDataType());
				}
				and = " and ";
			}
			// A member with no non-all ancestors contributes the always-true term (1 = 1), so the
			// set then admits every row.
			sb.append(and.isEmpty() ? "1 = 1)" : ")");
		}
		// Values and types are collected in the same order as the ? marks they bind to.
		sqlQuery.addWhereIn(sb.append(')').toString(), types, values);
	}

	/** A form of a key that compares equal however the driver typed it. */
	static Object normalize(Object value) {
		if (value == null || value == RolapUtil.sqlNullValue) {
			// Null and the null-key marker both collapse to the marker, so a null database value
			// matches a member whose key is the marker.
			return RolapUtil.sqlNullValue;
		}
		if (value instanceof Number) {
			try {
				// Numbers compare by plain decimal text without trailing zeros, so 5, 5L and 5.0
				// all become "5". Text that is not a decimal, such as NaN, falls back to itself.
				return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
			} catch (NumberFormatException e) {
				return value.toString();
			}
		}
		if (value instanceof Date) {
			// SQL dates and timestamps extend java.util.Date, so all of them compare by epoch
			// milliseconds.
			return ((Date) value).getTime();
		}
		return value.toString();
	}

	private static Object toCellValue(Object value) {
		// Decimal measure values become doubles; other types stay as the driver returned them.
		return value instanceof BigDecimal ? Double.valueOf(((BigDecimal) value).doubleValue()) : value;
	}
}
