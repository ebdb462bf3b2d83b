/* Stand-in for the framework's DatabaseUtil: JDBC column types to typed columns, and quiet closing. */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.ValueMeta;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DatabaseUtil {

	/**
	 * The typed column for JDBC column index (1-based). Whole decimals up to 18 digits become INTEGER, wider
	 * and unconstrained ones BIGNUMBER; DATE columns get precision 1 (date only) while time and timestamp columns are DATE with
	 * the time kept. ignoreLength leaves length and precision unset; there is no lazy conversion, so that
	 * flag changes nothing.
	 */
	public static ValueMeta getValueMeta(String name, ResultSetMetaData rm, int index, boolean ignoreLength,
			boolean lazyConversion, DatabaseMeta databaseMeta) throws SQLException {
		int length = -1;
		int precision = -1;
		int type;
		switch (rm.getColumnType(index)) {
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			type = ValueMeta.TYPE_INTEGER;
			length = rm.getPrecision(index);
			precision = 0;
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			length = rm.getPrecision(index);
			precision = rm.getScale(index);
			if (precision == 0 && length > 0 && length <= 18) {
				type = ValueMeta.TYPE_INTEGER;
			} else if (length > 15 || precision > 15 || length == 0 && precision == 0) {
				type = ValueMeta.TYPE_BIGNUMBER;
			} else {
				type = ValueMeta.TYPE_NUMBER;
			}
			if (length <= 0 || precision < 0) {
				length = -1;
				precision = -1;
			}
			break;
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			type = ValueMeta.TYPE_NUMBER;
			break;
		case Types.DATE:
			type = ValueMeta.TYPE_DATE;
			precision = 1;
			break;
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			type = ValueMeta.TYPE_DATE;
			break;
		case Types.BIT:
		case Types.BOOLEAN:
			type = ValueMeta.TYPE_BOOLEAN;
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			type = ValueMeta.TYPE_BINARY;
			break;
		default:
			type = ValueMeta.TYPE_STRING;
			length = rm.getPrecision(index);
			if (length <= 0 || length > 1048576) {
				length = -1;
			}
		}
		ValueMeta valueMeta = new ValueMeta(name, type);
		if (!ignoreLength) {
			valueMeta.setLength(length);
			valueMeta.setPrecision(precision);
		} else if (type == ValueMeta.TYPE_DATE) {
			valueMeta.setPrecision(precision);
		}
		return valueMeta;
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// closing quietly
			}
		}
	}

	public static void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				// closing quietly
			}
		}
	}
}
