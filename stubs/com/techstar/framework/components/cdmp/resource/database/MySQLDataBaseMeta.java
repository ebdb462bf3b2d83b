/* Stand-in for the framework's MySQLDataBaseMeta: MySQL-family databases, reached with the MariaDB JDBC driver. */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.ValueMeta;

public class MySQLDataBaseMeta extends BaseDatabaseMeta {
	private static final long serialVersionUID = 1L;

	private static final String[] RESERVED = reservedWords("CHANGE", "DATABASE", "DATABASES", "DIV", "DUAL", "EXPLAIN",
			"FORCE", "INDEX", "KEY", "KEYS", "KILL", "LIMIT", "LOAD", "LOCK", "MOD", "OPTION", "RANGE", "READ", "REGEXP",
			"RENAME", "REPLACE", "SCHEMA", "SHOW", "STATUS", "TRIGGER", "XOR");

	public String getDatabaseTypeDesc() {
		return "MYSQL";
	}

	public String getDriverClass() {
		return "org.mariadb.jdbc.Driver";
	}

	public String getURL(String host, String port, String databaseName) {
		return "jdbc:mariadb://" + host + (port == null || port.isEmpty() ? "" : ":" + port) + "/"
				+ (databaseName == null ? "" : databaseName);
	}

	public boolean supportAnalyzeFunction() {
		return false;
	}

	public String[] getReservedWords() {
		return RESERVED.clone();
	}

	public String getFieldDefinition(ValueMeta v) {
		switch (v.getType()) {
		case ValueMeta.TYPE_NUMBER:
			return "DOUBLE";
		case ValueMeta.TYPE_BIGNUMBER:
			return "DECIMAL" + (v.getLength() > 0 ? decimalSize(v, 65, 30) : "(38,10)");
		case ValueMeta.TYPE_INTEGER:
			return "BIGINT";
		case ValueMeta.TYPE_DATE:
			return v.getPrecision() == 1 ? "DATE" : "DATETIME";
		case ValueMeta.TYPE_TIMESTAMP:
			return "DATETIME";
		case ValueMeta.TYPE_BOOLEAN:
			return "BOOLEAN";
		case ValueMeta.TYPE_BINARY:
			return "LONGBLOB";
		default:
			int length = stringLength(v);
			return length > 0 && length <= 255 ? "VARCHAR(" + length + ")" : "LONGTEXT";
		}
	}
}
