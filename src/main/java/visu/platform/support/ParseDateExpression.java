package visu.platform.support;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date range expressions: {@code <from>[,<to>]} ("~" may stand for the comma). Each end is either
 * <ul>
 * <li>a relative period {@code <unit>[+n|-n]} with unit year, quarter, month, week (from Monday), day,
 * hour or minute, counted from now: "day" is today, "month-1" last month, "year+1" next year;</li>
 * <li>or date text as DateConvertUtils reads it, whose precision is its period: "2015" the year,
 * "2015-10" the month, "2015-10-09" the day, "2015-10-09 12:30" the minute.</li>
 * </ul>
 * One end yields its whole period; two ends run from the start of the first period to the end of the
 * second, so "day-6,day" is the last seven days.
 */
public class ParseDateExpression {

	private static final Pattern RELATIVE = Pattern
			.compile("(?i)(year|quarter|month|week|day|hour|minute)\\s*(?:([+-])\\s*(\\d+))?");

	/** Returns {start (included), end (excluded)}; throws IllegalArgumentException for a bad expression. */
	public static Date[] parseExpression(String expression) {
		if (expression == null || expression.trim().isEmpty()) {
			throw new IllegalArgumentException("日期表达式为空");
		}
		// A trailing empty end is dropped by split, so "day," is a single end, the same as "day".
		String[] ends = expression.trim().split("\\s*[,~]\\s*");
		if (ends.length > 2) {
			throw new IllegalArgumentException("不能识别的日期表达式: " + expression);
		}
		LocalDateTime[] first = period(ends[0], expression);
		LocalDateTime[] last = ends.length == 2 ? period(ends[1], expression) : first;
		// The end is the end of the last period, excluded. On 2015-10-09, "day-6,day" runs from
		// 2015-10-03 00:00 to 2015-10-10 00:00.
		return new Date[] { toDate(first[0]), toDate(last[1]) };
	}

	/** The {start, end} of the period one end names. */
	private static LocalDateTime[] period(String end, String expression) {
		Matcher m = RELATIVE.matcher(end);
		ChronoUnit unit;
		LocalDateTime start;
		if (m.matches()) {
			unit = unitOf(m.group(1).toLowerCase());
			// The sign applies to the count: "month-2" gives -2, and no count gives 0.
			int offset = m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) * ("-".equals(m.group(2)) ? -1 : 1);
			// A quarter is three months, so the offset and the length are both counted in threes.
			int step = "quarter".equalsIgnoreCase(m.group(1)) ? 3 : 1;
			// Example: at 2015-10-09 14:20, "month-1" starts at 2015-09-01 00:00 and ends at
			// 2015-10-01 00:00.
			start = truncate(LocalDateTime.now(), m.group(1).toLowerCase()).plus((long) offset * step, unit);
			return new LocalDateTime[] { start, start.plus(step, unit) };
		}
		Date date = DateConvertUtils.string2Date(end, false);
		if (date == null) {
			throw new IllegalArgumentException("不能识别的日期表达式: " + expression);
		}
		start = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
		String[] fields = end.trim().split("[-/ :.]");
		// the number of fields written gives the precision; "20151009" is a day
		int length = end.trim().length();
		// "2015-10" has 2 fields and is a month. "20151009" (8 characters) is a day, and 14
		// characters is a second. Any other single field is a year.
		int count = fields.length > 1 ? fields.length : length == 8 ? 3 : length == 14 ? 6 : 1;
		unit = new ChronoUnit[] { ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS,
				ChronoUnit.MINUTES, ChronoUnit.SECONDS }[Math.min(count, 6) - 1];
		return new LocalDateTime[] { start, start.plus(1, unit) };
	}

	private static ChronoUnit unitOf(String name) {
		switch (name) {
		case "year":
			return ChronoUnit.YEARS;
		case "quarter":
		case "month":
			return ChronoUnit.MONTHS;
		case "week":
			return ChronoUnit.WEEKS;
		case "day":
			return ChronoUnit.DAYS;
		case "hour":
			return ChronoUnit.HOURS;
		default:
			return ChronoUnit.MINUTES;
		}
	}

	private static LocalDateTime truncate(LocalDateTime now, String name) {
		switch (name) {
		case "year":
			return now.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
		case "quarter":
			// (month - 1) / 3 * 3 + 1 is the quarter's first month: August (8) gives 7, and
			// October (10) gives 10.
			return now.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1).withMonth((now.getMonthValue() - 1) / 3 * 3 + 1);
		case "month":
			return now.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
		case "week":
			return now.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		default:
			// Day truncates to midnight. Hour and minute truncate to their own unit.
			return now.truncatedTo(unitOf(name));
		}
	}

	private static Date toDate(LocalDateTime time) {
		// The system default zone is used. In a daylight-saving gap, atZone moves the time forward
		// by the gap.
		return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
	}
}
