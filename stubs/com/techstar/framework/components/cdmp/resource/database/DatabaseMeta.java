/* Stand-in for the framework's DatabaseMeta: the settings of one database connection, held by the vendor
 * meta chosen from the type name (MySQL/MariaDB, PostgreSQL, Oracle; case-insensitive). */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.repository.entity.DSProperties;
import com.techstar.framework.components.cdmp.repository.entity.DiDatabaseMeta;

import java.io.Serializable;

public class DatabaseMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Access type names, indexed by DatabaseMetaInterface.getAccessType(). */
	public static final String[] dbAccessTypeCode = { "Native", "ODBC", "OCI", "Plugin", "JNDI" };

	private final BaseDatabaseMeta databaseMetaInterface;

	public DatabaseMeta(String name, String dbType, String accessType, String host, String dbName, String port,
			String user, String password) {
		databaseMetaInterface = vendorMeta(dbType);
		databaseMetaInterface.setName(name);
		databaseMetaInterface.setAccessType(accessTypeIndex(accessType));
		databaseMetaInterface.setHostname(host);
		databaseMetaInterface.setDatabaseName(dbName);
		databaseMetaInterface.setDatabasePortNumberString(port);
		databaseMetaInterface.setUsername(user);
		databaseMetaInterface.setPassword(password);
	}

	/** From the stored entity; pool sizes come from its inital_pool_size and maximum_pool_size properties. */
	public DatabaseMeta(DiDatabaseMeta meta) {
		this(meta.getName(), meta.getDatabaseType(), meta.getDatabaseConnType(), meta.getHostName(),
				meta.getDatabaseName(), meta.getPort() > 0 ? String.valueOf(meta.getPort()) : "", meta.getUserName(),
				meta.getPassword());
		databaseMetaInterface.setUsingConnectionPool(meta.isUsingPool());
		if (meta.getProperties() != null) {
			for (DSProperties property : meta.getProperties()) {
				if ("inital_pool_size".equals(property.getCode())) {
					databaseMetaInterface.setInitialPoolSize(Integer.parseInt(property.getValue().trim()));
				} else if ("maximum_pool_size".equals(property.getCode())) {
					databaseMetaInterface.setMaximumPoolSize(Integer.parseInt(property.getValue().trim()));
				}
			}
		}
	}

	private static BaseDatabaseMeta vendorMeta(String dbType) {
		String type = dbType == null ? "" : dbType.trim().toUpperCase();
		if (type.startsWith("MYSQL") || type.startsWith("MARIADB")) {
			return new MySQLDataBaseMeta();
		}
		if (type.startsWith("POSTGRES")) {
			return new PostgreSQLDatabaseMeta();
		}
		if (type.startsWith("ORACLE")) {
			return new OracleDatabaseMeta();
		}
		throw new IllegalArgumentException("Unsupported database type: " + dbType);
	}

	private static int accessTypeIndex(String accessType) {
		for (int i = 0; i < dbAccessTypeCode.length; i++) {
			if (dbAccessTypeCode[i].equalsIgnoreCase(accessType)) {
				return i;
			}
		}
		return 0;
	}

	public DatabaseMetaInterface getDatabaseMetaInterface() {
		return databaseMetaInterface;
	}

	/** 2 Oracle, 3 MySQL family, 4 PostgreSQL. */
	public int getDatabaseType() {
		if (databaseMetaInterface instanceof OracleDatabaseMeta) {
			return 2;
		}
		return databaseMetaInterface instanceof MySQLDataBaseMeta ? 3 : 4;
	}

	public String getDriverClass() {
		return databaseMetaInterface.getDriverClass();
	}

	/** The JDBC URL; only native (JDBC) access is supported. */
	public String getURL() throws DatabaseException {
		if (databaseMetaInterface.getAccessType() != 0) {
			throw new DatabaseException("Unsupported access type " + dbAccessTypeCode[databaseMetaInterface.getAccessType()]
					+ " for database " + databaseMetaInterface.getName());
		}
		if (databaseMetaInterface.getHostname() == null || databaseMetaInterface.getHostname().trim().isEmpty()) {
			throw new DatabaseException("No host set for database " + databaseMetaInterface.getName());
		}
		String port = databaseMetaInterface.getDatabasePortNumberString();
		return databaseMetaInterface.getURL(databaseMetaInterface.getHostname().trim(), port == null ? "" : port.trim(),
				databaseMetaInterface.getDatabaseName());
	}

	public String getUsername() {
		return databaseMetaInterface.getUsername();
	}

	public String getPassword() {
		return databaseMetaInterface.getPassword();
	}

	/** PostgreSQL keeps binary data in bytea, which is read as bytes, not as a Blob. */
	public boolean supportsGetBlob() {
		return !(databaseMetaInterface instanceof PostgreSQLDatabaseMeta);
	}

	/** Date-time columns can be read as timestamps, keeping the time of day. */
	public boolean supportsTimeStampToDateConversion() {
		return true;
	}
}
