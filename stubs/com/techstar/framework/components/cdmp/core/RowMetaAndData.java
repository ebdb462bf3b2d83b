/* Stand-in for the framework's RowMetaAndData: a row together with its column metadata. */
package com.techstar.framework.components.cdmp.core;

import java.io.Serializable;

public class RowMetaAndData implements Serializable {
	private static final long serialVersionUID = 1L;

	private RowMeta rowMeta;
	private Row rowData;

	public RowMetaAndData() {
	}

	public RowMetaAndData(RowMeta rowMeta, Row rowData) {
		this.rowMeta = rowMeta;
		this.rowData = rowData;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public void setRowMeta(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public Row getRowData() {
		return rowData;
	}

	public void setRowData(Row rowData) {
		this.rowData = rowData;
	}
}
