/* Stand-in for the framework's DiDatabaseMeta: a stored database connection (entity DiDatabaseMeta, table
 * DI_DATABASE_META, its properties in DI_DATABASE_PROPERTIES). */
package com.techstar.framework.components.cdmp.repository.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "DI_DATABASE_META")
public class DiDatabaseMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "DATABASEID", length = 64)
	private String databaseId;
	private String name;
	/** Vendor, e.g. "oracle" or "MYSQL". */
	private String databaseType;
	/** Access type name, e.g. "Native". */
	private String databaseConnType;
	private String hostName;
	private String databaseName;
	private int port;
	private String userName;
	private String password;
	private boolean usingPool;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "DI_DATABASE_PROPERTIES", joinColumns = @JoinColumn(name = "DATABASEID"))
	private List<DSProperties> properties = new ArrayList<DSProperties>();

	public String getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public String getDatabaseConnType() {
		return databaseConnType;
	}

	public void setDatabaseConnType(String databaseConnType) {
		this.databaseConnType = databaseConnType;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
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

	public boolean isUsingPool() {
		return usingPool;
	}

	public void setUsingPool(boolean usingPool) {
		this.usingPool = usingPool;
	}

	public List<DSProperties> getProperties() {
		return properties;
	}

	public void setProperties(List<DSProperties> properties) {
		this.properties = properties;
	}
}
