/*
 * Holds one data row: values kept in column order, appended with addData or addDatas and read back
 * by position, plus the row number.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import visu.platform.core.VSRow;

/**
 * One data row: its values in column order and its row number.
 */
@SerializableClass
public class RowValue extends VSRow implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Object> values = new ArrayList<Object>();
	private int rowNum;

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		// A null list becomes an empty one, so the add methods never work on null.
		this.values = values == null ? new ArrayList<Object>() : values;
	}

	public Object getValueAt(int index) {
		// Index is 0-based; outside 0..size-1 the list throws IndexOutOfBoundsException.
		return values.get(index);
	}

	public void addData(Object value) {
		values.add(value);
	}

	public void addDatas(Object[] datas) {
		values.addAll(Arrays.asList(datas));
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}
}
