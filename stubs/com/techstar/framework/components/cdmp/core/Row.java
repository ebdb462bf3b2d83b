/* Stand-in for the framework's Row: the values of one record, in RowMeta order. */
package com.techstar.framework.components.cdmp.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Row implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Value> valueList = new ArrayList<Value>();

	public void addValue(Value value) {
		valueList.add(value);
	}

	public Value get(int index) {
		return valueList.get(index);
	}

	/** The plain value at index; null for a null cell. */
	public Object getActualValueObject(int index) {
		Value value = valueList.get(index);
		return value == null ? null : value.getValue();
	}

	public List<Value> getValueList() {
		return valueList;
	}

	public void setValueList(List<Value> valueList) {
		this.valueList = valueList;
	}

	public int size() {
		return valueList.size();
	}
}
