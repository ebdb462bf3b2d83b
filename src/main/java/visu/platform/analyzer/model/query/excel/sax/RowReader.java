/*
 * Collects rows for a chosen set of sheets while a streaming reader walks the workbook. getSheet
 * is called at the start of each worksheet. It files the previous sheet's MetaAndRows into result
 * and, if the new name matches a configured ExcelSheet, builds that sheet's RowMeta and
 * output-column list. getRows then turns each row after the sheet's start row into a RowValue of
 * the selected columns. Its false return asks the reader to stop once the row limit is met on the
 * last sheet. getResult adds the sheet still open and returns the map keyed by sheet name.
 */
package visu.platform.analyzer.model.query.excel.sax;

import com.techstar.framework.components.cdmp.core.FormatMeta;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.ValueMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;
import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.analyzer.model.query.excel.SheetProcessSupport;
import visu.platform.analyzer.model.support.ExcelUtils;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;

/**
 * 顺序读取Excel内容的实现类
 *
 */
public class RowReader implements IRowReader {
	private MetaAndRows metaAndRows = new MetaAndRows();
	private Map<String,MetaAndRows> result = new HashMap<String,MetaAndRows>();
	/**
	 * This is the same list object that init sets on metaAndRows, so rows appended here show up in
	 * that sheet's result.
	 */
	private List<RowValue> rowValues=new ArrayList<RowValue>();
	boolean readCurrentSheet = false;
	/**
	 * Holds the source column index for each output column, matched by position to rowMeta's value
	 * metas in getRows; init hands it to getRowMeta.
	 */
	private List<Integer> outcolnrs=new ArrayList<Integer>();
	private List<Boolean> readFormulas=new ArrayList<Boolean>();

	private Map<String,FormatMeta> fieldFormats = new HashMap<String,FormatMeta>();
    private RowMeta rowMeta = null;
	private boolean isStopOnEmpty = false;
	
	private int lastRow = -1;
	private List<ExcelSheet> sheets;
	private int querySize;
	private ExcelSheet currentSheet;

	/**
	 * A querySize of zero or less means no row limit; a null or empty sheet list leaves both
	 * fields unset.
	 */
	public RowReader(List<ExcelSheet> sheets, int querySize) {
		if(sheets != null && !sheets.isEmpty()) {
			this.sheets = sheets;
			this.querySize = querySize;
		}
	}

	private void init(ExcelSheet sheet){
		rowMeta = SheetProcessSupport.getRowMeta(sheet,false,outcolnrs, readFormulas, fieldFormats);
		metaAndRows.setParentName(sheet.getSheetName());
        List<MetaColumn> columns = MetaDataConvertUtils.convertValueMetas(rowMeta.getValueMetaList(), sheet.getSheetName());
        metaAndRows.setColumns(columns);
        // Binding the live list here lets getRows append rows without touching metaAndRows again.
        metaAndRows.setRows(rowValues);
		isStopOnEmpty = sheet.isStopOnEmpty();
    }
	@Override
	public boolean getRows(int curRow,List<CellObject> rowlist){
		if(!readCurrentSheet){
			return true;
		}
		// curRow is 1-based, so with a start row of 0 row 1 is skipped and row 2 is the first one
		// read.
		if(currentSheet.getNormalTable().getStartRow()+1>=curRow){
			lastRow = curRow;
			return true;
		}
		// A sheet that holds querySize rows takes no more, while later sheets are still read.
		if(querySize>0 && rowValues.size() >= querySize){
			return true;
		}
		if(isStopOnEmpty && ExcelUtils.isEmptyLine(rowlist)){
			// 跳过空行
			return true;
		}
		RowValue rowValue=new RowValue();
		List<Object> values = new ArrayList<Object>(rowMeta.getValueMetaList().size());
		// A column index past the end of the row, or a null cell, gives a null value, so every
		// RowValue holds one entry per output column.
		for (int i = 0; i <outcolnrs.size(); i++) {
            ValueMeta targetMeta = rowMeta.getValueMeta(i);
            ValueMeta sourceMeta = targetMeta.clone();
		    int  colnrs= outcolnrs.get(i);
            Object value = null;
            if(colnrs < rowlist.size()){
                CellObject cell=rowlist.get(colnrs);
                if(cell != null){
                    value = cell.getValue();

                    switch (cell.getCellType()){
                        case BOOL:
                            sourceMeta = SheetProcessSupport.booleanValueMeta;
                            break;
                        case STRING:
                            sourceMeta = SheetProcessSupport.stringValueMeta;
                            break;
                        case NUMBER:
                            sourceMeta = SheetProcessSupport.numberValueMeta;
                            break;
                        case DATE:
                            sourceMeta = SheetProcessSupport.dateValueMeta;
                            break;
                    }
                }
            }
            values.add(value);
        }
        rowValue.setValues(values);
		rowValue.setRowNum(curRow);
		rowValues.add(rowValue);
		// Once querySize rows are held, reading stops only if every other sheet is already in
		// result.
		if(querySize>0 && rowValues.size() >= querySize){
			// For example, with three configured sheets, the sheet that fills up stops the read
			// only when result already holds the other two.
			if(result.size() == sheets.size() - 1){
				// 只有当最后一张表也获取完毕后才会返回false，停止读取
				return false;
			}
			return true;
		}

		lastRow = curRow;
		return true;
	}
	@Override
	public boolean getSheet(String name){
		if(currentSheet != null){
			// 设置上一张表的数据
			result.put(currentSheet.getSheetName(), metaAndRows);
		}

		// New collections are needed because the MetaAndRows just filed still refers to the old
		// row list.
		clearCurrentSheet();

		for(ExcelSheet sheet:sheets){
			if(name.equals(sheet.getSheetName()) && !readCurrentSheet){
				readCurrentSheet = true;
				currentSheet = sheet;
				init(sheet);
				return true;
			}
		}
		if(!readCurrentSheet){
			return false;
		}
		
		return false;
	}
	
	private void clearCurrentSheet(){
		metaAndRows = new MetaAndRows();
		currentSheet = null;
		readCurrentSheet = false;
		outcolnrs = new ArrayList<Integer>();
		readFormulas = new ArrayList<Boolean>();
		fieldFormats = new HashMap<String,FormatMeta>();
		rowValues = new ArrayList<RowValue>();
	}

	@Override
	public Map<String, MetaAndRows> getResult() {
		// The last sheet read is never followed by another getSheet call, so it is filed here;
		// calling this again only overwrites the same key.
		if(currentSheet != null){
			result.put(currentSheet.getSheetName(), metaAndRows);
		}

		return result;
	}

}
