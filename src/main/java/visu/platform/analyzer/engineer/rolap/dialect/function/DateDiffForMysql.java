/*
 * Renders a MySQL TIMESTAMPDIFF call from three arguments: a date-part code, an end date and a
 * start date. The code is normalized as in the other date functions and mapped to a MySQL unit
 * keyword, and an unknown code or a wrong argument count throws TranslateException. The return
 * type is the one given at construction.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * 
 * 取时间差
 */
public class DateDiffForMysql implements SQLFunction {
	private Type type;

	public DateDiffForMysql(Type type) {
		this.type = type;
	}

	@Override
	public Type getReturnType(Type type) {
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
		String datePart = (args.get(0)).toUpperCase().replace("'", "").trim();
		String endDate = args.get(1);
		String startDate = args.get(2);
		StringBuilder sb = new StringBuilder("TIMESTAMPDIFF(");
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
		// The dates are emitted start first, the reverse of their input order, so args [M, e, s]
		// give TIMESTAMPDIFF(MONTH,s,e), which counts from s to e.
		return sb.append(',').append(startDate).append(',').append(endDate)
				.append(')').toString();

	}

}
