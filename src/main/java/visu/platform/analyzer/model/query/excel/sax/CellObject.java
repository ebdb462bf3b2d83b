/*
 * Carries one cell produced while a sheet is streamed: the reader sets each field, then passes the
 * cells of a row as a list to the row reader.
 */
package visu.platform.analyzer.model.query.excel.sax;

/**
 * One cell of a streamed row: its value, type, date format, row (1-based) and column (0-based).
 */
public class CellObject {
	private Object value;
	private CellType cellType;
	private String formatString;
	private int rowNum;
	/**
	 * 0-based column, also the cell's index in its row's list; e.g. column C gives 2.
	 */
	private int colNumn;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public CellType getCellType() {
		return cellType;
	}

	public void setCellType(CellType cellType) {
		this.cellType = cellType;
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getColNumn() {
		return colNumn;
	}

	public void setColNumn(int colNumn) {
		this.colNumn = colNumn;
	}
}
