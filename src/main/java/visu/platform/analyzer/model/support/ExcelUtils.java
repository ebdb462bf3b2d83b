/*
 * Reads the layout of a workbook rather than its data: for each sheet it builds a plain ExcelSheet
 * whose fields come from the first row's non-blank cells and whose types are guessed from the
 * second row. Byte and file inputs are turned into streams for one private method that opens them
 * with POI's WorkbookFactory, which takes both .xls and .xlsx. isEmptyLine checks a streamed row
 * of CellObjects.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.analyzer.model.query.excel.NormalTable;
import visu.platform.analyzer.model.query.excel.sax.CellObject;

/**
 * Reads the layout of Excel files (.xls and .xlsx).
 */
public class ExcelUtils {

	/** True when every cell of the row is missing or blank. */
	public static boolean isEmptyLine(List<CellObject> cells) {
		// A null list counts as empty, as does a row whose cells are all null, null-valued or
		// whitespace.
		if (cells != null) {
			for (CellObject cell : cells) {
				if (cell != null && cell.getValue() != null && cell.getValue().toString().trim().length() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	public static List<ExcelSheet> getSheet(byte[] content) throws IOException {
		return getSheet(new ByteArrayInputStream(content));
	}

	public static List<ExcelSheet> getSheet(File file) throws IOException {
		// This method closes the file stream; the private method closes only the workbook.
		try (InputStream in = new FileInputStream(file)) {
			return getSheet(in);
		}
	}

	/**
	 * One plain sheet per sheet of the workbook: its first row holds the column names, and the
	 * cells of the second row give the column types.
	 */
	private static List<ExcelSheet> getSheet(InputStream in) throws IOException {
		List<ExcelSheet> sheets = new ArrayList<ExcelSheet>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook workbook = WorkbookFactory.create(in)) {
			for (Sheet sheet : workbook) {
				NormalTable table = new NormalTable();
				// Row 0 names the fields and row 1 gives their types; without row 0 the sheet has
				// no fields, and without row 1 every field is a string.
				Row header = sheet.getRow(0);
				Row first = sheet.getRow(1);
				if (header != null) {
					for (Cell cell : header) {
						String name = formatter.formatCellValue(cell).trim();
						// Blank header cells are skipped, so column indexes can have gaps; names
						// in A and C give fields with indexes 0 and 2.
						if (name.isEmpty()) {
							continue;
						}
						ExcelInputField field = new ExcelInputField();
						field.setName(name);
						field.setReName(name);
						field.setColumnIndex(cell.getColumnIndex());
						field.setType(valueMetaType(first == null ? null : first.getCell(cell.getColumnIndex())));
						table.getExcelInputField().add(field);
					}
				}
				ExcelSheet excelSheet = new ExcelSheet();
				// Line breaks are dropped from sheet names, matching the names the streaming
				// readers report.
				excelSheet.setSheetName(sheet.getSheetName().replaceAll("(\r\n|\r|\n|\n\r)", ""));
				excelSheet.setReadType(ExcelSheet.EXCEL_TYPE_NORMAL);
				excelSheet.setNormalTable(table);
				sheets.add(excelSheet);
			}
		} catch (InvalidFormatException e) {
			// WorkbookFactory's format failure is passed on as IOException.
			throw new IOException(e);
		}
		return sheets;
	}

	/** ValueMeta type of a cell: date, number, boolean, else string. */
	private static int valueMetaType(Cell cell) {
		// Only numeric and boolean cells get their own types; a numeric cell with a date format is
		// a date, and null, formula, blank or text cells are strings.
		if (cell != null && cell.getCellTypeEnum() == org.apache.poi.ss.usermodel.CellType.NUMERIC) {
			return DateUtil.isCellDateFormatted(cell) ? ValueMeta.TYPE_DATE : ValueMeta.TYPE_NUMBER;
		}
		if (cell != null && cell.getCellTypeEnum() == org.apache.poi.ss.usermodel.CellType.BOOLEAN) {
			return ValueMeta.TYPE_BOOLEAN;
		}
		return ValueMeta.TYPE_STRING;
	}
}
