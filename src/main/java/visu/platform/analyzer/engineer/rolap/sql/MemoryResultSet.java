/*
 * Drains a JDBC result set once, in the constructor, and turns each SQL row into an array of
 * query-column values held in memory. The constructor finds each query column's SQL position
 * through columnPositionMap, evaluates computed columns per row, and, only when a virtual
 * aggregate column is present, folds SQL rows with equal key values into one row: it merges their
 * split SQL aggregates and then evaluates the virtual aggregates over the whole group. Afterwards
 * next() and the in-memory getters walk the stored rows with a plain index cursor, while most
 * other ResultSet calls go straight to the wrapped set. Callers construct, then call next() before
 * each read, and finally close().
 */
package visu.platform.analyzer.engineer.rolap.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterEvaluator;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterListEvaluator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.AggColumn;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.ComputeColumn;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.QueryColumn;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.VirAggColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.model.AggreationEnum;

/**
 * The rows of a query with one column per query column, read fully into memory. Column i (from 1)
 * is query column i: a plain column gives its SQL value, a ComputeColumn its calc over the row's
 * physical values, and a VirAggColumn its calc over all the rows that share the plain column
 * values (each row weighted by its count(*)). Other ResultSet methods go to the wrapped set.
 */
public class MemoryResultSet implements ResultSet {
	/** Key of a row's count(*) weight in the parameters of a VirAggColumn. */
	private static final Integer COUNT_KEY = Integer.MIN_VALUE;

	/**
	 * Wrapped source; the constructor reads it to its end, and close() closes it.
	 */
	private final ResultSet rs;
	/**
	 * Query columns in output order; getObject(String) matches labels against their query names.
	 */
	private final List<QueryColumn> columns;
	/**
	 * Finished output rows in emit order, each array sized to the query column count; filled only
	 * by the constructor and emptied by close().
	 */
	private final List<Object[]> rows = new ArrayList<Object[]>();
	/**
	 * Index into rows; -1 means before the first row, so the first next() moves it to 0.
	 */
	private int cursor = -1;
	/**
	 * Set by each in-memory getObject call and read by wasNull(); getString(int) and
	 * getDouble(int) set it too, because they go through getObject.
	 */
	private boolean wasNull;

	public MemoryResultSet(ResultSet rs, List<QueryColumn> queryColumns, Map<Integer, Integer> columnPositionMap)
			throws SQLException {
		this.rs = rs;
		this.columns = queryColumns;
		// Grouping happens only if at least one column is a VirAggColumn; otherwise every SQL row
		// becomes one output row unchanged.
		boolean grouped = false;
		for (QueryColumn column : queryColumns) {
			grouped |= column instanceof VirAggColumn;
		}
		// group key (plain column values) -> row values and, per VirAggColumn, the row parameters
		Map<List<Object>, Object[]> groups = new LinkedHashMap<List<Object>, Object[]>();
		// For each group key, maps a VirAggColumn's column index to one parameter map per SQL row
		// of that group, in read order.
		Map<List<Object>, Map<Integer, List<Map<Integer, Object>>>> groupParams = new HashMap<List<Object>, Map<Integer, List<Map<Integer, Object>>>>();
		// The whole wrapped set is consumed here, so memory grows with the SQL row count and
		// nothing is read lazily later.
		while (rs.next()) {
			Object[] row = new Object[queryColumns.size()];
			// Group key: the values of plain non-aggregate columns and of computed columns, in
			// column order. List equality compares them element by element using their own equals,
			// so an Integer 1 and a Long 1 fall into different groups.
			List<Object> key = new ArrayList<Object>();
			Map<Integer, Map<Integer, Object>> virParams = new HashMap<Integer, Map<Integer, Object>>();
			for (int i = 0; i < row.length; i++) {
				QueryColumn column = queryColumns.get(i);
				int[] indexes = column.getQueryIndexs();
				// A VirAggColumn leaves row[i] null for now; its value is set after all rows are
				// read, from the parameters gathered here.
				if (column instanceof VirAggColumn) {
					List<PhyColumn> phyColumns = ((VirAggColumn) column).getColumns();
					Map<Integer, Object> params = readParams(rs, phyColumns, indexes, columnPositionMap);
					// The last query index of a VirAggColumn holds the SQL count(*) for this row;
					// its physical columns use the earlier indexes.
					Object count = read(rs, indexes[indexes.length - 1], columnPositionMap);
					// A missing count weighs the row as 1; any other count is stored as a Double,
					// which aggregate() relies on when it casts the weight.
					params.put(COUNT_KEY, count == null ? 1d : ((Number) count).doubleValue());
					virParams.put(i, params);
				} else if (column instanceof ComputeColumn) {
					ComputeColumn compute = (ComputeColumn) column;
					// A fresh evaluator per row, so parameters from one row never carry into the
					// next.
					PararmterEvaluator evaluator = new PararmterEvaluator();
					evaluator.setParameters(readParams(rs, compute.getPhyColumns(), indexes, columnPositionMap));
					// The computed value is stored and also becomes part of the group key, so rows
					// with different computed results stay apart.
					row[i] = toValue(compute.getCalc().evaluate(evaluator));
					key.add(row[i]);
				} else {
					row[i] = read(rs, indexes[0], columnPositionMap);
					// Plain aggregate values are left out of the key, because they differ between
					// the partial SQL rows that must be merged.
					if (!(column instanceof AggColumn)) {
						key.add(row[i]);
					}
				}
			}
			// Without grouping the group maps stay empty, so the final loop below adds nothing and
			// rows keeps SQL order.
			if (!grouped) {
				rows.add(row);
				continue;
			}
			// The first SQL row of a key becomes that group's output row; its key and computed
			// values already match every later row of the group.
			if (!groups.containsKey(key)) {
				groups.put(key, row);
				groupParams.put(key, new HashMap<Integer, List<Map<Integer, Object>>>());
			} else {
				// the SQL also groups by the virtual measures' columns, so its own aggregates come in parts
				Object[] first = groups.get(key);
				for (int i = 0; i < row.length; i++) {
					// Only plain aggregate columns are merged into the first row. Example: two
					// rows with key [East] and a Sum column of 10 and 5 leave 15.0 in the group's
					// row. VirAggColumns are skipped here and filled after reading.
					if (queryColumns.get(i) instanceof AggColumn && !(queryColumns.get(i) instanceof VirAggColumn)) {
						first[i] = merge(((AggColumn) queryColumns.get(i)).getAggreationEnum(), first[i], row[i]);
					}
				}
			}
			// Appends this row's parameter map to each VirAggColumn's list, so a group read from
			// three SQL rows ends with three maps per virtual column.
			for (Map.Entry<Integer, Map<Integer, Object>> e : virParams.entrySet()) {
				Map<Integer, List<Map<Integer, Object>>> byColumn = groupParams.get(key);
				if (!byColumn.containsKey(e.getKey())) {
					byColumn.put(e.getKey(), new ArrayList<Map<Integer, Object>>());
				}
				byColumn.get(e.getKey()).add(e.getValue());
			}
		}
		// groups is a LinkedHashMap, so output rows come out in the order each key was first seen
		// in the SQL result.
		for (Map.Entry<List<Object>, Object[]> group : groups.entrySet()) {
			Object[] row = group.getValue();
			// Each entry is keyed by a VirAggColumn's index, so the cast holds; the aggregate
			// fills the null slot left while reading.
			for (Map.Entry<Integer, List<Map<Integer, Object>>> e : groupParams.get(group.getKey()).entrySet()) {
				row[e.getKey()] = aggregate((VirAggColumn) queryColumns.get(e.getKey()), e.getValue());
			}
			rows.add(row);
		}
	}

	/**
	 * Maps a query index to its SQL column through columnPositionMap and falls back to the index
	 * itself when there is no entry, then adds 1 for JDBC's 1-based columns. Example: index 3 with
	 * {3→5} reads column 6; with no entry it reads column 4.
	 */
	private static Object read(ResultSet rs, int index, Map<Integer, Integer> columnPositionMap) throws SQLException {
		Integer position = columnPositionMap.get(index);
		return rs.getObject((position == null ? index : position) + 1);
	}

	/** The physical values of a row keyed by bit position, SQL null as the function null. */
	private static Map<Integer, Object> readParams(ResultSet rs, List<PhyColumn> phyColumns, int[] indexes,
			Map<Integer, Integer> columnPositionMap) throws SQLException {
		// Reads phyColumns[j] from indexes[j], so indexes must have at least as many entries as
		// phyColumns. Two columns with the same bit position leave only the later value.
		Map<Integer, Object> params = new HashMap<Integer, Object>();
		for (int j = 0; j < phyColumns.size(); j++) {
			Object value = read(rs, indexes[j], columnPositionMap);
			params.put(phyColumns.get(j).getBitPosition(), value == null ? FunUtil.nullValue : value);
		}
		return params;
	}

	/** Two parts of one SQL aggregate: Sum and Count add up, Max and Min compare; others keep the first. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object merge(AggreationEnum agg, Object a, Object b) {
		// A null side yields the other side, so a part that is SQL null neither clears nor changes
		// the merged value.
		if (a == null || b == null) {
			return a == null ? b : a;
		}
		switch (agg) {
		case Sum:
		case Count:
			// Sum and Count always come back as Double, whatever numeric type the driver returned.
			return ((Number) a).doubleValue() + ((Number) b).doubleValue();
		case Max:
			// Max and Min compare the raw values, so both parts must be of types comparable to
			// each other; on a tie the first part is kept.
			return ((Comparable) a).compareTo(b) >= 0 ? a : b;
		case Min:
			return ((Comparable) a).compareTo(b) <= 0 ? a : b;
		default:
			return a;
		}
	}

	/**
	 * Applied to every calc result: the function-library null marker, compared by identity, and a
	 * Double equal to this exact constant both become SQL null, while every other value passes
	 * through unchanged.
	 */
	private static Object toValue(Object value) {
		if (value == FunUtil.nullValue || value instanceof Double && (Double) value == 1.2345e-08) {
			return null;
		}
		return value;
	}

	/**
	 * Agg columns aggregate in their own calc; the others evaluate the calc per row and aggregate
	 * the results here, each row counted count(*) times.
	 */
	private static Object aggregate(VirAggColumn column, List<Map<Integer, Object>> params) {
		// The calc serves two roles: for Agg it sees all rows at once, and for every other kind it
		// is evaluated once per SQL row.
		Calc calc = column.getCalc();
		AggreationEnum agg = column.getAggreationEnum();
		// Agg hands the whole list of per-row parameter maps to a list evaluator and ignores the
		// count(*) weights stored under COUNT_KEY.
		if (agg == AggreationEnum.Agg) {
			PararmterListEvaluator evaluator = new PararmterListEvaluator();
			evaluator.setParameterList(params);
			return toValue(calc.evaluate(evaluator));
		}
		// Accumulators over the non-null per-row results; sum and count are weighted by count(*),
		// max and min are not.
		double sum = 0, count = 0;
		Double max = null, min = null;
		Set<Object> distinct = new HashSet<Object>();
		Object last = null;
		for (Map<Integer, Object> param : params) {
			PararmterEvaluator evaluator = new PararmterEvaluator();
			evaluator.setParameters(param);
			Object value = toValue(calc.evaluate(evaluator));
			// The weight is always present as a Double, because the constructor stores it under
			// COUNT_KEY for every VirAggColumn row.
			double weight = (Double) param.get(COUNT_KEY);
			// Null results are skipped entirely, so they add neither to count nor to distinct
			// values.
			if (value == null) {
				continue;
			}
			last = value;
			distinct.add(value);
			count += weight;
			// Only numeric results reach sum, max and min; a non-numeric result still updates
			// count, distinct and last.
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				sum += d * weight;
				max = max == null || d > max ? d : max;
				min = min == null || d < min ? d : min;
			}
		}
		// Example: results 2 with weight 3 and 4 with weight 1 give Sum 10.0, Avg 2.5, Count 4.0,
		// DisCount 2, Max 4.0 and Min 2.0.
		switch (agg) {
		case Sum:
			// Sum and Avg return null when no non-null result was seen, whereas Count returns 0.0
			// in that case.
			return count == 0 ? null : sum;
		case Avg:
			return count == 0 ? null : sum / count;
		case Count:
			return count;
		case DisCount:
			// DisCount ignores weights and counts values by equals, so 2 as an Integer and 2.0 as
			// a Double count as two values.
			return distinct.size();
		case Max:
			return max;
		case Min:
			return min;
		default:
			// Any other kind returns the last non-null result, in SQL row order within the group.
			return last;
		}
	}

	/**
	 * The cursor keeps moving past the end on repeated calls, and every call after the last row
	 * returns false; after close() the list is empty, so it returns false at once.
	 */
	public boolean next() throws SQLException {
		return ++cursor < rows.size();
	}

	/**
	 * Valid only after a next() that returned true; otherwise rows.get throws. The column index is
	 * 1-based, like JDBC, and maps to query column columnIndex - 1.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		Object value = rows.get(cursor)[columnIndex - 1];
		wasNull = value == null;
		return value;
	}

	/**
	 * Scans the query names in order without regard to case and takes the first match, so
	 * duplicate names always resolve to the lower column.
	 */
	public Object getObject(String columnLabel) throws SQLException {
		for (int i = 0; i < columns.size(); i++) {
			if (columnLabel.equalsIgnoreCase(columns.get(i).getQueryName())) {
				return getObject(i + 1);
			}
		}
		throw new SQLException("no column " + columnLabel);
	}

	/**
	 * Uses the stored object's toString, so a merged Sum reads as text like "15.0".
	 */
	public String getString(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		return value == null ? null : value.toString();
	}

	public double getDouble(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// SQL null reads as 0.0, and wasNull() then reports true; a stored value that is not a
		// Number makes the cast throw.
		return value == null ? 0d : ((Number) value).doubleValue();
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public void close() throws SQLException {
		// Drops the buffered rows before closing the wrapped set, so the memory is released even
		// if the wrapped close throws.
		rows.clear();
		rs.close();
	}

	// The wrapped result set.

	public <T> T getObject(String a0, Class<T> a1) throws SQLException { return rs.getObject(a0, a1); }
	/**
	 * This method and the others below read the wrapped set at its own position, which the
	 * constructor's loop has already moved past its last row; only the numbered in-memory methods
	 * above follow this cursor.
	 */
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { return rs.getObject(a0, a1); }
	public <T> T unwrap(Class<T> a0) throws SQLException { return rs.unwrap(a0); }
	public Array getArray(String a0) throws SQLException { return rs.getArray(a0); }
	public Array getArray(int a0) throws SQLException { return rs.getArray(a0); }
	public BigDecimal getBigDecimal(String a0) throws SQLException { return rs.getBigDecimal(a0); }
	public BigDecimal getBigDecimal(String a0, int a1) throws SQLException { return rs.getBigDecimal(a0, a1); }
	public BigDecimal getBigDecimal(int a0) throws SQLException { return rs.getBigDecimal(a0); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { return rs.getBigDecimal(a0, a1); }
	public Blob getBlob(String a0) throws SQLException { return rs.getBlob(a0); }
	public Blob getBlob(int a0) throws SQLException { return rs.getBlob(a0); }
	public Clob getClob(String a0) throws SQLException { return rs.getClob(a0); }
	public Clob getClob(int a0) throws SQLException { return rs.getClob(a0); }
	public Date getDate(String a0) throws SQLException { return rs.getDate(a0); }
	public Date getDate(String a0, Calendar a1) throws SQLException { return rs.getDate(a0, a1); }
	public Date getDate(int a0) throws SQLException { return rs.getDate(a0); }
	public Date getDate(int a0, Calendar a1) throws SQLException { return rs.getDate(a0, a1); }
	public InputStream getAsciiStream(String a0) throws SQLException { return rs.getAsciiStream(a0); }
	public InputStream getAsciiStream(int a0) throws SQLException { return rs.getAsciiStream(a0); }
	public InputStream getBinaryStream(String a0) throws SQLException { return rs.getBinaryStream(a0); }
	public InputStream getBinaryStream(int a0) throws SQLException { return rs.getBinaryStream(a0); }
	public InputStream getUnicodeStream(String a0) throws SQLException { return rs.getUnicodeStream(a0); }
	public InputStream getUnicodeStream(int a0) throws SQLException { return rs.getUnicodeStream(a0); }
	public NClob getNClob(String a0) throws SQLException { return rs.getNClob(a0); }
	public NClob getNClob(int a0) throws SQLException { return rs.getNClob(a0); }
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { return rs.getObject(a0, a1); }
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { return rs.getObject(a0, a1); }
	public Reader getCharacterStream(String a0) throws SQLException { return rs.getCharacterStream(a0); }
	public Reader getCharacterStream(int a0) throws SQLException { return rs.getCharacterStream(a0); }
	public Reader getNCharacterStream(String a0) throws SQLException { return rs.getNCharacterStream(a0); }
	public Reader getNCharacterStream(int a0) throws SQLException { return rs.getNCharacterStream(a0); }
	public Ref getRef(String a0) throws SQLException { return rs.getRef(a0); }
	public Ref getRef(int a0) throws SQLException { return rs.getRef(a0); }
	/**
	 * Describes the wrapped set's SQL columns, whose order is resolved through columnPositionMap
	 * rather than following the query columns.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }
	public RowId getRowId(String a0) throws SQLException { return rs.getRowId(a0); }
	public RowId getRowId(int a0) throws SQLException { return rs.getRowId(a0); }
	public SQLWarning getWarnings() throws SQLException { return rs.getWarnings(); }
	public SQLXML getSQLXML(String a0) throws SQLException { return rs.getSQLXML(a0); }
	public SQLXML getSQLXML(int a0) throws SQLException { return rs.getSQLXML(a0); }
	public Statement getStatement() throws SQLException { return rs.getStatement(); }
	public String getCursorName() throws SQLException { return rs.getCursorName(); }
	public String getNString(String a0) throws SQLException { return rs.getNString(a0); }
	public String getNString(int a0) throws SQLException { return rs.getNString(a0); }
	/**
	 * Unlike getString(int), this overload reads the wrapped set, not the in-memory row found by
	 * name.
	 */
	public String getString(String a0) throws SQLException { return rs.getString(a0); }
	public Time getTime(String a0) throws SQLException { return rs.getTime(a0); }
	public Time getTime(String a0, Calendar a1) throws SQLException { return rs.getTime(a0, a1); }
	public Time getTime(int a0) throws SQLException { return rs.getTime(a0); }
	public Time getTime(int a0, Calendar a1) throws SQLException { return rs.getTime(a0, a1); }
	public Timestamp getTimestamp(String a0) throws SQLException { return rs.getTimestamp(a0); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { return rs.getTimestamp(a0, a1); }
	public Timestamp getTimestamp(int a0) throws SQLException { return rs.getTimestamp(a0); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { return rs.getTimestamp(a0, a1); }
	/**
	 * Positioning calls move the wrapped set's cursor, not the in-memory one, so they do not
	 * change what getObject returns.
	 */
	public boolean absolute(int a0) throws SQLException { return rs.absolute(a0); }
	public boolean first() throws SQLException { return rs.first(); }
	public boolean getBoolean(String a0) throws SQLException { return rs.getBoolean(a0); }
	public boolean getBoolean(int a0) throws SQLException { return rs.getBoolean(a0); }
	public boolean isAfterLast() throws SQLException { return rs.isAfterLast(); }
	public boolean isBeforeFirst() throws SQLException { return rs.isBeforeFirst(); }
	public boolean isClosed() throws SQLException { return rs.isClosed(); }
	public boolean isFirst() throws SQLException { return rs.isFirst(); }
	public boolean isLast() throws SQLException { return rs.isLast(); }
	public boolean isWrapperFor(Class<?> a0) throws SQLException { return rs.isWrapperFor(a0); }
	public boolean last() throws SQLException { return rs.last(); }
	public boolean previous() throws SQLException { return rs.previous(); }
	public boolean relative(int a0) throws SQLException { return rs.relative(a0); }
	public boolean rowDeleted() throws SQLException { return rs.rowDeleted(); }
	public boolean rowInserted() throws SQLException { return rs.rowInserted(); }
	public boolean rowUpdated() throws SQLException { return rs.rowUpdated(); }
	public byte getByte(String a0) throws SQLException { return rs.getByte(a0); }
	public byte getByte(int a0) throws SQLException { return rs.getByte(a0); }
	public byte[] getBytes(String a0) throws SQLException { return rs.getBytes(a0); }
	public byte[] getBytes(int a0) throws SQLException { return rs.getBytes(a0); }
	/**
	 * Unlike getDouble(int), this overload reads the wrapped set and not the in-memory rows.
	 */
	public double getDouble(String a0) throws SQLException { return rs.getDouble(a0); }
	public float getFloat(String a0) throws SQLException { return rs.getFloat(a0); }
	public float getFloat(int a0) throws SQLException { return rs.getFloat(a0); }
	public int findColumn(String a0) throws SQLException { return rs.findColumn(a0); }
	public int getConcurrency() throws SQLException { return rs.getConcurrency(); }
	public int getFetchDirection() throws SQLException { return rs.getFetchDirection(); }
	public int getFetchSize() throws SQLException { return rs.getFetchSize(); }
	public int getHoldability() throws SQLException { return rs.getHoldability(); }
	public int getInt(String a0) throws SQLException { return rs.getInt(a0); }
	public int getInt(int a0) throws SQLException { return rs.getInt(a0); }
	/**
	 * Reports the wrapped set's row number, which does not track the in-memory cursor.
	 */
	public int getRow() throws SQLException { return rs.getRow(); }
	public int getType() throws SQLException { return rs.getType(); }
	public java.net.URL getURL(String a0) throws SQLException { return rs.getURL(a0); }
	public java.net.URL getURL(int a0) throws SQLException { return rs.getURL(a0); }
	public long getLong(String a0) throws SQLException { return rs.getLong(a0); }
	public long getLong(int a0) throws SQLException { return rs.getLong(a0); }
	public short getShort(String a0) throws SQLException { return rs.getShort(a0); }
	public short getShort(int a0) throws SQLException { return rs.getShort(a0); }
	public void afterLast() throws SQLException { rs.afterLast(); }
	public void beforeFirst() throws SQLException { rs.beforeFirst(); }
	public void cancelRowUpdates() throws SQLException { rs.cancelRowUpdates(); }
	public void clearWarnings() throws SQLException { rs.clearWarnings(); }
	public void deleteRow() throws SQLException { rs.deleteRow(); }
	public void insertRow() throws SQLException { rs.insertRow(); }
	public void moveToCurrentRow() throws SQLException { rs.moveToCurrentRow(); }
	public void moveToInsertRow() throws SQLException { rs.moveToInsertRow(); }
	public void refreshRow() throws SQLException { rs.refreshRow(); }
	public void setFetchDirection(int a0) throws SQLException { rs.setFetchDirection(a0); }
	public void setFetchSize(int a0) throws SQLException { rs.setFetchSize(a0); }
	public void updateArray(String a0, Array a1) throws SQLException { rs.updateArray(a0, a1); }
	public void updateArray(int a0, Array a1) throws SQLException { rs.updateArray(a0, a1); }
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException { rs.updateAsciiStream(a0, a1); }
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { rs.updateAsciiStream(a0, a1, a2); }
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { rs.updateAsciiStream(a0, a1, a2); }
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException { rs.updateAsciiStream(a0, a1); }
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { rs.updateAsciiStream(a0, a1, a2); }
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { rs.updateAsciiStream(a0, a1, a2); }
	public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { rs.updateBigDecimal(a0, a1); }
	public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { rs.updateBigDecimal(a0, a1); }
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException { rs.updateBinaryStream(a0, a1); }
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { rs.updateBinaryStream(a0, a1, a2); }
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { rs.updateBinaryStream(a0, a1, a2); }
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException { rs.updateBinaryStream(a0, a1); }
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { rs.updateBinaryStream(a0, a1, a2); }
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { rs.updateBinaryStream(a0, a1, a2); }
	public void updateBlob(String a0, Blob a1) throws SQLException { rs.updateBlob(a0, a1); }
	public void updateBlob(String a0, InputStream a1) throws SQLException { rs.updateBlob(a0, a1); }
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { rs.updateBlob(a0, a1, a2); }
	public void updateBlob(int a0, Blob a1) throws SQLException { rs.updateBlob(a0, a1); }
	public void updateBlob(int a0, InputStream a1) throws SQLException { rs.updateBlob(a0, a1); }
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { rs.updateBlob(a0, a1, a2); }
	public void updateBoolean(String a0, boolean a1) throws SQLException { rs.updateBoolean(a0, a1); }
	public void updateBoolean(int a0, boolean a1) throws SQLException { rs.updateBoolean(a0, a1); }
	public void updateByte(String a0, byte a1) throws SQLException { rs.updateByte(a0, a1); }
	public void updateByte(int a0, byte a1) throws SQLException { rs.updateByte(a0, a1); }
	public void updateBytes(String a0, byte[] a1) throws SQLException { rs.updateBytes(a0, a1); }
	public void updateBytes(int a0, byte[] a1) throws SQLException { rs.updateBytes(a0, a1); }
	public void updateCharacterStream(String a0, Reader a1) throws SQLException { rs.updateCharacterStream(a0, a1); }
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { rs.updateCharacterStream(a0, a1, a2); }
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { rs.updateCharacterStream(a0, a1, a2); }
	public void updateCharacterStream(int a0, Reader a1) throws SQLException { rs.updateCharacterStream(a0, a1); }
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { rs.updateCharacterStream(a0, a1, a2); }
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { rs.updateCharacterStream(a0, a1, a2); }
	public void updateClob(String a0, Clob a1) throws SQLException { rs.updateClob(a0, a1); }
	public void updateClob(String a0, Reader a1) throws SQLException { rs.updateClob(a0, a1); }
	public void updateClob(String a0, Reader a1, long a2) throws SQLException { rs.updateClob(a0, a1, a2); }
	public void updateClob(int a0, Clob a1) throws SQLException { rs.updateClob(a0, a1); }
	public void updateClob(int a0, Reader a1) throws SQLException { rs.updateClob(a0, a1); }
	public void updateClob(int a0, Reader a1, long a2) throws SQLException { rs.updateClob(a0, a1, a2); }
	public void updateDate(String a0, Date a1) throws SQLException { rs.updateDate(a0, a1); }
	public void updateDate(int a0, Date a1) throws SQLException { rs.updateDate(a0, a1); }
	public void updateDouble(String a0, double a1) throws SQLException { rs.updateDouble(a0, a1); }
	public void updateDouble(int a0, double a1) throws SQLException { rs.updateDouble(a0, a1); }
	public void updateFloat(String a0, float a1) throws SQLException { rs.updateFloat(a0, a1); }
	public void updateFloat(int a0, float a1) throws SQLException { rs.updateFloat(a0, a1); }
	public void updateInt(String a0, int a1) throws SQLException { rs.updateInt(a0, a1); }
	public void updateInt(int a0, int a1) throws SQLException { rs.updateInt(a0, a1); }
	public void updateLong(String a0, long a1) throws SQLException { rs.updateLong(a0, a1); }
	public void updateLong(int a0, long a1) throws SQLException { rs.updateLong(a0, a1); }
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException { rs.updateNCharacterStream(a0, a1); }
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { rs.updateNCharacterStream(a0, a1, a2); }
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException { rs.updateNCharacterStream(a0, a1); }
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { rs.updateNCharacterStream(a0, a1, a2); }
	public void updateNClob(String a0, NClob a1) throws SQLException { rs.updateNClob(a0, a1); }
	public void updateNClob(String a0, Reader a1) throws SQLException { rs.updateNClob(a0, a1); }
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException { rs.updateNClob(a0, a1, a2); }
	public void updateNClob(int a0, NClob a1) throws SQLException { rs.updateNClob(a0, a1); }
	public void updateNClob(int a0, Reader a1) throws SQLException { rs.updateNClob(a0, a1); }
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException { rs.updateNClob(a0, a1, a2); }
	public void updateNString(String a0, String a1) throws SQLException { rs.updateNString(a0, a1); }
	public void updateNString(int a0, String a1) throws SQLException { rs.updateNString(a0, a1); }
	public void updateNull(String a0) throws SQLException { rs.updateNull(a0); }
	public void updateNull(int a0) throws SQLException { rs.updateNull(a0); }
	public void updateObject(String a0, Object a1) throws SQLException { rs.updateObject(a0, a1); }
	public void updateObject(String a0, Object a1, int a2) throws SQLException { rs.updateObject(a0, a1, a2); }
	public void updateObject(int a0, Object a1) throws SQLException { rs.updateObject(a0, a1); }
	public void updateObject(int a0, Object a1, int a2) throws SQLException { rs.updateObject(a0, a1, a2); }
	public void updateRef(String a0, Ref a1) throws SQLException { rs.updateRef(a0, a1); }
	public void updateRef(int a0, Ref a1) throws SQLException { rs.updateRef(a0, a1); }
	/**
	 * Updates go to the wrapped set and never touch the buffered rows, so in-memory reads do not
	 * see them.
	 */
	public void updateRow() throws SQLException { rs.updateRow(); }
	public void updateRowId(String a0, RowId a1) throws SQLException { rs.updateRowId(a0, a1); }
	public void updateRowId(int a0, RowId a1) throws SQLException { rs.updateRowId(a0, a1); }
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException { rs.updateSQLXML(a0, a1); }
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException { rs.updateSQLXML(a0, a1); }
	public void updateShort(String a0, short a1) throws SQLException { rs.updateShort(a0, a1); }
	public void updateShort(int a0, short a1) throws SQLException { rs.updateShort(a0, a1); }
	public void updateString(String a0, String a1) throws SQLException { rs.updateString(a0, a1); }
	public void updateString(int a0, String a1) throws SQLException { rs.updateString(a0, a1); }
	public void updateTime(String a0, Time a1) throws SQLException { rs.updateTime(a0, a1); }
	public void updateTime(int a0, Time a1) throws SQLException { rs.updateTime(a0, a1); }
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException { rs.updateTimestamp(a0, a1); }
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException { rs.updateTimestamp(a0, a1); }
}
