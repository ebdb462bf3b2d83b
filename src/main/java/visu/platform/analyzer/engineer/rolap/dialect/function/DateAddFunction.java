/*
 * Renders an Oracle-style date addition from three arguments: a date-part code, an interval count
 * and a date expression. Year, quarter and month codes become an add_months call with the count
 * scaled to months. Day, week, hour, minute and second codes add a number of days with plain date
 * arithmetic. Unknown codes or a wrong argument count throw TranslateException.
 */
package visu.platform.analyzer.engineer.rolap.dialect.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Type;

/**
 * 
 * 添加时间
 * 
 */
public class DateAddFunction implements SQLFunction {
	private final static String ADDMONTHS = "add_months";// oracle日期函数，添加月
	private final Type type;

	@Override
	public Type getReturnType(Type columnType) {
		// no return type
		return null;
	}

	public DateAddFunction(Type type) {
		this.type = type;
	}

	@Override
	public boolean hasArguments() {
		return false;
	}

	@Override
	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	public String render(List<String> args) {
		if (args.size() != 3) {
			throw new TranslateException("参数个数不对！");
		}
		String datePart = ((String) args.get(0)).toUpperCase().replace("'", "")
				.trim();
		// The count is parsed as a double, so every number appended below prints with a decimal
		// point: code YYYY with count 2 gives add_months(d,24.0).
		double interval = Double.valueOf((String) args.get(1));
		StringBuilder sb = new StringBuilder();
		String dateStr = (String) args.get(2);
		// Units below a day are written as fractions of a day: H divides by 24, MI by 1440 and S
		// by 86400, so code H with count 6 gives (d+6.0/24). W and WW multiply the count by 7.
		if (datePart.equals("YYYY"))
			return sb.append(ADDMONTHS).append('(').append(dateStr).append(',')
					.append(12 * interval).append(')').toString();
		else if (datePart.equals("Q"))
			return sb.append(ADDMONTHS).append('(').append(dateStr).append(',')
					.append(3 * interval).append(')').toString();
		else if (datePart.equals("M"))
			return sb.append(ADDMONTHS).append('(').append(dateStr).append(',')
					.append(interval).append(')').toString();
		else if (datePart.equals("Y") || datePart.equals("D"))
			return sb.append('(').append(dateStr).append('+').append(interval)
					.append(')').toString();
		else if (datePart.equals("W"))
			return sb.append('(').append(dateStr).append('+')
					.append(interval * 7).append(')').toString();
		else if (datePart.equals("WW"))
			return sb.append('(').append(dateStr).append('+')
					.append(interval * 7).append(')').toString();
		else if (datePart.equals("H"))
			return sb.append('(').append(dateStr).append('+').append(interval)
					.append('/').append(24).append(')').toString();
		else if (datePart.equals("MI"))
			return sb.append('(').append(dateStr).append('+').append(interval)
					.append('/').append(1440).append(')').toString();
		else if (datePart.equals("S"))
			return sb.append('(').append(dateStr).append('+').append(interval)
					.append('/').append(86400).append(')').toString();
		else
			throw new TranslateException("DateDiff参数[0]不对！");

	}
}
