/* Part of the stand-ins for the framework's vendor database metas (MySQL, PostgreSQL, Oracle): the connection
 * settings they share. */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.ValueMeta;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public abstract class BaseDatabaseMeta implements DatabaseMetaInterface, Serializable {
	private static final long serialVersionUID = 1L;

	/** Reserved in standard SQL and in all the supported databases. */
	static final String[] SQL_RESERVED_WORDS = { "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE",
			"CHECK", "COLUMN", "CONSTRAINT", "CREATE", "CROSS", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
			"CURRENT_USER", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "END", "EXISTS", "FOR", "FOREIGN",
			"FROM", "GRANT", "GROUP", "HAVING", "IN", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE",
			"NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "PRIMARY", "REFERENCES", "RIGHT", "SELECT", "SET", "TABLE", "THEN",
			"TO", "UNION", "UNIQUE", "UPDATE", "USER", "USING", "VALUES", "WHEN", "WHERE", "WITH" };

	private String name;
	private int accessType;
	private String hostname;
	private String databaseName;
	private String databasePortNumberString;
	private String username;
	private String password;
	private boolean usingConnectionPool;
	private int initialPoolSize = 5;
	private int maximumPoolSize = 10;

	static String[] reservedWords(String... vendorWords) {
		return ArrayUtils.addAll(SQL_RESERVED_WORDS.clone(), vendorWords);
	}

	/** Character length of a string column: its length, else its precision, else -1 (unknown). */
	static int stringLength(ValueMeta v) {
		return v.getLength() > 0 ? v.getLength() : v.getPrecision() > 0 ? v.getPrecision() : -1;
	}

	/** "(length, scale)" for a decimal column within the database's maximum, or "" when no length is known. */
	static String decimalSize(ValueMeta v, int maxLength, int maxScale) {
		if (v.getLength() <= 0) {
			return "";
		}
		int length = Math.min(v.getLength(), maxLength);
		int scale = Math.min(Math.max(v.getPrecision(), 0), Math.min(maxScale, length));
		return "(" + length + "," + scale + ")";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getDatabasePortNumberString() {
		return databasePortNumberString;
	}

	public void setDatabasePortNumberString(String databasePortNumberString) {
		this.databasePortNumberString = databasePortNumberString;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isUsingConnectionPool() {
		return usingConnectionPool;
	}

	public void setUsingConnectionPool(boolean usingConnectionPool) {
		this.usingConnectionPool = usingConnectionPool;
	}

	public int getInitialPoolSize() {
		return initialPoolSize;
	}

	public void setInitialPoolSize(int initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}
}
