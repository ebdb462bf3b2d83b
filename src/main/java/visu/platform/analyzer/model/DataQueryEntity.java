package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One table of a connection's relation: the query it belongs to (name), the table and the
 * columns read from it. The entity with ordinal 0 is the primary one.
 */
@SerializableClass
public class DataQueryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String table;
	private String displayName;
	/**
	 * New entities default to 0, the primary ordinal, so every other entity needs its ordinal set.
	 */
	private int ordinal;
	private List<MetaColumn> columns = new ArrayList<MetaColumn>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/** The table name as used in SQL; the same as the table. */
	public String getTableName() {
		return table;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public List<MetaColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<MetaColumn> columns) {
		this.columns = columns;
	}

	/**
	 * A new index on each call, so compare results with equals, which compares name and table.
	 */
	public DataQueryEntityIndex getDataQueryEntityIndex() {
		return new DataQueryEntityIndex(name, table);
	}
}
