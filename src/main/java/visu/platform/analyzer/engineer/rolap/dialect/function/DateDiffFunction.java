/*
 * Renders an Oracle-style date difference from three arguments: a date-part code, an end date and
 * a start date. Month-based codes fill the months_between template and divide by the months in
 * each unit. Day-based codes subtract truncated dates and multiply by the units in a day. Both
 * paths go through assembleStatement, which fills a template's digit placeholders, while the S
 * code builds its expression directly. Unknown codes or a wrong argument count throw
 * TranslateException.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * 
 * 取时间差
 */
public class DateDiffFunction implements SQLFunction {
	private final String name;
	private final Type type;
	// oracle日期表达式模板：0为日期部分，1为结束日期，2为开始日期
	private static String[] templates = {
			"months_between(trunc(1,'0'),trunc(2,'0'))/", // 年(季、月)
			"(trunc(1,'0')-trunc(2,'0'))*" // 周(天、小时、分)
	};

	public DateDiffFunction(final String name, final Type type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public Type getReturnType(Type columnType) {
		return this.type;

	}

	@Override
	public boolean hasArguments() {
		return false;
	}

	@Override
	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	@Override
	public String render(List<String> args) {
		if (args.size() != 3) {
			throw new TranslateException("参数个数不对！");
		}
		String datePart = ((String) args.get(0)).toUpperCase().replace("'", "")
				.trim();

		// For example, code Q with dates e and s gives
		// months_between(trunc(e,'Q'),trunc(s,'Q'))/3, and code W gives
		// (trunc(e,'D')-trunc(s,'D'))*1/7.
		if (datePart.equals("YYYY"))
			return assembleStatement(args, templates[0], "YEAR").append(12)
					.toString();
		else if (datePart.equals("Q"))
			return assembleStatement(args, templates[0], "Q").append(3)
					.toString();
		else if (datePart.equals("M"))
			return assembleStatement(args, templates[0], "MM").append(1)
					.toString();
		else if (datePart.equals("Y") || datePart.equals("D"))
			return assembleStatement(args, templates[1], "DD").append(1)
					.toString();
		else if (datePart.equals("W"))
			return assembleStatement(args, templates[1], "D").append("1/7")
					.toString();
		else if (datePart.equals("WW"))
			return assembleStatement(args, templates[1], "D").append("1/7")
					.toString();
		else if (datePart.equals("H"))
			return assembleStatement(args, templates[1], "HH24").append(24)
					.toString();
		else if (datePart.equals("MI"))
			return assembleStatement(args, templates[1], "MI").append(1440)
					.toString();
		else if (datePart.equals("S")) {
			// Seconds skip the template and trunc, giving (e-s)*86400.
			StringBuilder sb = new StringBuilder();
			return sb.append('(').append(args.get(1)).append('-')
					.append(args.get(2)).append(')').append('*').append(86400)
					.toString();
		} else
			throw new TranslateException("DateDiff参数[0]不对！");

	}

	public static StringBuilder assembleStatement(List<String> args, String template,
			String datePart) {
		String endDate = ((String) args.get(1));
		String startDate = ((String) args.get(2));
		StringBuilder sb = new StringBuilder((template.length()
				+ endDate.length() + startDate.length()) + 20);
		// Only the template is scanned, so digits inside the date expressions are copied as they
		// are, and a template digit other than 0, 1 or 2 would be dropped.
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			if (Character.isDigit(c)) {
				if (c == '0')
					sb.append(datePart);
				else if (c == '1')
					sb.append(endDate);
				else if (c == '2')
					sb.append(startDate);
			} else
				sb.append(c);
		}
		return sb;
	}

}
