/* Stand-in for the framework's OracleDatabaseMeta: Oracle over the thin driver (oracle.jdbc.OracleDriver,
 * which must be on the class path to connect). */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.ValueMeta;

public class OracleDatabaseMeta extends BaseDatabaseMeta {
	private static final long serialVersionUID = 1L;

	private static final String[] RESERVED = reservedWords("ACCESS", "AUDIT", "CLUSTER", "COMMENT", "COMPRESS",
			"CONNECT", "DATE", "DECIMAL", "EXCLUSIVE", "FILE", "FLOAT", "IDENTIFIED", "IMMEDIATE", "INCREMENT", "INDEX",
			"INITIAL", "INTEGER", "LEVEL", "LOCK", "LONG", "MINUS", "MODE", "MODIFY", "NOWAIT", "NUMBER", "OF", "OFFLINE",
			"ONLINE", "PRIOR", "RAW", "RENAME", "RESOURCE", "ROW", "ROWID", "ROWNUM", "ROWS", "SESSION", "SHARE", "SIZE",
			"START", "SYNONYM", "SYSDATE", "UID", "VALIDATE", "VARCHAR", "VARCHAR2", "VIEW");

	public String getDatabaseTypeDesc() {
		return "ORACLE";
	}

	public String getDriverClass() {
		return "oracle.jdbc.OracleDriver";
	}

	public String getURL(String host, String port, String databaseName) {
		return "jdbc:oracle:thin:@" + host + ":" + port + ":" + databaseName;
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
			return "FLOAT";
		case ValueMeta.TYPE_BIGNUMBER:
			return "NUMBER" + decimalSize(v, 38, 38);
		case ValueMeta.TYPE_INTEGER:
			return "NUMBER(19)";
		case ValueMeta.TYPE_DATE:
			return "DATE";
		case ValueMeta.TYPE_TIMESTAMP:
			return "TIMESTAMP";
		case ValueMeta.TYPE_BOOLEAN:
			return "CHAR(1)";
		case ValueMeta.TYPE_BINARY:
			return "BLOB";
		default:
			int length = stringLength(v);
			return length > 0 && length <= 4000 ? "VARCHAR2(" + length + " CHAR)" : "CLOB";
		}
	}
}
