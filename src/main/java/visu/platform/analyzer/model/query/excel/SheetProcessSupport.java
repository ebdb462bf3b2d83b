/*
 * Turns a POI workbook sheet into MetaAndRows according to an ExcelSheet definition. processSheet
 * dispatches on the read type. Normal sheets go through getRowMeta, which fills parallel lists of
 * column indexes, formula flags and formats, and then through getOneRowFromWorkbooks and
 * getRowData for each row. Two-dimension sheets are handed to TwoDimension. Both paths produce
 * RowMetaAndData lists, which MetaDataConvertUtils converts under the sheet's name.
 */
package visu.platform.analyzer.model.query.excel;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.FormatMeta;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.Constants;
import com.techstar.framework.components.cdmp.support.ExcelUtils;
import com.techstar.framework.components.cdmp.support.ValueDataUtil;
import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputField;
import com.techstar.framework.components.cdmp.transformation.trans.excelinput.twodimension.TwoDimension;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.CollectionUtils;

import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;

public class SheetProcessSupport {
	
	/**
	 * Shared source metas that getRowData assigns by cell kind; nothing in this class modifies
	 * them, because formatting works on a copy.
	 */
	public static final ValueMeta stringValueMeta = new ValueMeta("v", 2);
	public static final ValueMeta numberValueMeta = new ValueMeta("v", 1);
	public static final ValueMeta dateValueMeta = new ValueMeta("v", 3);
	public static final ValueMeta booleanValueMeta = new ValueMeta("v", 5);

	/**
	 * 处理EXCEL中的行记录
	 * 
	 * @param workbook
	 * @param sheet
	 * @param fileName
	 * @return
	 * @throws CDMPException 
	 */
	public static MetaAndRows processSheet(Workbook workbook, ExcelSheet sheet, String fileName, boolean transFileName) throws CDMPException {
		// A read type other than the two constants leaves retVal null, and that null is passed to
		// the converter as is.
		List<RowMetaAndData> retVal = null;
		if (sheet.getReadType() == ExcelSheet.EXCEL_TYPE_NORMAL) {
			retVal = processNormal(workbook, sheet, fileName, transFileName);
		} else if (sheet.getReadType() == ExcelSheet.EXCEL_TYPE_TWO_DIMENSION) {
			retVal = processTwoDimension(workbook, sheet, fileName, transFileName);
		}
		MetaAndRows metaAndRows = MetaDataConvertUtils.convertRowMetaAndDatas(retVal, sheet.getSheetName());
		return metaAndRows;
	}

	/**
	 * 处理普通的EXCEL
	 * 
	 * @param workbook
	 * @param sheet
	 * @return
	 * @throws CDMPException 
	 */
	private static List<RowMetaAndData> processNormal(Workbook workbook, ExcelSheet sheet, String fileName, boolean transFileName) throws CDMPException {

		// getRowMeta fills these with one entry per output field, so index i of outcolnrs,
		// readFormulas and the row meta all describe the same column.
		List<Integer> outcolnrs = new ArrayList<Integer>();
		List<Boolean> readFormulas = new ArrayList<Boolean>();
		Map<String, FormatMeta> fieldFormats = new HashMap<String, FormatMeta>();
		RowMeta rowMeta = getRowMeta(sheet, transFileName, outcolnrs, readFormulas, fieldFormats);
		// One Value holds the file name and is appended to every row when transFileName is set,
		// matching the extra meta that getRowMeta adds last.
		Value fileValue = new Value(fileName);
		List<RowMetaAndData> retVal = new ArrayList<RowMetaAndData>();

		Sheet workbookSheet = workbook.getSheet(sheet.getSheetName());
		// POI rows are 0-based, and reading starts after startRow and runs up to getLastRowNum
		// inclusive; with startRow 0 and last row 10, rows 1 through 10 are visited.
		int rownr = sheet.getNormalTable().getStartRow() + 1;
		try {
			while (rownr <= workbookSheet.getLastRowNum()) {
				Object[] row = getOneRowFromWorkbooks(sheet, rowMeta,
						workbookSheet, rownr, outcolnrs, readFormulas,
						fieldFormats);
				// A null row, a zero-length array or an all-null row is skipped, and the loop
				// moves on to the next row.
				if (row == null || CollectionUtils.isEmpty(Arrays.asList(row)) || isEmptyLine(row)) {
					rownr++;
					continue;
				} else {
					Row rowls = new Row();
					for (Object obj : row) {
						rowls.addValue(new Value(obj));
					}
					if (transFileName) {
						rowls.addValue(fileValue);
					}
					RowMetaAndData rowMetaAndData = new RowMetaAndData();
					rowMetaAndData.setRowMeta(rowMeta);
					rowMetaAndData.setRowData(rowls);
					retVal.add(rowMetaAndData);
					rownr++;
				}
				
			}
			
			return retVal;
		} catch (Exception e) {
			throw new CDMPException("从EXCEL中获取记录行出现异常信息:", e);
		}
	}
	
	
	/**
	 * 处理二维表
	 * @param sheet
	 * @param fileName
	 * @return
	 */
	private static List<RowMetaAndData> processTwoDimension(Workbook workbook, ExcelSheet sheet, String fileName, boolean transFileName){
		// This path ignores NormalTable and reads the sheet through the configured X and Y axes.
		TwoDimension twoDimension = new TwoDimension(sheet.isStopOnEmpty());
		twoDimension.setOutputFilename(transFileName);
		twoDimension.setFileName(fileName);
		List<RowMetaAndData> rowMetaAndDatas = twoDimension.processInputStream(sheet.getTwoDimensionTable().getAxisX(), sheet.getTwoDimensionTable().getAxisY(), workbook, sheet.getSheetName());
		return rowMetaAndDatas;
	}
	
	
	/**
	 * Only fields marked as output become columns, in field order. Each one adds its column index,
	 * its formula flag and, when present, its format to the lists passed in. When transFileName is
	 * set, a file-name column is appended last, so the row meta then has one more entry than
	 * outcolnrs.
	 */
	public static RowMeta getRowMeta(ExcelSheet sheet, boolean transFileName, List<Integer> outcolnrs, List<Boolean> readFormulas, Map<String, FormatMeta> fieldFormat) {
		RowMeta rowMeta = new RowMeta();
		List<ValueMeta> valueMetas = new ArrayList<ValueMeta>();
		Iterator<ExcelInputField> it = sheet.getNormalTable().getExcelInputField().iterator();
		while (it.hasNext())
		{
			ExcelInputField excelInputField = it.next();

			if (excelInputField.isOutput())
			{
				// 1.字段输出字段: 这儿取值有两个值,一个是字段名称和字段类型 2.输出中取值就可以了,这儿需要获取确定类型后指定字段的格式
				ValueMeta valueMeta = new ValueMeta();
				valueMeta.setName(excelInputField.getName());
				valueMeta.setType(excelInputField.getType());
				valueMeta.setFormatMeta(excelInputField.getFormatMeta());
				if (valueMeta.getLength()<=0) {
					valueMeta.setLength(MetaColumn.DEFAULT_STRING_LENGTH);
				}
				valueMetas.add(valueMeta);
				outcolnrs.add(excelInputField.getColumnIndex());
				readFormulas.add(excelInputField.isReadFormula());
				//添加字段的格式化
				if (excelInputField.getFormatMeta()!=null) {
					// Formats are keyed by field name, so for two output fields with the same name
					// the later format is kept.
					fieldFormat.put(valueMeta.getName(), excelInputField.getFormatMeta());
				}
			}

		}
		//添加文件名
		if (transFileName)
		{
			ValueMeta fileValueMeta = new ValueMeta(Constants.TRANSFORM_FILE_NAME, 2);
			valueMetas.add(fileValueMeta);
		}
		rowMeta.setValueMetaList(valueMetas);
		return rowMeta;
	}
	
	
	/*
	 * 得到一行EXCEL的记录信息
	 */
	public static Object[] getOneRowFromWorkbooks(ExcelSheet sheet, RowMeta rowMeta, Sheet workbookSheet, int rownr, List<Integer> outcolnrs, List<Boolean> readFormulas, Map<String, FormatMeta> fieldFormat)
			throws InvalidFormatException, IOException, CDMPException
			{
		// This starts as an all-null array of the row meta's size and is returned as is for an
		// empty line when stopOnEmpty is off; isEmptyLine then treats that array as empty.
		Object[] obj = new Object[rowMeta.size()];

		// A negative row number falls back to the sheet's startRow.
		if (rownr < 0) {
			rownr = sheet.getNormalTable().getStartRow();
		}
		// 得到目标的行
		org.apache.poi.ss.usermodel.Row line = workbookSheet.getRow(rownr);
		boolean isEmpty = ExcelUtils.isLineEmpty(line);

		if (!isEmpty) {
			obj = getRowData(line, rowMeta, outcolnrs, readFormulas, fieldFormat);
		} else {
			if (sheet.isStopOnEmpty()) {
				return null;
			}
		}

		
		return obj;
	}

	/*
	 * 执行PoI读取行记录数据
	 */
	public static Object[] getRowData(org.apache.poi.ss.usermodel.Row line, RowMeta rowMeta, List<Integer> outcolnrs, List<Boolean> readFormulas, Map<String, FormatMeta> fieldFormat) throws CDMPException {

		if (line == null) {
			return null;
		}

		// The array is sized by outcolnrs, so the file-name slot of the row meta is not filled
		// here.
		Object[] outputRow = new Object[outcolnrs.size()];
		for (int i = 0; i < outcolnrs.size(); i++) {
			ValueMeta targetMeta = rowMeta.getValueMeta(i);
			// Until a cell kind is recognised, the source meta is a clone of the target, so blank
			// or missing cells compare as the same type.
			ValueMeta sourceMeta = targetMeta.clone();
			Cell cell = line.getCell(outcolnrs.get(i));
			if (cell != null) {
				switch (cell.getCellType()) {
				// Formula and numeric cells share one branch. A date-formatted cell is read as a
				// date; a formula on a field with readFormula becomes its text with a leading '=',
				// such as "=SUM(A1:A3)"; any other cell is read as a number. Any exception here
				// leaves the value null.
				case Cell.CELL_TYPE_FORMULA:
				case Cell.CELL_TYPE_NUMERIC:
					try {
						if (DateUtil.isCellDateFormatted(cell)) {
							sourceMeta = dateValueMeta;
							outputRow[i] = cell.getDateCellValue();
						} else {
							if (readFormulas.get(i) && cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
								outputRow[i] = '=' + cell.getCellFormula();
								sourceMeta = stringValueMeta;
							} else {
								sourceMeta = numberValueMeta;
								outputRow[i] = cell.getNumericCellValue();
							}
						}
					} catch (Exception ex) {
						outputRow[i] = null;
					}
					break;
				case Cell.CELL_TYPE_STRING:
					sourceMeta = stringValueMeta;
					outputRow[i] = cell.getRichStringCellValue().toString();
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					sourceMeta = booleanValueMeta;
					outputRow[i] = cell.getBooleanCellValue();
					break;
				default:
					break;
				}
			}
			//判定PoI是否已经合理的转换了字段的类型,如果不是则转换
			if (((sourceMeta != null) && (sourceMeta.getType() != targetMeta.getType()) && (outputRow[i] != null)) ||(sourceMeta.getType() == targetMeta.getType()&&fieldFormat.containsKey(targetMeta.getName()))) {
				//执行进一步字段格式化为目标字段的格式
				ValueMeta sourceMetaCopy = sourceMeta.clone();
				// The format is set on sourceMetaCopy rather than on sourceMeta, which may be one
				// of the shared static metas.
				sourceMetaCopy.setFormatMeta(targetMeta.getFormatMeta());
				outputRow[i] = ValueDataUtil.formatWithDefaultValue(null, outputRow[i], targetMeta, sourceMetaCopy);
			}
		}
		return outputRow;

	}
	
	
	/**
	 * Returns true when every element is null, including for a zero-length array; the array itself
	 * must not be null.
	 */
	public static boolean isEmptyLine(Object[] array){
		for (Object obj : array) {
			if(obj!=null){
				return false;
			}
		}
		
		return true;
	}

}
