/* Stand-in for the framework's ExcelInputAxis: one header axis of a cross-tab sheet. The X axis is a row of
 * labels over columns start..end, the Y axis a column of labels beside rows start..end. */
package com.techstar.framework.components.cdmp.transformation.trans.excelinput;

import java.io.Serializable;

public class ExcelInputAxis implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Output column that receives this axis's labels. */
	private String name;
	/** ValueMeta type code of the labels. */
	private int type = 2;
	/** 0-based row (X axis) or column (Y axis) holding the labels. */
	private int index;
	/** 0-based first and last column (X axis) or row (Y axis); end < 0 means up to the last one used. */
	private int start;
	private int end = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
