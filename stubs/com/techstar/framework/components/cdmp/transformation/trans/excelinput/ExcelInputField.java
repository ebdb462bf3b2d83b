/* Stand-in for the framework's ExcelInputField: one column to read from a plain Excel sheet. */
package com.techstar.framework.components.cdmp.transformation.trans.excelinput;

import com.techstar.framework.components.cdmp.core.FormatMeta;

import java.io.Serializable;

public class ExcelInputField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/** Display name (alias) of the column. */
	private String reName;
	/** ValueMeta type code. */
	private int type;
	private int length = -1;
	/** 0-based sheet column. */
	private int columnIndex;
	private FormatMeta formatMeta;
	private boolean output = true;
	/** Read formula cells as their "=..." text instead of their value. */
	private boolean readFormula;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReName() {
		return reName;
	}

	public void setReName(String reName) {
		this.reName = reName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public FormatMeta getFormatMeta() {
		return formatMeta;
	}

	public void setFormatMeta(FormatMeta formatMeta) {
		this.formatMeta = formatMeta;
	}

	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}

	public boolean isReadFormula() {
		return readFormula;
	}

	public void setReadFormula(boolean readFormula) {
		this.readFormula = readFormula;
	}
}
