package visu.platform.analyzer.page.response;

import java.io.Serializable;

import visu.platform.analyzer.engineer.base.Cell;

/**
 * A snapshot of one engine cell for the client: its value, formatted value and null/error state.
 */
public class VSCell implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;

	private String formattedValue;

	private boolean isNull;

	private boolean isError;

	/**
	 * Reads the engine cell once; later changes to the cell are not seen here.
	 */
	public VSCell(Cell cell) {
		this.value = cell.getValue();
		this.formattedValue = cell.getFormattedValue();
		this.isNull = cell.isNull();
		this.isError = cell.isError();
	}

	public Object getValue() {
		return value;
	}

	public String getFormattedValue() {
		return formattedValue;
	}

	public boolean isNull() {
		return isNull;
	}

	public boolean isError() {
		return isError;
	}

	/** The value as a double, or null when it is not a number. */
	public Double getDoubleValue() {
		// An Integer 5 gives 5.0; a numeric String such as "5" gives null.
		return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : null;
	}
}
