/* Stand-in for the framework's DatabaseMetaInterface: connection settings plus what differs per database
 * vendor (driver, URL, column types, reserved words). */
package com.techstar.framework.components.cdmp.resource.database;

import com.techstar.framework.components.cdmp.core.ValueMeta;

public interface DatabaseMetaInterface {

	String getName();

	/** Upper-case vendor code, e.g. "MYSQL". */
	String getDatabaseTypeDesc();

	/** Index into DatabaseMeta.dbAccessTypeCode. */
	int getAccessType();

	String getHostname();

	String getDatabaseName();

	String getDatabasePortNumberString();

	String getUsername();

	String getPassword();

	boolean isUsingConnectionPool();

	int getInitialPoolSize();

	int getMaximumPoolSize();

	/** Whether the database has analytic (window) functions. */
	boolean supportAnalyzeFunction();

	/** Upper-case words that can't be used as plain column names. */
	String[] getReservedWords();

	String getDriverClass();

	/** JDBC URL for the host, port (may be empty for the driver's default) and database. */
	String getURL(String host, String port, String databaseName);

	/** Column type in DDL for a typed column, from its type, length and precision. */
	String getFieldDefinition(ValueMeta valueMeta);
}
