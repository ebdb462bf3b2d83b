/*
 * Plain bean that links one field of a source data source to one field of a target data source.
 * Each side is held as a data source id plus a field name. All four values start null and change
 * only through the setters. Nothing here checks that the ids or fields exist, or that the two
 * sides differ.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * Maps a field of the source data source to the matching field of the target data source.
 */
@SerializableClass
public class VSDataRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sourceDataSourceId;

	private String sourceField;

	private String targetDataSourceId;

	private String targetField;

	public String getSourceDataSourceId() {
		return sourceDataSourceId;
	}

	public void setSourceDataSourceId(String sourceDataSourceId) {
		this.sourceDataSourceId = sourceDataSourceId;
	}

	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getTargetDataSourceId() {
		return targetDataSourceId;
	}

	public void setTargetDataSourceId(String targetDataSourceId) {
		this.targetDataSourceId = targetDataSourceId;
	}

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}
}

