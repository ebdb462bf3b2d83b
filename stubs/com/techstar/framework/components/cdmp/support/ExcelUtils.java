/* Stand-in for the framework's cdmp ExcelUtils: POI row helpers. */
package com.techstar.framework.components.cdmp.support;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ExcelUtils {

	/** True for a missing row and for one whose cells are all missing, blank or empty text. */
	public static boolean isLineEmpty(Row row) {
		if (row == null) {
			return true;
		}
		for (Cell cell : row) {
			int type = cell.getCellType();
			if (type != Cell.CELL_TYPE_BLANK && !(type == Cell.CELL_TYPE_STRING && cell.getStringCellValue().trim().isEmpty())) {
				return false;
			}
		}
		return true;
	}
}
