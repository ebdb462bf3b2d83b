package visu.platform.support;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	/** The date in the given SimpleDateFormat pattern; null for a null date. */
	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat on each call, because the class is not thread-safe.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
