/* Stand-in for the framework's DateConvertUtils: parses date text in the common layouts
 * (yyyy-MM-dd[ HH:mm[:ss]], yyyy/MM/dd, yyyyMMdd, ...). */
package com.techstar.framework.components.cdmp.support;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateConvertUtils {

	/** dateOnly drops the time of day. Unparseable text throws IllegalArgumentException. */
	public static Date string2Date(String text, boolean dateOnly) {
		Date date = DataTypeConvertUtil.parseDate(text.trim());
		return dateOnly ? DateUtils.truncate(date, java.util.Calendar.DAY_OF_MONTH) : date;
	}
}
