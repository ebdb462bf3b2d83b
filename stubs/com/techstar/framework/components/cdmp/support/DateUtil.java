/* Stand-in for the framework's DateUtil: parses text with a given date pattern. */
package com.techstar.framework.components.cdmp.support;

import java.util.Date;

public class DateUtil {

	/** Strict parse of the whole text; text that does not match throws IllegalArgumentException. */
	public static Date formatStrToDate(String text, String pattern) {
		Date date = text == null ? null : DataTypeConvertUtil.parseDate(text.trim(), pattern);
		if (date == null) {
			throw new IllegalArgumentException("Date [" + text + "] does not match " + pattern);
		}
		return date;
	}
}
