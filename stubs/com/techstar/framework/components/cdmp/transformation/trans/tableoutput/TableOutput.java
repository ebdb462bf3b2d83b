/* Stand-in for the framework's TableOutput: batch-inserts typed rows into a table over JDBC, in one
 * transaction per init()..commit(). */
package com.techstar.framework.components.cdmp.transformation.trans.tableoutput;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class TableOutput {

	private static final Logger logger = Logger.getLogger(TableOutput.class);

	private static final int BATCH_SIZE = 1000;

	private final TableOutputMeta meta;
	private final TableOutputData data;

	public TableOutput(TableOutputMeta meta, TableOutputData data) {
		this.meta = meta;
		this.data = data;
	}

	/** Opens its own connection and prepares the insert. */
	public void init() throws CDMPException {
		String[] columns = meta.getFieldsInTable();
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(meta.getTableName()).append(" (");
		StringBuilder marks = new StringBuilder();
		data.insertRowMeta = new RowMeta();
		for (int i = 0; i < columns.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(columns[i]);
			marks.append(i == 0 ? "?" : ", ?");
			data.insertRowMeta.addValueMeta(new ValueMeta(columns[i], valueMetaType(meta.getFieldsInTableType()[i])));
		}
		sql.append(") VALUES (").append(marks).append(")");
		data.db = new Database(meta.getDbmeta());
		data.db.connect();
		try {
			data.db.getConnection().setAutoCommit(false);
			data.insertStatement = data.db.prepareSQL(sql.toString());
		} catch (SQLException e) {
			throw new DatabaseException("Cannot start the insert into " + meta.getTableName(), e);
		}
	}

	/** Adds the rows to the batch, sending it every BATCH_SIZE rows. Fields are matched to the rows' columns by name. */
	public void processRowSet(List<RowMetaAndData> rows) throws CDMPException {
		String[] fields = meta.getInputStreamFields();
		for (RowMetaAndData row : rows) {
			Object[] values = new Object[fields.length];
			List<ValueMeta> rowColumns = row.getRowMeta().getValueMetaList();
			for (int i = 0; i < fields.length; i++) {
				int index = indexOf(rowColumns, fields[i]);
				if (index < 0) {
					throw new CDMPException("Field " + fields[i] + " is not in the incoming rows");
				}
				values[i] = row.getRowData().getActualValueObject(index);
			}
			data.db.setValues(data.insertStatement, values, data.insertRowMeta);
			data.db.insertRow(data.insertStatement, true, false);
			if (++data.batchCount >= BATCH_SIZE) {
				flush();
			}
		}
	}

	/** Sends the rest of the batch and commits; on failure rolls back. */
	public void commit() throws CDMPException {
		try {
			flush();
			data.db.getConnection().commit();
		} catch (SQLException e) {
			rollback();
			throw new DatabaseException("Cannot commit the insert into " + meta.getTableName(), e);
		} catch (CDMPException e) {
			rollback();
			throw e;
		}
	}

	/** Closes the statement and the connection (rows not committed are rolled back). */
	public void dispose() throws CDMPException {
		try {
			if (data.insertStatement != null) {
				data.insertStatement.close();
			}
		} catch (SQLException e) {
			logger.warn("Cannot close the insert statement: " + e.getMessage());
		}
		data.insertStatement = null;
		if (data.db != null && data.db.getConnection() != null) {
			rollback();
			data.db.disconnect();
		}
	}

	private void flush() throws CDMPException {
		if (data.batchCount == 0) {
			return;
		}
		try {
			data.insertStatement.executeBatch();
			data.insertStatement.clearBatch();
			data.batchCount = 0;
		} catch (SQLException e) {
			SQLException cause = e.getNextException() != null ? e.getNextException() : e;
			throw new DatabaseException("Cannot insert into " + meta.getTableName() + ": " + cause.getMessage(), e);
		}
	}

	private void rollback() {
		try {
			data.db.getConnection().rollback();
		} catch (SQLException e) {
			logger.warn("Cannot roll back the insert into " + meta.getTableName() + ": " + e.getMessage());
		}
	}

	private static int indexOf(List<ValueMeta> columns, String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (name.equalsIgnoreCase(columns.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** The typed-row code for a project column type code. */
	private static int valueMetaType(int columnType) {
		switch (columnType) {
		case 1:
			return ValueMeta.TYPE_BIGNUMBER;
		case 3:
			return ValueMeta.TYPE_TIMESTAMP;
		case 4:
			return ValueMeta.TYPE_BOOLEAN;
		case 5:
			return ValueMeta.TYPE_INTEGER;
		case 11:
			return ValueMeta.TYPE_NUMBER;
		default:
			return ValueMeta.TYPE_STRING;
		}
	}
}
