package visu.platform.analyzer.engineer.rolap.table;

import visu.platform.analyzer.model.DataTypeEnum;

/**
 * A column of a flattened big table; it remembers the table and column it was copied from.
 */
public class BigColumn extends PhyColumn {
	private static final long serialVersionUID = 1L;
	/**
	 * Source table and column of the copy; the constructor does not set them, so both are null
	 * until the setters run.
	 */
	private String tableName;
	private String columnName;

	public BigColumn(PhyTable table, String name, String alias, DataTypeEnum dataType) {
		super(table, name, alias, dataType);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
