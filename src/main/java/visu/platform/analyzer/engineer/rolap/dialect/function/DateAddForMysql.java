/*
 * Renders a MySQL date addition as (date + INTERVAL n UNIT) from three arguments: a date-part
 * code, an interval count and a date expression. The code is uppercased and stripped of single
 * quotes before lookup, and an unknown code or a wrong argument count throws TranslateException.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * 
 * 添加时间
 */
public class DateAddForMysql implements SQLFunction {
	private Type type;

	public DateAddForMysql(Type type) {
		this.type = type;
	}

	@Override
	public Type getReturnType(Type type) {
		// no return type
		return null;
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
		String datePart = (args.get(0)).toUpperCase().replace("'", "").trim();
		// The count is parsed as a double, so a count of 3 is written as 3.0, giving (d + INTERVAL
		// 3.0 MONTH) for code M.
		double interval = Double.valueOf(args.get(1));
		StringBuilder sb = new StringBuilder();
		String dateStr = args.get(2);
		sb.append('(').append(dateStr).append(" + INTERVAL ")
				.append(interval).append(' ');
		// Y and D both map to DAY, and W and WW both map to WEEK.
		if (datePart.equals("YYYY"))
			sb.append("YEAR");
		else if (datePart.equals("Q"))
			sb.append("QUARTER");
		else if (datePart.equals("M"))
			sb.append("MONTH");
		else if (datePart.equals("Y") || datePart.equals("D"))
			sb.append("DAY");
		else if (datePart.equals("W"))
			sb.append("WEEK");
		else if (datePart.equals("WW"))
			sb.append("WEEK");
		else if (datePart.equals("H"))
			sb.append("HOUR");
		else if (datePart.equals("MI"))
			sb.append("MINUTE");
		else if (datePart.equals("S"))
			sb.append("SECOND");
		else
			throw new TranslateException("DateDiff参数[0]不对！");
		return sb.append(')').toString();

	}
}
