package visu.platform.analyzer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Update state of a data source fed by an external system, which sets the flag when it has new
 * data; ExternalDSTask re-syncs the source while the flag is set.
 */
@Entity
@Table(name = "BI_DATA_SOURCE_STATUS")
public class DataSourceStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * False by default, so a new status means no pending external data.
	 */
	private boolean externalDataUpdateStatus;

	private DataSource dataSource;

	/**
	 * Left null on new rows; the uuid generator fills it on save.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isExternalDataUpdateStatus() {
		return externalDataUpdateStatus;
	}

	public void setExternalDataUpdateStatus(boolean externalDataUpdateStatus) {
		this.externalDataUpdateStatus = externalDataUpdateStatus;
	}

	/**
	 * The inverse side: DataSource holds the link column, so setting dataSource here alone is not
	 * stored.
	 */
	@OneToOne(mappedBy = "dataSourceStatus")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
