/*
 * Picks a format-specific reader from the file name's extension and runs it against an IRowReader.
 * The public constructors store an XLSReader or XLSXReader in saxReader. processSheet(IRowReader)
 * hands the row reader to that inner instance and runs its own processSheet(). It treats a
 * SaxReaderException as the signal to stop early, then logs the elapsed time. The base no-argument
 * processSheet does nothing, and the no-argument constructor is the one the subclasses call.
 */
package visu.platform.analyzer.model.query.excel.sax;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

/**
 * SAX解析器，外部主要使用RowReader类
 *
 */
public class SaxReader {
    static Logger logger = Logger.getLogger(SaxReader.class);
    protected boolean isDisplay;

    public static final String EXCEL03_EXTENSION = ".xls";
	public static final String EXCEL07_EXTENSION = ".xlsx";

    /**
     * Maps Excel date format strings to Java date patterns; XLSReader swaps in a matching pattern
     * before it formats a date cell.
     */
    protected static final Map<String, String> SPECIALDATEFORMATSTRINGMAP = new HashMap<String, String>() {
        {
            put("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy", "yyyy年MM月dd日");//星期日本地代码
            put("yyyy\"年\"m\"月\"d\"日\";@", "yyyy年MM月dd日");// 20140901
            put("m/d/yy", "yyyy/MM/dd"); // 9/1/14
            put("[$-F400]h:mm:ss\\ AM/PM", "hh:mm:ss");
            put("yyyy\"年\"m\"月\"d\"日\"\\ h\"时\"mm\"分\"ss\"秒\"", "yyyy年MM月dd日 hh时mm分ss秒");//20140901 08时34分22秒
            put("m/d/yy h:mm", "yyyy/MM/dd h:mm");//9/1/14 8:34
        }
    };

    
    
    /**
     * This is the inner reader for the detected format; on that inner instance itself the field
     * stays null.
     */
    public SaxReader saxReader;
    protected IRowReader rowReader;

    public SaxReader() {
    }

    /**
     * 解析Excel
     *
     * @param fileName 文件名称，需要包含后缀名
     *                 通过后缀名是否为xlsx来确定文件类型，xlsx为Excel2007版本，否则为Excel2003版本
     * @param is 文件的数据流
     * @throws IOException
     * @throws InvalidFormatException
     */
    public SaxReader(String fileName, InputStream is) throws IOException,
            InvalidFormatException {
        // endsWith is case-sensitive, so a name ending in upper-case extensions falls through to
        // the exception.
        if (fileName.endsWith(EXCEL03_EXTENSION)) {
        	saxReader = new XLSReader(is);
        } else if (fileName.endsWith(EXCEL07_EXTENSION)) {
			saxReader = new XLSXReader(is);
        } else {
            throw new RuntimeException("文件格式错误，fileName的扩展名只能是xls或xlsx。");
        }
    }

    public SaxReader(String fileName, InputStream is,boolean isDisplay) throws IOException, InvalidFormatException {
        this(fileName, is);
        this.isDisplay = isDisplay;
        // The flag is copied to the inner reader, where XLSReader uses it to choose formatted text
        // over a Date for date cells.
        saxReader.setDisplay(isDisplay);
    }
    public void processSheet(IRowReader reader) throws IOException {
    	long curentTimes = System.currentTimeMillis();
    	// The row reader is set on the inner instance, because that object's record callbacks are
    	// the ones that call it.
    	saxReader.rowReader = reader;
    	try{
    		saxReader.processSheet();
    	}catch(SaxReaderException e){
    		/**
    		 * 控制停止读取
    		 */
    	}
    	logger.debug("process current sheet consum time : 【"+(System.currentTimeMillis()-curentTimes)+"毫秒】");
	}
    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * This is an empty hook that XLSReader overrides to stream the workbook.
     */
    public void processSheet() throws IOException {

    }

}
