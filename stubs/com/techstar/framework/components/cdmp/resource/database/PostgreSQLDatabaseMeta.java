/* Stand-in for the framework's PostgreSQLDatabaseMeta: PostgreSQL, reached with the PostgreSQL JDBC driver. */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.ValueMeta;

public class PostgreSQLDatabaseMeta extends BaseDatabaseMeta {
	private static final long serialVersionUID = 1L;

	private static final String[] RESERVED = reservedWords("ANALYSE", "ANALYZE", "ARRAY", "ASYMMETRIC", "BOTH", "CAST",
			"COLLATE", "DEFERRABLE", "DO", "FETCH", "INITIALLY", "LATERAL", "LEADING", "LIMIT", "LOCALTIME",
			"LOCALTIMESTAMP", "OFFSET", "ONLY", "PLACING", "RETURNING", "SESSION_USER", "SOME", "SYMMETRIC", "TRAILING",
			"VARIADIC", "WINDOW");

	public String getDatabaseTypeDesc() {
		return "POSTGRESQL";
	}

	public String getDriverClass() {
		return "org.postgresql.Driver";
	}

	public String getURL(String host, String port, String databaseName) {
		return "jdbc:postgresql://" + host + (port == null || port.isEmpty() ? "" : ":" + port) + "/"
				+ (databaseName == null ? "" : databaseName);
	}

	public boolean supportAnalyzeFunction() {
		return true;
	}

	public String[] getReservedWords() {
		return RESERVED.clone();
	}

	public String getFieldDefinition(ValueMeta v) {
		switch (v.getType()) {
		case ValueMeta.TYPE_NUMBER:
			return "DOUBLE PRECISION";
		case ValueMeta.TYPE_BIGNUMBER:
			return "NUMERIC" + decimalSize(v, 1000, 1000);
		case ValueMeta.TYPE_INTEGER:
			return "BIGINT";
		case ValueMeta.TYPE_DATE:
			return v.getPrecision() == 1 ? "DATE" : "TIMESTAMP";
		case ValueMeta.TYPE_TIMESTAMP:
			return "TIMESTAMP";
		case ValueMeta.TYPE_BOOLEAN:
			return "BOOLEAN";
		case ValueMeta.TYPE_BINARY:
			return "BYTEA";
		default:
			int length = stringLength(v);
			return length > 0 && length <= 10485760 ? "VARCHAR(" + length + ")" : "TEXT";
		}
	}
}
