/* Stand-in for the framework's TwoDimension: reads a cross-tab sheet with POI into one row per cell:
 * (Y label, X label, value[, file name]). */
package com.techstar.framework.components.cdmp.transformation.trans.excelinput.twodimension;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.Constants;
import com.techstar.framework.components.cdmp.support.DataTypeUtil;
import com.techstar.framework.components.cdmp.support.ExcelUtils;
import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputAxis;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class TwoDimension {

	/** Name of the output column holding the cell values (numbers). */
	public static final String VALUE_FIELD = "VALUE";

	private final boolean stopOnEmpty;
	private boolean outputFilename;
	private String fileName;

	/** stopOnEmpty: stop at the first row without a Y label; otherwise such rows are skipped. */
	public TwoDimension(boolean stopOnEmpty) {
		this.stopOnEmpty = stopOnEmpty;
	}

	public void setOutputFilename(boolean outputFilename) {
		this.outputFilename = outputFilename;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Rows for every cell in the axes' ranges; an unknown sheet gives none. Blank cells give null values. */
	public List<RowMetaAndData> processInputStream(ExcelInputAxis axisX, ExcelInputAxis axisY, Workbook workbook, String sheetName) {
		List<RowMetaAndData> rows = new ArrayList<RowMetaAndData>();
		Sheet sheet = workbook.getSheet(sheetName);
		if (sheet == null) {
			return rows;
		}
		ValueMeta yMeta = new ValueMeta(axisY.getName(), axisY.getType());
		ValueMeta xMeta = new ValueMeta(axisX.getName(), axisX.getType());
		ValueMeta valueMeta = new ValueMeta(VALUE_FIELD, ValueMeta.TYPE_NUMBER);
		RowMeta rowMeta = new RowMeta();
		rowMeta.addValueMeta(yMeta);
		rowMeta.addValueMeta(xMeta);
		rowMeta.addValueMeta(valueMeta);
		if (outputFilename) {
			rowMeta.addValueMeta(new ValueMeta(Constants.TRANSFORM_FILE_NAME, ValueMeta.TYPE_STRING));
		}
		org.apache.poi.ss.usermodel.Row header = sheet.getRow(axisX.getIndex());
		if (header == null) {
			return rows;
		}
		int lastColumn = axisX.getEnd() >= 0 ? axisX.getEnd() : header.getLastCellNum() - 1;
		int lastRow = axisY.getEnd() >= 0 ? axisY.getEnd() : sheet.getLastRowNum();
		try {
			for (int r = axisY.getStart(); r <= lastRow; r++) {
				org.apache.poi.ss.usermodel.Row line = sheet.getRow(r);
				Object yLabel = ExcelUtils.isLineEmpty(line) ? null : convert(yMeta, cellValue(line.getCell(axisY.getIndex())));
				if (yLabel == null) {
					if (stopOnEmpty) {
						break;
					}
					continue;
				}
				for (int c = axisX.getStart(); c <= lastColumn; c++) {
					Row row = new Row();
					row.addValue(new Value(yLabel));
					row.addValue(new Value(convert(xMeta, cellValue(header.getCell(c)))));
					row.addValue(new Value(convert(valueMeta, cellValue(line.getCell(c)))));
					if (outputFilename) {
						row.addValue(new Value(fileName));
					}
					rows.add(new RowMetaAndData(rowMeta, row));
				}
			}
		} catch (CDMPException e) {
			throw new IllegalStateException("Cannot read sheet " + sheetName + ": " + e.getMessage(), e);
		}
		return rows;
	}

	private static Object convert(ValueMeta target, Object value) throws CDMPException {
		return value == null ? null : target.convertData(new ValueMeta(null, DataTypeUtil.getDataType(value)), value);
	}

	/** The cell's value as Date, Double, String or Boolean (a formula's cached result); null when blank. */
	private static Object cellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		int type = cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case Cell.CELL_TYPE_NUMERIC:
			return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
		case Cell.CELL_TYPE_STRING:
			String text = cell.getStringCellValue().trim();
			return text.isEmpty() ? null : text;
		case Cell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue();
		default:
			return null;
		}
	}
}
