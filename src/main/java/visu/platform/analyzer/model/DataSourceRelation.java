/*
 * Plain serializable holder linking a master data source to one slave data source by id, with a
 * master-to-slave column name map and a list of master/slave column pairs; it has no logic.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@SerializableClass
public class DataSourceRelation implements Serializable {
	private String slaveDsId;// slave datasource id
	private Map<String, String> columnMapping;// 对应主从字段名称
	/**
	 * Each entry pairs a master column name with a slave column name.
	 */
	private List<LogicColumnRelation> columnRelations;

	public String getSlaveDsId() {
		return slaveDsId;
	}

	public void setSlaveDsId(String slaveDsId) {
		this.slaveDsId = slaveDsId;
	}

	public List<LogicColumnRelation> getColumnRelations() {
		return columnRelations;
	}

	public void setColumnRelations(List<LogicColumnRelation> columnRelations) {
		this.columnRelations = columnRelations;
	}

	public Map<String, String> getColumnMapping() {
		return columnMapping;
	}

	public void setColumnMapping(Map<String, String> columnMapping) {
		this.columnMapping = columnMapping;
	}

}
