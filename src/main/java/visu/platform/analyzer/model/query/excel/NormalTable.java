package visu.platform.analyzer.model.query.excel;

import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputField;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain sheet: the header row (0-based; data starts on the row after it) and the columns read.
 */
@SerializableClass
public class NormalTable implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the 0-based header row, so 0 means the header is on the first row and data starts on
	 * the second.
	 */
	private int startRow;
	private List<ExcelInputField> excelInputField = new ArrayList<ExcelInputField>();

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public List<ExcelInputField> getExcelInputField() {
		return excelInputField;
	}

	/**
	 * Stored as given: unlike the initial empty list, null is kept.
	 */
	public void setExcelInputField(List<ExcelInputField> excelInputField) {
		this.excelInputField = excelInputField;
	}
}
