/* Stand-in for the framework's Database: one plain JDBC connection for a DatabaseMeta, with typed-row
 * queries, batched updates and table DDL. Nested connect()/disconnect() pairs share the connection: it
 * closes when the last disconnect() balances the first connect(). */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.Constants;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Database {

	private static final Logger logger = Logger.getLogger(Database.class);

	private final DatabaseMeta meta;

	private Connection connection;

	private int opened;

	public Database(DatabaseMeta meta) {
		this.meta = meta;
	}

	public DatabaseMeta getMeta() {
		return meta;
	}

	/** The open connection, or null when not connected. */
	public synchronized Connection getConnection() {
		return connection;
	}

	public void connect() throws DatabaseException {
		connectWithClass(meta.getDriverClass());
	}

	public synchronized void connectWithClass(String driverClass) throws DatabaseException {
		if (connection != null) {
			opened++;
			return;
		}
		String url = meta.getURL();
		try {
			Class.forName(driverClass);
			connection = DriverManager.getConnection(url, meta.getUsername(), meta.getPassword());
			opened = 1;
		} catch (ClassNotFoundException e) {
			throw new DatabaseException("JDBC driver " + driverClass + " not found", e);
		} catch (SQLException e) {
			throw new DatabaseException("Cannot connect to " + url + ": " + e.getMessage(), e);
		}
	}

	/** Closes the connection once every connect() has been balanced; does nothing when not connected. */
	public synchronized void disconnect() throws DatabaseException {
		if (connection == null || --opened > 0) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			throw new DatabaseException("Cannot close the connection to " + meta.getURL(), e);
		} finally {
			connection = null;
			opened = 0;
		}
	}

	private Connection connection() throws DatabaseException {
		Connection c = getConnection();
		if (c == null) {
			throw new DatabaseException("Database " + meta.getDatabaseMetaInterface().getName() + " is not connected");
		}
		return c;
	}

	/** The result columns of a query, from the statement's metadata or, if the driver gives none, from running it. */
	public RowMeta getSQLQueryFields(String sql, Object[] params) throws DatabaseException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection().prepareStatement(sql);
			setValues(ps, params, null);
			ResultSetMetaData rm = ps.getMetaData();
			if (rm == null) {
				ps.setMaxRows(1);
				rs = ps.executeQuery();
				rm = rs.getMetaData();
			}
			return getRowMeta(rm);
		} catch (SQLException e) {
			throw new DatabaseException("Cannot get the fields of query: " + sql, e);
		} finally {
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeStatement(ps);
		}
	}

	/**
	 * Runs a query and leaves its result set open (it closes with the connection). params and paramTypes may
	 * be null; maxRows 0 or less means all rows.
	 */
	public ResultSet getResultSet(String sql, Object[] params, RowMeta paramTypes, int maxRows) throws DatabaseException {
		try {
			PreparedStatement ps = connection().prepareStatement(sql);
			setValues(ps, params, paramTypes);
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new DatabaseException("Cannot run query: " + sql, e);
		}
	}

	public List<RowMetaAndData> getRowMetaAndDatas(String sql) throws DatabaseException, SQLException {
		return getRowMetaAndDatas(sql, null, null);
	}

	/** Every row of the query; the rows share one RowMeta. */
	public List<RowMetaAndData> getRowMetaAndDatas(String sql, Object[] params, RowMeta paramTypes)
			throws DatabaseException, SQLException {
		ResultSet rs = getResultSet(sql, params, paramTypes, 0);
		try {
			RowMeta rowMeta = getRowMeta(rs.getMetaData());
			List<RowMetaAndData> rows = new ArrayList<RowMetaAndData>();
			while (rs.next()) {
				rows.add(new RowMetaAndData(rowMeta, readRow(rs, rowMeta)));
			}
			return rows;
		} finally {
			closeWithStatement(rs);
		}
	}

	/** The current row of rs, moving to the first row if rs has not been advanced yet. */
	public RowMetaAndData getRowMetaAndData(ResultSet rs) throws DatabaseException {
		try {
			if (rs.isBeforeFirst() && !rs.next()) {
				return null;
			}
			RowMeta rowMeta = getRowMeta(rs.getMetaData());
			return new RowMetaAndData(rowMeta, readRow(rs, rowMeta));
		} catch (SQLException e) {
			throw new DatabaseException("Cannot read a row: " + e.getMessage(), e);
		}
	}

	/** The first row by column label; empty when the query gives no row. */
	public Map<String, Object> queryForMap(String sql) throws DatabaseException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		ResultSet rs = getResultSet(sql, null, null, 1);
		try {
			if (rs.next()) {
				ResultSetMetaData rm = rs.getMetaData();
				for (int i = 1; i <= rm.getColumnCount(); i++) {
					map.put(rm.getColumnLabel(i), rs.getObject(i));
				}
			}
			return map;
		} catch (SQLException e) {
			throw new DatabaseException("Cannot run query: " + sql, e);
		} finally {
			closeWithStatement(rs);
		}
	}

	/** Runs one statement; returns the number of rows it changed. */
	public int executeUpdate(String sql) throws DatabaseException {
		Statement statement = null;
		try {
			statement = connection().createStatement();
			return statement.executeUpdate(sql);
		} catch (SQLException e) {
			throw new DatabaseException("Cannot run statement: " + sql, e);
		} finally {
			DatabaseUtil.closeStatement(statement);
		}
	}

	public PreparedStatement prepareSQL(String sql) throws DatabaseException {
		try {
			return connection().prepareStatement(sql);
		} catch (SQLException e) {
			throw new DatabaseException("Cannot prepare statement: " + sql, e);
		}
	}

	/**
	 * Binds values to the statement's parameters in order, each converted to the type of the matching
	 * column of types; without a matching column the value is bound as it is.
	 */
	public void setValues(PreparedStatement ps, Object[] values, RowMeta types) throws DatabaseException {
		if (values == null) {
			return;
		}
		try {
			for (int i = 0; i < values.length; i++) {
				ValueMeta valueMeta = types != null && i < types.size() ? types.getValueMeta(i) : null;
				setValue(ps, i + 1, values[i], valueMeta);
			}
		} catch (SQLException e) {
			throw new DatabaseException("Cannot bind parameters: " + e.getMessage(), e);
		} catch (CDMPException e) {
			throw new DatabaseException("Cannot convert a parameter: " + e.getMessage(), e);
		}
	}

	private void setValue(PreparedStatement ps, int index, Object value, ValueMeta v) throws SQLException, CDMPException {
		if (v == null) {
			if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Timestamp)) {
				ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
			} else {
				ps.setObject(index, value);
			}
			return;
		}
		Object converted = v.convertData(v, value);
		if (converted == null) {
			ps.setNull(index, sqlType(v));
			return;
		}
		switch (v.getType()) {
		case ValueMeta.TYPE_NUMBER:
			ps.setDouble(index, (Double) converted);
			break;
		case ValueMeta.TYPE_INTEGER:
			ps.setLong(index, (Long) converted);
			break;
		case ValueMeta.TYPE_BIGNUMBER:
			ps.setBigDecimal(index, (BigDecimal) converted);
			break;
		case ValueMeta.TYPE_DATE:
		case ValueMeta.TYPE_TIMESTAMP:
			long time = ((Date) converted).getTime();
			if (v.getType() == ValueMeta.TYPE_DATE && v.getPrecision() == 1) {
				ps.setDate(index, new java.sql.Date(time));
			} else {
				ps.setTimestamp(index, new Timestamp(time));
			}
			break;
		case ValueMeta.TYPE_BOOLEAN:
			ps.setBoolean(index, (Boolean) converted);
			break;
		case ValueMeta.TYPE_BINARY:
			ps.setBytes(index, (byte[]) converted);
			break;
		default:
			ps.setString(index, String.valueOf(converted));
		}
	}

	private static int sqlType(ValueMeta v) {
		switch (v.getType()) {
		case ValueMeta.TYPE_NUMBER:
			return Types.DOUBLE;
		case ValueMeta.TYPE_INTEGER:
			return Types.BIGINT;
		case ValueMeta.TYPE_BIGNUMBER:
			return Types.DECIMAL;
		case ValueMeta.TYPE_DATE:
		case ValueMeta.TYPE_TIMESTAMP:
			return Types.TIMESTAMP;
		case ValueMeta.TYPE_BOOLEAN:
			return Types.BOOLEAN;
		case ValueMeta.TYPE_BINARY:
			return Types.VARBINARY;
		default:
			return Types.VARCHAR;
		}
	}

	/** Runs the bound statement, or with batch only adds it to the batch; commit then runs the batch and commits. */
	public void insertRow(PreparedStatement ps, boolean batch, boolean commit) throws DatabaseException {
		try {
			if (batch) {
				ps.addBatch();
			} else {
				ps.executeUpdate();
			}
			if (commit) {
				if (batch) {
					ps.executeBatch();
				}
				commit();
			}
		} catch (SQLException e) {
			throw new DatabaseException("Cannot insert a row: " + e.getMessage(), e);
		}
	}

	/** Commits unless the connection commits each statement itself. */
	public void commit() throws DatabaseException {
		try {
			Connection c = connection();
			if (!c.getAutoCommit()) {
				c.commit();
			}
		} catch (SQLException e) {
			throw new DatabaseException("Cannot commit: " + e.getMessage(), e);
		}
	}

	public void rollback() throws DatabaseException {
		try {
			Connection c = connection();
			if (!c.getAutoCommit()) {
				c.rollback();
			}
		} catch (SQLException e) {
			throw new DatabaseException("Cannot roll back: " + e.getMessage(), e);
		}
	}

	/** Creates the table with one column per value meta, typed for this database. */
	public void createTable(String tableName, List<ValueMeta> valueMetas) throws DatabaseException {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(Constants.CR).append("(");
		for (int i = 0; i < valueMetas.size(); i++) {
			sql.append(i == 0 ? "" : ",").append(Constants.CR).append("  ").append(columnDefinition(valueMetas.get(i)));
		}
		sql.append(Constants.CR).append(")");
		logger.debug(sql);
		executeUpdate(sql.toString());
	}

	public void addTableColumn(String tableName, ValueMeta valueMeta) throws DatabaseException {
		executeUpdate("ALTER TABLE " + tableName + " ADD " + columnDefinition(valueMeta));
	}

	public void dropTable(String tableName) throws DatabaseException {
		executeUpdate("DROP TABLE " + tableName);
	}

	public void truncateTable(String tableName) throws DatabaseException {
		executeUpdate("TRUNCATE TABLE " + tableName);
	}

	/** The table's columns, or null when the table can't be read. */
	public RowMeta getTableFields(String tableName) throws DatabaseException {
		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = connection().createStatement();
			rs = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1=0");
			return getRowMeta(rs.getMetaData());
		} catch (SQLException e) {
			logger.warn("Cannot read the fields of table " + tableName + ": " + e.getMessage());
			return null;
		} finally {
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeStatement(statement);
		}
	}

	private String columnDefinition(ValueMeta valueMeta) {
		return valueMeta.getName() + " " + meta.getDatabaseMetaInterface().getFieldDefinition(valueMeta);
	}

	private RowMeta getRowMeta(ResultSetMetaData rm) throws SQLException {
		RowMeta rowMeta = new RowMeta();
		for (int i = 1; i <= rm.getColumnCount(); i++) {
			rowMeta.addValueMeta(DatabaseUtil.getValueMeta(rm.getColumnLabel(i), rm, i, false, false, meta));
		}
		return rowMeta;
	}

	private Row readRow(ResultSet rs, RowMeta rowMeta) throws SQLException {
		Row row = new Row();
		for (int i = 0; i < rowMeta.size(); i++) {
			ValueMeta v = rowMeta.getValueMeta(i);
			int col = i + 1;
			Object value;
			switch (v.getType()) {
			case ValueMeta.TYPE_NUMBER:
				value = rs.getDouble(col);
				break;
			case ValueMeta.TYPE_INTEGER:
				value = rs.getLong(col);
				break;
			case ValueMeta.TYPE_BIGNUMBER:
				value = rs.getBigDecimal(col);
				break;
			case ValueMeta.TYPE_DATE:
				value = v.getPrecision() == 1 || !meta.supportsTimeStampToDateConversion() ? rs.getDate(col) : rs.getTimestamp(col);
				break;
			case ValueMeta.TYPE_BOOLEAN:
				value = rs.getBoolean(col);
				break;
			case ValueMeta.TYPE_BINARY:
				if (meta.supportsGetBlob() && rs.getMetaData().getColumnType(col) == Types.BLOB) {
					Blob blob = rs.getBlob(col);
					value = blob == null ? null : blob.getBytes(1L, (int) blob.length());
				} else {
					value = rs.getBytes(col);
				}
				break;
			default:
				value = rs.getString(col);
			}
			row.addValue(new Value(rs.wasNull() ? null : value));
		}
		return row;
	}

	private static void closeWithStatement(ResultSet rs) {
		try {
			DatabaseUtil.closeStatement(rs.getStatement());
		} catch (SQLException e) {
			// closing quietly
		}
		DatabaseUtil.closeResultSet(rs);
	}
}
