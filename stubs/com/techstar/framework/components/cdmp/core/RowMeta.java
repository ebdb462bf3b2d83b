/* Stand-in for the framework's RowMeta: the typed columns of a row. */
package com.techstar.framework.components.cdmp.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RowMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ValueMeta> valueMetaList = new ArrayList<ValueMeta>();

	public void addValueMeta(ValueMeta valueMeta) {
		valueMetaList.add(valueMeta);
	}

	public ValueMeta getValueMeta(int index) {
		return valueMetaList.get(index);
	}

	public List<ValueMeta> getValueMetaList() {
		return valueMetaList;
	}

	public void setValueMetaList(List<ValueMeta> valueMetaList) {
		this.valueMetaList = valueMetaList;
	}

	public int size() {
		return valueMetaList.size();
	}
}
