package visu.platform.support;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import com.techstar.framework.components.cdmp.support.DataTypeConvertUtil;

public class DateConvertUtils {

	/**
	 * Parses date text in the common layouts ("2015-10-9 12:23:44", "2015-10-09", "2015/10/09",
	 * "20151009", "2015-10", ...) or a bare year ("2015", its first day). dateOnly drops the time of
	 * day. Null for blank text; unparseable text throws IllegalArgumentException.
	 */
	public static Date string2Date(String text, boolean dateOnly) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String s = text.trim();
		// A four-digit year is parsed as January 1 of that year.
		Date date = s.matches("\\d{4}") ? DataTypeConvertUtil.parseDate(s + "0101", "yyyyMMdd") : DataTypeConvertUtil.parseDate(s);
		return dateOnly ? DateUtils.truncate(date, Calendar.DAY_OF_MONTH) : date;
	}
}
