package visu.platform.base.entity;

import java.io.Serializable;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * A database connection resource, in the terms of the framework's DatabaseMeta(name, type, access,
 * host, db, port, user, password).
 */
@SerializableClass
public class DatabaseMetaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The connection name. */
	private String name;

	/** The vendor type name, e.g. "MySQL", "PostgreSQL", "Oracle". */
	private String dbType;

	/** The access type, e.g. "Native". */
	private String connectType;

	/**
	 * Host, database, port, user and password are held as given. No check or default is applied
	 * here.
	 */
	private String hostName;

	private String dbName;

	/**
	 * Kept as text; nothing here parses or range-checks it.
	 */
	private String port;

	private String userName;

	/**
	 * Stored and returned exactly as set; this class does not transform it.
	 */
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
