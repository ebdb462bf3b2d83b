/*
 * Bean that describes one dataset column by its name, type name, precision and position.
 */
package visu.platform.core;

import java.io.Serializable;

/** One column of a VSDataset. */
public class VSColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * A type name held as a String, not a numeric column-type code.
	 */
	private String columnType;

	private int precision;

	/**
	 * Position of the column; like precision, it is 0 until set.
	 */
	private int columnNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getColumnNum() {
		return columnNum;
	}

	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}
}
