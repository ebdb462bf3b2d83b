/*
 * JPA entity for BI_MUTIL_DATA_SOURCE whose column map and relation list are @Transient and
 * persist only as the two byte arrays. initDictionary decodes those bytes with Hessian after
 * loading, so until it runs the getters return whatever was last set, often null. No method here
 * encodes the map or list back into bytes, so a change is stored only when the matching byte field
 * is set as well.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.instance.IDictionaryManager;
import com.techstar.framework.hessian.utils.HessianOperUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A master data source joined with slave sources; its id starts with
 * {@link DataSource#MUTIL_DATA_SOURCE_SUFFIX}. The mapping and the relations are stored as Hessian
 * bytes, decoded by initDictionary.
 */
@Entity
@Table(name = "BI_MUTIL_DATA_SOURCE")
public class MutilDataSource implements Serializable, IDictionaryManager {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key with no generator; the caller must assign it.
	 */
	private String id;

	private String masterDsId;

	/** master column name -> warehouse column name */
	private Map<String, String> columnMapping;

	private List<DataSourceRelation> dataSourceRelations;

	/**
	 * Stored form of columnMapping; read only by initDictionary.
	 */
	private byte[] columnMappingByte;

	private byte[] relationsByte;

	@Id
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMasterDsId() {
		return masterDsId;
	}

	public void setMasterDsId(String masterDsId) {
		this.masterDsId = masterDsId;
	}

	@Transient
	public Map<String, String> getColumnMapping() {
		return columnMapping;
	}

	public void setColumnMapping(Map<String, String> columnMapping) {
		this.columnMapping = columnMapping;
	}

	@Transient
	public List<DataSourceRelation> getDataSourceRelations() {
		return dataSourceRelations;
	}

	public void setDataSourceRelations(List<DataSourceRelation> dataSourceRelations) {
		this.dataSourceRelations = dataSourceRelations;
	}

	public byte[] getColumnMappingByte() {
		return columnMappingByte;
	}

	public void setColumnMappingByte(byte[] columnMappingByte) {
		this.columnMappingByte = columnMappingByte;
	}

	public byte[] getRelationsByte() {
		return relationsByte;
	}

	public void setRelationsByte(byte[] relationsByte) {
		this.relationsByte = relationsByte;
	}

	/**
	 * The casts check only Map and List after erasure, so bytes holding other element types fail
	 * later, when entries are read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initDictionary() {
		// Null bytes leave the current field untouched, so a mapping set in memory survives when
		// nothing was stored.
		if (columnMappingByte != null) {
			columnMapping = (Map<String, String>) HessianOperUtils.getObject(columnMappingByte);
		}
		if (relationsByte != null) {
			dataSourceRelations = (List<DataSourceRelation>) HessianOperUtils.getObject(relationsByte);
		}
	}
}
