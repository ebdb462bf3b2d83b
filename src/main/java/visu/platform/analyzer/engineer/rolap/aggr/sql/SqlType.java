/*
 * Maps a model data type to how its result column is read: integer, double, date-time, or a plain
 * object for null and any other type.
 */
package visu.platform.analyzer.engineer.rolap.aggr.sql;

import visu.platform.analyzer.model.DataTypeEnum;

/**
 * How a result column is read back from SQL.
 */
public enum SqlType {
	INT, DOUBLE, TIME, OBJECT;

	public static SqlType getSqlType(DataTypeEnum dataType) {
		if (dataType == null) {
			return OBJECT;
		}
		switch (dataType) {
		case Integer:
			return INT;
		case Number:
		case Double:
			return DOUBLE;
		case Date:
		case DateTime:
			return TIME;
		default:
			return OBJECT;
		}
	}
}
