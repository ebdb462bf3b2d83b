/*
 * Static functions for use in expressions. Annotations give each one its function name, signature
 * text, category and description. The math functions wrap java.lang.Math, the text functions wrap
 * String methods and clamp their indexes, and the date functions use Calendar in the default time
 * zone. Now and Today are registered as dynamic functions when the class loads, and they read the
 * time through DynamicFunHelper's thread-local holder, which QueryFacade removes after each query.
 * DateDiff and DateAdd trim and upper-case the interval, handle calendar intervals with field
 * arithmetic, and take fixed millisecond lengths for the others from unitMillis.
 */
package visu.platform.analyzer.engineer.function.vba;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import visu.platform.analyzer.engineer.function.DynamicFunHelper;
import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.JavaFunDef.Description;
import visu.platform.analyzer.engineer.function.JavaFunDef.FunctionCategory;
import visu.platform.analyzer.engineer.function.JavaFunDef.FunctionName;
import visu.platform.analyzer.engineer.function.JavaFunDef.Signature;

/**
 * VBA style functions. Date intervals are those of the SQL DateDiff/DateAdd: yyyy, q, m, y or d,
 * w or ww (days in DateDiff, weeks in DateAdd), h, mi, s.
 */
public abstract class Vba {
	static {
		// Now and Today read the time once per evaluation thread
		DynamicFunHelper.registerDynamicFun("now");
		DynamicFunHelper.registerDynamicFun("today");
	}

	/**
	 * The largest integer not greater than the number.
	 */
	static double intNative(double number) {
		// Int uses this, so Int(-2.5) is -3, while Fix(-2.5) is -2.
		return Math.floor(number);
	}

	// ---- math ----

	@FunctionName("Abs") @Signature("Abs(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the absolute value of a number.")
	public static double abs(double number) {
		return Math.abs(number);
	}

	@FunctionName("Sgn") @Signature("Sgn(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns 1, 0 or -1 indicating the sign of a number.")
	public static double sgn(double number) {
		// Math.signum returns -1.0, 0.0 or 1.0, and NaN for NaN.
		return Math.signum(number);
	}

	@FunctionName("Int") @Signature("Int(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the integer portion of a number; a negative number gives the first integer less than or equal to it.")
	public static double int_(double number) {
		return intNative(number);
	}

	@FunctionName("Fix") @Signature("Fix(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the integer portion of a number; a negative number gives the first integer greater than or equal to it.")
	public static double fix(double number) {
		// Truncates toward zero: Fix(2.7) is 2 and Fix(-2.7) is -2.
		return number < 0 ? Math.ceil(number) : Math.floor(number);
	}

	@FunctionName("Round") @Signature("Round(number, digits)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns a number rounded to a specified number of decimal places.")
	public static double round(double number, double digits) {
		// Going through Double.toString rounds the short decimal text. So Round(2.675, 2) rounds
		// "2.675" half up to 2.68, rather than the binary value just below it. Digits are
		// truncated to an int, and negative digits round left of the point: Round(1250, -2) is
		// 1300.
		return new java.math.BigDecimal(Double.toString(number))
				.setScale((int) digits, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	@FunctionName("Sqrt") @Signature("Sqrt(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the square root of a number.")
	public static double sqrt(double number) {
		// A negative number gives NaN.
		return Math.sqrt(number);
	}

	@FunctionName("Exp") @Signature("Exp(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns e (the base of natural logarithms) raised to a power.")
	public static double exp(double number) {
		return Math.exp(number);
	}

	@FunctionName("Ln") @Signature("Ln(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the natural logarithm of a number.")
	public static double ln(double number) {
		// Zero gives negative infinity and a negative number gives NaN.
		return Math.log(number);
	}

	@FunctionName("Sin") @Signature("Sin(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the sine of an angle given in radians.")
	public static double sin(double number) {
		return Math.sin(number);
	}

	@FunctionName("Cos") @Signature("Cos(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the cosine of an angle given in radians.")
	public static double cos(double number) {
		return Math.cos(number);
	}

	@FunctionName("Tan") @Signature("Tan(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the tangent of an angle given in radians.")
	public static double tan(double number) {
		return Math.tan(number);
	}

	@FunctionName("Atan") @Signature("Atan(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the arctangent of a number, in radians.")
	public static double atan(double number) {
		return Math.atan(number);
	}

	@FunctionName("Floor") @Signature("Floor(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the largest integer less than or equal to a number.")
	public static double floor(double number) {
		return Math.floor(number);
	}

	@FunctionName("Ceil") @Signature("Ceil(number)") @FunctionCategory(FunCategory.MATH)
	@Description("Returns the smallest integer greater than or equal to a number.")
	public static double ceil(double number) {
		return Math.ceil(number);
	}

	// ---- text ----

	@FunctionName("LCase") @Signature("LCase(string)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string converted to lowercase.")
	public static String lcase(String string) {
		// LCase and Lower behave the same; both convert using the default locale.
		return string.toLowerCase();
	}

	@FunctionName("Lower") @Signature("Lower(string)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string converted to lowercase.")
	public static String lower(String string) {
		return string.toLowerCase();
	}

	@FunctionName("Upper") @Signature("Upper(string)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string converted to uppercase.")
	public static String upper(String string) {
		return string.toUpperCase();
	}

	@FunctionName("Trim") @Signature("Trim(string)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string without leading and trailing spaces.")
	public static String trim(String string) {
		// String.trim removes every character up to and including the space, control characters
		// too, while LTrim and RTrim remove only regex whitespace.
		return string.trim();
	}

	@FunctionName("LTrim") @Signature("LTrim(string)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string without leading spaces.")
	public static String ltrim(String string) {
		return string.replaceAll("^\\s+", "");
	}

	@FunctionName("RTrim") @Signature("RTrim(string)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string without trailing spaces.")
	public static String rtrim(String string) {
		return string.replaceAll("\\s+$", "");
	}

	@FunctionName("Left") @Signature("Left(string, length)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a specified number of characters from the left side of a string.")
	public static String left(String string, double length) {
		// The length is truncated to an int and clamped between 0 and the string length:
		// Left("abc", 5) is "abc" and Left("abc", -1) is "".
		return string.substring(0, Math.max(0, Math.min((int) length, string.length())));
	}

	@FunctionName("Right") @Signature("Right(string, length)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a specified number of characters from the right side of a string.")
	public static String right(String string, double length) {
		// The same clamping, counted from the end: Right("abcde", 2) takes the substring from 5 -
		// 2 = 3, which is "de".
		return string.substring(string.length() - Math.max(0, Math.min((int) length, string.length())));
	}

	@FunctionName("Substring") @Signature("Substring(string, start, length)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns length characters of a string starting at position start (1 is the first character).")
	public static String substring(String string, double start, double length) {
		// start is 1-based, and both ends are clamped into the string, so bad indexes never throw.
		// Substring("abcdef", 2, 3) takes 1 to 4, which is "bcd". Substring("abc", 0, 2) starts at
		// index 0, which gives "ab".
		int from = Math.min(Math.max((int) start - 1, 0), string.length());
		return string.substring(from, Math.min(from + Math.max((int) length, 0), string.length()));
	}

	@FunctionName("Replace") @Signature("Replace(string, find, replacement)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns a string in which every occurrence of find is replaced by replacement.")
	public static String replace(String string, String find, String replacement) {
		// find is matched as literal text, not as a regular expression.
		return string.replace(find, replacement);
	}

	@FunctionName("InStr") @Signature("InStr(string, find)") @FunctionCategory(FunCategory.TEXT)
	@Description("Returns the position of the first occurrence of find in a string (1 is the first character), or 0.")
	public static double instr(String string, String find) {
		// A missing find gives -1 + 1 = 0, and an empty find gives 1.
		return string.indexOf(find) + 1;
	}

	// ---- date and time ----

	@FunctionName("Now") @Signature("Now()") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the current date and time.")
	public static Date now() {
		return DynamicFunHelper.ThreadLocalHolder.getCurrentDate();
	}

	@FunctionName("Today") @Signature("Today()") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the current date, without time.")
	public static Date today() {
		// The calendar is cloned, so zeroing the time fields leaves the holder's calendar
		// unchanged for later calls on the thread.
		Calendar c = (Calendar) DynamicFunHelper.ThreadLocalHolder.getCurrentCalendar().clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@FunctionName("Date") @Signature("Date(string)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Converts a string of the form yyyy-MM-dd to a date.")
	public static Date date(String string) {
		// SimpleDateFormat.parse reads from the start of the text and ignores anything after the
		// date; text that does not parse throws IllegalArgumentException from cDate.
		return cDate(string, "yyyy-MM-dd");
	}

	@FunctionName("DateTime") @Signature("DateTime(string)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Converts a string of the form yyyy-MM-dd HH:mm:ss to a date and time.")
	public static Date dateTime(String string) {
		return cDate(string, "yyyy-MM-dd HH:mm:ss");
	}

	@FunctionName("DateSerial") @Signature("DateSerial(year, month, day)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the date of a year, month and day.")
	public static Date dateSerial(double year, double month, double day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time, so the result is at midnight. The month argument is
		// 1-based, while Calendar's month is 0-based. Calendar is lenient, so month 13 rolls into
		// January of the next year.
		c.clear();
		c.set((int) year, (int) month - 1, (int) day);
		return c.getTime();
	}

	@FunctionName("Year") @Signature("Year(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the year of a date.")
	public static double year(Date date) {
		return field(date, Calendar.YEAR);
	}

	@FunctionName("Quarter") @Signature("Quarter(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the quarter (1 to 4) of a date.")
	public static double quarter(Date date) {
		// field returns the int month 0 to 11, so the division truncates: month index 4 gives 4 /
		// 3 + 1 = 2.
		return field(date, Calendar.MONTH) / 3 + 1;
	}

	@FunctionName("Month") @Signature("Month(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the month (1 to 12) of a date.")
	public static double month(Date date) {
		return field(date, Calendar.MONTH) + 1;
	}

	@FunctionName("Day") @Signature("Day(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the day of the month (1 to 31) of a date.")
	public static double day(Date date) {
		return field(date, Calendar.DAY_OF_MONTH);
	}

	@FunctionName("Hour") @Signature("Hour(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the hour (0 to 23) of a time.")
	public static double hour(Date date) {
		return field(date, Calendar.HOUR_OF_DAY);
	}

	@FunctionName("Minute") @Signature("Minute(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the minute (0 to 59) of a time.")
	public static double minute(Date date) {
		return field(date, Calendar.MINUTE);
	}

	@FunctionName("Second") @Signature("Second(date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the second (0 to 59) of a time.")
	public static double second(Date date) {
		return field(date, Calendar.SECOND);
	}

	@FunctionName("DateDiff") @Signature("DateDiff(interval, endDate, startDate)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns the number of intervals (yyyy, q, m, d, w, h, mi, s) from startDate to endDate.")
	public static double dateDiff(String interval, Date endDate, Date startDate) {
		String part = interval.trim().toUpperCase();
		if (part.equals("YYYY") || part.equals("Q") || part.equals("M")) {
			// Calendar intervals compare only the year and month fields and ignore the day. From a
			// date in month index 11 to one in month index 0 of the next year, this gives months =
			// 12 + 0 - 11 = 1, years = 1 and quarters = 4 + 0 - 3 = 1.
			double months = (field(endDate, Calendar.YEAR) - field(startDate, Calendar.YEAR)) * 12
					+ field(endDate, Calendar.MONTH) - field(startDate, Calendar.MONTH);
			int years = field(endDate, Calendar.YEAR) - field(startDate, Calendar.YEAR);
			return part.equals("M") ? months : part.equals("Q")
					? years * 4 + field(endDate, Calendar.MONTH) / 3 - field(startDate, Calendar.MONTH) / 3 : years;
		}
		// Other intervals divide the millisecond gap by a fixed unit and truncate toward zero; 36
		// hours with "d" gives 1.5, which becomes 1. "Y" counts days like "D", and "W" or "WW"
		// divide by a week. An unknown interval throws from unitMillis.
		long millis = endDate.getTime() - startDate.getTime();
		return (long) (millis / (double) unitMillis(part));
	}

	@FunctionName("DateAdd") @Signature("DateAdd(interval, number, date)") @FunctionCategory(FunCategory.DATETIME)
	@Description("Returns a date to which a number of intervals (yyyy, q, m, d, w, h, mi, s) has been added.")
	public static Date dateAdd(String interval, double number, Date date) {
		String part = interval.trim().toUpperCase();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The cast truncates toward zero, so a number of 1.9 adds one interval.
		int n = (int) number;
		if (part.equals("YYYY")) {
			c.add(Calendar.YEAR, n);
		} else if (part.equals("Q")) {
			c.add(Calendar.MONTH, 3 * n);
		} else if (part.equals("M")) {
			c.add(Calendar.MONTH, n);
		} else if (part.equals("W") || part.equals("WW")) {
			// Weeks are added through the calendar's week field, while DateDiff counts weeks as
			// fixed seven-day lengths.
			c.add(Calendar.WEEK_OF_YEAR, n);
		} else {
			// Days ("D" or "Y"), hours, minutes and seconds are added as fixed milliseconds. The
			// product is a long because unitMillis returns long, and an unknown interval throws.
			return new Date(date.getTime() + n * unitMillis(part));
		}
		return c.getTime();
	}

	// ---- conversion ----

	@FunctionName("CDate") @Signature("CDate(string, format)") @FunctionCategory(FunCategory.CONVERT)
	@Description("Converts a string to a date, using a date format such as yyyy-MM-dd.")
	public static Date cDate(String string, String format) {
		try {
			// A new SimpleDateFormat is made on each call, with the default locale and time zone.
			// Only ParseException is turned into IllegalArgumentException.
			return new SimpleDateFormat(format).parse(string);
		} catch (ParseException e) {
			throw new IllegalArgumentException("'" + string + "' is not a date of the form " + format);
		}
	}

	@FunctionName("Str") @Signature("Str(value)") @FunctionCategory(FunCategory.CONVERT)
	@Description("Returns a value converted to a string.")
	public static String str(Object value) {
		// Whole numbers print without a fraction, so Str(3.0) gives "3", while Str(2.5) gives
		// "2.5" through String.valueOf. A null value prints as "null".
		if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
			return String.valueOf(((Number) value).longValue());
		}
		return String.valueOf(value);
	}

	@FunctionName("CDbl") @Signature("CDbl(value)") @FunctionCategory(FunCategory.CONVERT)
	@Description("Returns a value converted to a number.")
	public static double cDbl(Object value) {
		// Anything that is not a Number is parsed from its trimmed text. Text that does not parse
		// throws NumberFormatException, and null throws NullPointerException.
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
	}

	private static int field(Date date, int field) {
		// A new Calendar is made on each call, in the default time zone, so every field is a
		// local-time value.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}

	private static long unitMillis(String part) {
		// Fixed lengths in milliseconds: a day, a week, an hour, a minute and a second. The codes
		// arrive already upper-cased by DateDiff and DateAdd, and "Y" shares the day length.
		if (part.equals("Y") || part.equals("D")) {
			return 86400000L;
		} else if (part.equals("W") || part.equals("WW")) {
			return 604800000L;
		} else if (part.equals("H")) {
			return 3600000L;
		} else if (part.equals("MI")) {
			return 60000L;
		} else if (part.equals("S")) {
			return 1000L;
		}
		throw new IllegalArgumentException("unknown date interval '" + part + "'");
	}
}
