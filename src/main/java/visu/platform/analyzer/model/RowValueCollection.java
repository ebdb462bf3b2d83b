/*
 * Pairs the columns with the rows pushed to a data source; both lists start empty, while the
 * setters keep whatever they get, null included.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows pushed to a data source: the columns and the rows in their order.
 */
@SerializableClass
public class RowValueCollection implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<MetaColumn> columns = new ArrayList<MetaColumn>();
	/**
	 * Rows kept in the order they were added or set.
	 */
	private List<RowValue> values = new ArrayList<RowValue>();

	public List<MetaColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<MetaColumn> columns) {
		this.columns = columns;
	}

	public List<RowValue> getValues() {
		return values;
	}

	public void setValues(List<RowValue> values) {
		this.values = values;
	}
}
