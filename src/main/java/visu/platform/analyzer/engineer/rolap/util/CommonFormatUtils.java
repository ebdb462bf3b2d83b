/*
 * Turns cell values into display strings. A value's type code from DataTypeUtil selects a
 * conversion mask, which is set on a throwaway ValueMeta that then renders the value. Null values
 * give an empty string. Conversion failures print a stack trace and also give an empty string, so
 * callers never see the CDMPException. fromatDate does the same rendering with a caller-supplied
 * mask instead of a type-based one.
 */
package visu.platform.analyzer.engineer.rolap.util;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.DataTypeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CommonFormatUtils {
    public static String DEFAULT_DATE_FORMAT_STRING="yyyy年MM月dd日";
    public static String DEFAULT_TIME_FORMAT_STRING="yyyy年MM月dd日 HH时mm分ss秒";
    private static String DEFAULT_NUMBER_FORMAT_STRING = "#.##;-#.##";
    private static String DEFAULT_INT_FORMAT_STRING="#;-#";
    private static String DEFAULT_BOOLEAN_FORMAT_STRING="true,false";
    /**
     * Standard DecimalFormat with up to eight fraction digits and no grouping, so 2.0 formats as
     * "2" and 3.14159 as "3.14159".
     */
    public static NumberFormat DEFAULT_NUMBER_FORMAT = new DecimalFormat("########.########;-########.########");

    public static String format(Object value){
        if(value==null){
            return "";
        }
        int dataType = DataTypeUtil.getDataType(value);
        ValueMeta valueMeta=new ValueMeta("default",dataType);
        // Type codes not listed here get no mask, and ValueMeta renders them without one.
        switch(dataType){
            case 1:
            case 7:
                valueMeta.setConversionMask(DEFAULT_NUMBER_FORMAT_STRING);
                break;
            case 3:
                valueMeta.setConversionMask(DEFAULT_DATE_FORMAT_STRING);
                break;
            case 4:
                valueMeta.setConversionMask(DEFAULT_TIME_FORMAT_STRING);
                break;
            case 5:
                valueMeta.setConversionMask(DEFAULT_BOOLEAN_FORMAT_STRING);
                break;
            // Code 6 sets the integer mask, then falls into the empty default branch, which adds
            // nothing.
            case 6:
                valueMeta.setConversionMask(DEFAULT_INT_FORMAT_STRING);
            default:
                break;
        }
        try {
            return valueMeta.getString(value);
        } catch (CDMPException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Unlike format, there is no null check here, so a null value goes straight to
     * DataTypeUtil.getDataType.
     */
    public static String fromatDate(Object value,String format) {
        int dataType = DataTypeUtil.getDataType(value);
        ValueMeta valueMeta=new ValueMeta("default",dataType);
        valueMeta.setConversionMask(format);
        try {
            return valueMeta.getString(value);
        } catch (CDMPException e) {
            e.printStackTrace();
            return "";
        }
    }
}
