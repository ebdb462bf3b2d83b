/*
 * Streams an .xls workbook record by record through the POI event API and feeds each matched
 * sheet's rows to the IRowReader. processSheet wraps this object in a
 * MissingRecordAwareHSSFListener, which adds dummy records for missing cells and row ends. That
 * listener sits inside a FormatTrackingHSSFListener, which resolves number formats, and the
 * records then reach processRecord. At each worksheet start processRecord asks the row reader
 * whether to read the sheet. Cell records fill rowlist by column, and at each row end the list is
 * passed to getRows and then cleared. A false from getRows becomes a SaxReaderException, which
 * unwinds the event loop.
 */
package visu.platform.analyzer.model.query.excel.sax;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.eventusermodel.EventWorkbookBuilder;
import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NoteRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Excel 2003基于SAX的顺序读取实现类
 *
 */
public class XLSReader extends SaxReader implements HSSFListener {
    private int minColumns  = -1;
    /**
     * Opened once in the constructor; processSheet reads the workbook from it.
     */
    private POIFSFileSystem fs;

    // For detecting which line we are on so we can emit
    //  blank lines for rows we didn't have a cell on
    private int lastRowNumber;
    private int lastColumnNumber;

    /**
     * Starts true, so formula cells give their cached results rather than their formula text.
     */
    private boolean outputFormulaValues = true;

    /**
     * Records we pick up as we process
     */
    private EventWorkbookBuilder.SheetRecordCollectingListener workbookBuildingListener;
    private HSSFWorkbook stubWorkbook;

    // Records we pick up as we process
    private SSTRecord sstRecord;
    private FormatTrackingHSSFListener formatListener;

    /**
     * Incremented at each worksheet BOF, so the first worksheet uses index 0 in orderedBSRs.
     */
    private int sheetIndex = -1;
    private BoundSheetRecord[] orderedBSRs;
    /**
     * Collected as the records arrive, then ordered once at the first worksheet BOF.
     */
    private ArrayList boundSheetRecords = new ArrayList();

    // For handling formulas with string results
    private int nextRow;
    private int nextColumn;
    private boolean outputNextStringRecord;
    /**
     * Holds the 0-based row of the latest cell record; getRows receives this value plus one.
     */
    private int       curRow= 0;
    /**
     * Holds the cells of the row in progress, indexed by column, with null for blank or missing
     * cells.
     */
    private List<CellObject> rowlist = new ArrayList<CellObject>();
    /**
     * True while the worksheet being streamed was accepted by getSheet; rows of other sheets are
     * dropped at row end.
     */
    private boolean findCurrentSheet = false;
    private boolean processNextSheet = true;
    public XLSReader(InputStream is) {
    	try {
			fs = new POIFSFileSystem(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Initiates the processing of the XLS file
     */
    public void processSheet()
            throws IOException {
    		{
            // The missing-record listener is innermost so it can insert dummy cell and row-end
            // records before this class sees each record.
            MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
            // Kept in a field because processRecord calls it to look up and apply cell formats.
            formatListener = new FormatTrackingHSSFListener(listener);

            HSSFEventFactory factory = new HSSFEventFactory();
            HSSFRequest request = new HSSFRequest();

            if (outputFormulaValues) {
                // Listening to all records means processRecord also sees non-cell records, which
                // fall through to the default case.
                request.addListenerForAllRecords(formatListener);
            } else {
                workbookBuildingListener = new EventWorkbookBuilder.SheetRecordCollectingListener(formatListener);
                request.addListenerForAllRecords(workbookBuildingListener);
            }

            // Returns once every record is processed, or earlier when a SaxReaderException thrown
            // from processRecord propagates out.
            factory.processWorkbookEvents(request, fs);
        }

    }



    /**
     * Main HSSFListener method, processes events and collects the
     * cells of each row as the file is processed.
     */
    public void processRecord(Record record) {
        // The -1 defaults mark records that are not cells; such records leave lastRowNumber and
        // lastColumnNumber unchanged.
        int thisRow = -1;
        int thisColumn = -1;
        String thisStr = null;
        String value = null;

        // A new CellObject is made for each record and added to rowlist before its row and column
        // are set below; those later settings still reach the stored object because the list holds
        // the same reference.
        CellObject cellObject = new CellObject();
        switch (record.getSid())
        {
            case BoundSheetRecord.sid:
                boundSheetRecords.add(record);
                break;
            case BOFRecord.sid:
                BOFRecord br = (BOFRecord) record;
                // Only worksheet BOFs count here; BOFs of other substream types leave sheetIndex
                // alone.
                if (br.getType() == BOFRecord.TYPE_WORKSHEET) {
                    // Create sub workbook if required
                    if (workbookBuildingListener != null && stubWorkbook == null) {
                        stubWorkbook = workbookBuildingListener.getStubHSSFWorkbook();
                    }

                    // Works by ordering the BSRs by the location of
                    //  their BOFRecords, and then knowing that we
                    //  process BOFRecords in byte offset order
                    sheetIndex++;
                    if (orderedBSRs == null) {
                        // The records are ordered once, at the first worksheet, using those
                        // gathered up to that point.
                        orderedBSRs = BoundSheetRecord.orderByBofPosition(boundSheetRecords);
                    }
                    String sheetName = orderedBSRs[sheetIndex].getSheetname();
                    // 去掉excel表名中的特殊字符，从而统一表名
                    sheetName = sheetName.replaceAll("(\r\n|\r|\n|\n\r)", "");
                    // A sheet that is not matched clears the flag left by an earlier match.
                    findCurrentSheet = false;
                    // getSheet is called for every worksheet, whether or not it matches.
                    if(rowReader.getSheet(sheetName)){
                    	 findCurrentSheet = true;
                    	 
                    }
                }
                break;

            case SSTRecord.sid:
                sstRecord = (SSTRecord) record;
                break;

            case BlankRecord.sid:
                BlankRecord brec = (BlankRecord) record;
                curRow = thisRow = brec.getRow();
                thisColumn = brec.getColumn();
                thisStr = "";
                // add(index, element) inserts at the column index, which must not exceed the
                // list's size, so columns line up only when every earlier column already has a
                // slot; blank cells take theirs as null.
                rowlist.add(thisColumn, null);
                break;
            case BoolErrRecord.sid: //单元格为布尔类型

                BoolErrRecord berec = (BoolErrRecord) record;

                curRow = thisRow = berec.getRow();
                thisColumn = berec.getColumn();
                thisStr = berec.getBooleanValue()+"";
                // The boolean is stored as a Boolean value, not as text.
                cellObject.setValue(berec.getBooleanValue());
                cellObject.setCellType(CellType.BOOL);
                rowlist.add(thisColumn, cellObject);
                break;

            case FormulaRecord.sid: //单元格为公式类型

                FormulaRecord frec = (FormulaRecord) record;

                curRow = thisRow = frec.getRow();
                thisColumn = frec.getColumn();

                if (outputFormulaValues) {
                    // A string result is not held in this record but in the next StringRecord, so
                    // the formula's position is saved in nextRow and nextColumn.
                    if (frec.hasCachedResultString()) {
                        // Formula result is a string
                        // This is stored in the next record
                        outputNextStringRecord = true;
                        nextRow = frec.getRow();
                        nextColumn = frec.getColumn();
                    }
                    else if(Double.isNaN(frec.getValue())){

                        outputNextStringRecord = true;
                        nextRow = frec.getRow();
                        nextColumn = frec.getColumn();
                    }else {
                    	formatListener.getFormatString(frec);
                    	// Numeric formula results are stored as formatted text and typed STRING,
                    	// not NUMBER.
                    	thisStr = formatListener.formatNumberDateCell(frec);
                    	cellObject.setValue(thisStr);
                        cellObject.setCellType(CellType.STRING);
                        rowlist.add(thisColumn, cellObject);
                    }
                } else {
                    thisStr = HSSFFormulaParser.toFormulaString(stubWorkbook, frec.getParsedExpression());

                    cellObject.setValue(thisStr);
                    cellObject.setCellType(CellType.STRING);

                    rowlist.add(thisColumn, cellObject);
                }
                break;
            case StringRecord.sid:  //包含公式单元格的字符串型单元格

                // The saved position puts the string at the formula's column; curRow was already
                // set by the formula record.
                if (outputNextStringRecord) {
                    // String for formula
                    StringRecord srec = (StringRecord) record;
                    thisStr = srec.getString();
                    thisRow = nextRow;
                    thisColumn = nextColumn;
                    outputNextStringRecord = false;
                }
                cellObject.setValue(thisStr);
                cellObject.setCellType(CellType.STRING);

                rowlist.add(thisColumn, cellObject);

                break;

            case LabelRecord.sid: //字符串型单元格

                LabelRecord lrec = (LabelRecord) record;
                curRow = thisRow = lrec.getRow();
                thisColumn = lrec.getColumn();

                // The text is trimmed, and a blank result is stored as a single space, unlike
                // blank cells, which are null.
                value=lrec.getValue().trim();
                value=value.equals("")?" ":value;

                cellObject.setValue(value);
                cellObject.setCellType(CellType.STRING);

                rowlist.add(thisColumn, cellObject);

                break;

            case LabelSSTRecord.sid: //字符串型单元格

                LabelSSTRecord lsrec = (LabelSSTRecord) record;
                curRow = thisRow = lsrec.getRow();
                thisColumn = lsrec.getColumn();

                // Without a shared string table the text cannot be looked up, so the cell becomes
                // null.
                if (sstRecord == null) {
                	rowlist.add(thisColumn,null);
                } else {
                	// The SST index selects the shared string; trimming and the blank-to-space
                	// rule match the LabelRecord case.
                	value=sstRecord.getString(lsrec.getSSTIndex()).toString().trim();
                	value=value.equals("")?" ":value;

                    cellObject.setValue(value);
                    cellObject.setCellType(CellType.STRING);

                    rowlist.add(thisColumn, cellObject);
                }
                break;

            case NumberRecord.sid:  //数值型单元格

                NumberRecord numrec = (NumberRecord) record;
                curRow = thisRow = numrec.getRow();
                thisColumn = numrec.getColumn();

                int formatIndex = formatListener.getFormatIndex(numrec);

                String formatString = formatListener.getFormatString(numrec);
                Object currentValue = null;

                // A cell counts as a date when DateUtil sees a date format for its index and
                // string, or when the index is 57.
                if (DateUtil.isADateFormat(formatIndex, formatString) || formatIndex == 57) {
                	// Known Excel date formats are swapped for Java patterns from
                	// SPECIALDATEFORMATSTRINGMAP; other formats pass through unchanged.
                	if (SPECIALDATEFORMATSTRINGMAP.containsKey(formatString))
                		formatString = SPECIALDATEFORMATSTRINGMAP.get(formatString);

                    // With isDisplay set, the date becomes formatted text; otherwise, or when
                    // there is no format string, it becomes a java.util.Date built from the Excel
                    // serial number.
                    if (formatString != null && isDisplay) {
                        DataFormatter formatter = new DataFormatter();

                        currentValue = formatter.formatRawCellContents(numrec.getValue(), formatIndex, formatString);
                    } else {
                        currentValue = DateUtil.getJavaDate(numrec.getValue());
                    }
                    // The chosen format string is kept on the cell in either case.
                    cellObject.setFormatString(formatString);
                    cellObject.setValue(currentValue);
                    cellObject.setCellType(CellType.DATE);

                    rowlist.add(thisColumn, cellObject);
                } else {
                	 value = formatListener.formatNumberDateCell(numrec).trim();

                     value=value.equals("")?" ":value;

                    // The raw double is stored as the value, not formatted text.
                    cellObject.setValue(numrec.getValue());
                    cellObject.setCellType(CellType.NUMBER);

                    rowlist.add(thisColumn, cellObject);
                }

                break;

            default:
                break;
        }

        // A cell on a new row resets the column tracker.
        if (thisRow != -1 && thisRow != lastRowNumber) {
            lastColumnNumber = -1;
        }

        // Dummy records for cells absent from the file keep each later cell at its own column
        // index.
        if (record instanceof MissingCellDummyRecord) { //空单元格
            MissingCellDummyRecord mc = (MissingCellDummyRecord) record;
            curRow = thisRow = mc.getRow();
            thisColumn = mc.getColumn();
            rowlist.add(thisColumn, null);
        }

        // Note records add a null cell at their column, shifting later cells by one place; a note
        // that comes after its row's cells, at a column past the list's end, adds none.
        if(record instanceof NoteRecord){ //空单元格
        	NoteRecord mc = (NoteRecord) record;
            curRow = thisRow = mc.getRow();
            thisColumn = mc.getColumn();
            if (thisColumn <= rowlist.size()) {
                rowlist.add(thisColumn, null);
            }
        }

        // Row numbers on the cell are 1-based and columns 0-based; for example, a cell at row
        // index 4 gets rowNum 5.
        cellObject.setRowNum(thisRow + 1);
        cellObject.setColNumn(thisColumn);

        if (thisRow > -1)
            lastRowNumber = thisRow + 1;

        if (thisColumn > -1)
            lastColumnNumber = thisColumn;

        // Handle end of row
        if (record instanceof LastCellOfRowDummyRecord) //单元格行
        {
            if (minColumns > 0) {
                // Columns are 0 based
                if (lastColumnNumber == -1) {
                    lastColumnNumber = 0;
                }
            }

            // Column tracking restarts for the next row.
            lastColumnNumber = -1;
            if(findCurrentSheet){
            	// Rows with no cells are not passed on, and rowlist is already empty, so nothing
            	// needs clearing.
            	if(rowlist.isEmpty()){
            		return;
            	}
            	//行读取
            	if(!rowReader.getRows(curRow+1,rowlist)){
            		// Throwing is the only way out of the event loop; SaxReader.processSheet
            		// catches this exception.
            		throw new SaxReaderException("stop read next rows..");
            	}
            }
            // End the row
            rowlist.clear();
        }
    }

}
