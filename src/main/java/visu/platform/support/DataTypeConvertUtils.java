package visu.platform.support;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import com.techstar.framework.components.cdmp.support.DataTypeConvertUtil;

/**
 * Value conversions keyed by the column type codes of DataTypeEnum.toVSColumnType() (2 string, 3 date,
 * 1/5/6/11 numeric, 4 boolean).
 */
public class DataTypeConvertUtils {

	/**
	 * Text of a value for comparing and matching: numbers in plain notation without trailing zeros (5.0
	 * reads "5"). In a date column (3) dates read "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss" when they carry
	 * a time of day, and date text is brought to that form. Null stays null.
	 */
	public static String getString(Object value, int vsColumnType) {
		if (vsColumnType == 3 && value != null) {
			Date date = objectToDate(value);
			if (date != null) {
				// At midnight, truncating to the day leaves the date unchanged, so no time is
				// printed. 2015-10-09 00:00:00 reads 2015-10-09.
				boolean midnight = DateUtils.truncate(date, Calendar.DAY_OF_MONTH).equals(date);
				return DateHelper.formatDate(date, midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
			}
		}
		return DataTypeConvertUtil.getString(value);
	}

	/** A Date from a date, a millisecond count or date text (see DateConvertUtils); null otherwise. */
	public static Date objectToDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			// A number is taken as milliseconds since the epoch.
			return new Date(((Number) value).longValue());
		}
		try {
			return value == null ? null : DateConvertUtils.string2Date(value.toString(), false);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Double objectToDouble(Object value) {
		Number number = value instanceof Number ? (Number) value : value == null ? null : string2Number(value.toString());
		return number == null ? null : number.doubleValue();
	}

	public static Integer objectToInt(Object value) {
		Number number = value instanceof Number ? (Number) value : value == null ? null : string2Number(value.toString());
		// intValue truncates and wraps: 3.9 gives 3.
		return number == null ? null : number.intValue();
	}

	/**
	 * The number written in the text (grouping commas allowed): a Long when it is integral and fits,
	 * else a Double. Null when the text is not a number (including "null").
	 */
	public static Number string2Number(String text) {
		if (text == null) {
			return null;
		}
		// Grouping commas are dropped: " 1,234.50" reads 1234.50.
		String s = text.trim().replace(",", "");
		if (s.isEmpty()) {
			return null;
		}
		try {
			BigDecimal number = new BigDecimal(s);
			// Only text with no point or exponent can become a Long. "5" gives 5L, while "5.0" and
			// "5e0" give Doubles, and so does "9223372036854775808", which is past the long range.
			if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
				try {
					return number.longValueExact();
				} catch (ArithmeticException e) {
					// too large for a long
				}
			}
			return number.doubleValue();
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
