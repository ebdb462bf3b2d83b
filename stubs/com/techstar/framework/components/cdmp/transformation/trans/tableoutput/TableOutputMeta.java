/* Stand-in for the framework's TableOutputMeta: where TableOutput writes. Column types are the project's
 * column type codes (DataTypeEnum.toVSColumnType: 1 number, 2 string, 3 date, 4 boolean, 5 integer,
 * 11 double). */
package com.techstar.framework.components.cdmp.transformation.trans.tableoutput;

import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;

public class TableOutputMeta {

	private DatabaseMeta dbmeta;
	private String tableName;
	/** Table columns, filled from the input field at the same position. */
	private String[] fieldsInTable;
	private int[] fieldsInTableType;
	/** Fields of the incoming rows, looked up by name (ignoring case). */
	private String[] inputStreamFields;
	private int[] inputStreamFieldsType;

	public DatabaseMeta getDbmeta() {
		return dbmeta;
	}

	public void setDbmeta(DatabaseMeta dbmeta) {
		this.dbmeta = dbmeta;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String[] getFieldsInTable() {
		return fieldsInTable;
	}

	public void setFieldsInTable(String[] fieldsInTable) {
		this.fieldsInTable = fieldsInTable;
	}

	public int[] getFieldsInTableType() {
		return fieldsInTableType;
	}

	public void setFieldsInTableType(int[] fieldsInTableType) {
		this.fieldsInTableType = fieldsInTableType;
	}

	public String[] getInputStreamFields() {
		return inputStreamFields;
	}

	public void setInputStreamFields(String[] inputStreamFields) {
		this.inputStreamFields = inputStreamFields;
	}

	public int[] getInputStreamFieldsType() {
		return inputStreamFieldsType;
	}

	public void setInputStreamFieldsType(int[] inputStreamFieldsType) {
		this.inputStreamFieldsType = inputStreamFieldsType;
	}
}
