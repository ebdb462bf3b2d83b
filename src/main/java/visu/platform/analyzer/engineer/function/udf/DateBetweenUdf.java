/*
 * Implements the DateBetween function, which tells whether a member's date falls in an interval
 * and returns a boolean. execute reads its three arguments in the order getParameterTypes
 * declares: a member, an interval string and a numeric flag. It turns the member name into a Date,
 * using the dimension's date format when one is set. It then either matches the name exactly or
 * tests the date against a range parsed from a date expression.
 */
package visu.platform.analyzer.engineer.function.udf;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.type.BooleanType;
import visu.platform.analyzer.engineer.base.type.MemberType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.StringType;
import visu.platform.analyzer.engineer.rolap.RolapDimension;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.model.NumberFormat;
import visu.platform.analyzer.model.support.ParameterProvider;
import visu.platform.support.DataTypeConvertUtils;
import visu.platform.support.ParseDateExpression;

public class DateBetweenUdf implements UserDefinedFunction {
	String name;
	
	public DateBetweenUdf() {
		super();
		name = "DateBetween";
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		RolapMember member = (RolapMember) arguments[0].evaluate(evaluator);
		String dateInterval = (String) arguments[1].evaluate(evaluator);
		// Any Number is accepted, and intValue truncates it; only a value equal to 1 keeps undated
		// members at the null check below.
		int isNullValueInclude = ((Number)arguments[2].evaluate(evaluator)).intValue();
		
		// The All member stands for every date, so it passes without any parsing.
		if(member.isAll()) {
			return true;
		}

		Date memberDate = null;
		RolapDimension dimension = (RolapDimension) member.getDimension();
		NumberFormat dateFormat = dimension.getDateFormat();
		if(dateFormat != null) {
			String format = dateFormat.getFormat().getFormat();
			try {
				memberDate = new SimpleDateFormat(format).parse(member.getName());
			} catch (ParseException e) {
				e.printStackTrace(); // 按维度格式解析失败时，回退到通用的日期转换。
				memberDate = DataTypeConvertUtils.objectToDate(member.getName());
			}
		}else {
			memberDate = DataTypeConvertUtils.objectToDate(member.getName());
		}
		
		if(memberDate == null) {
			// Reached when neither the format nor the generic conversion yields a date; a flag of
			// 1 keeps such members, and any other value drops them.
			return isNullValueInclude == 1;
		}
		
		// 拆分字符串中的特殊字符，判断日期是否在区间范围内。
		if(dateInterval.startsWith("=")) { // 日期固定值
			// Compares the raw name as text, not the parsed date, so "=X" passes only a member
			// whose name is exactly X.
			if(member.getName().compareTo(dateInterval.substring(1)) != 0) {
				return false;
			}else {
				return true;
			}
		}else { // 日期偏移表达式
			Date[] betDate = ParseDateExpression.parseExpression(ParameterProvider.processDateExpressParameter(dateInterval));
			// The range is half-open: betDate[0] is inclusive and betDate[1] is exclusive, so a
			// member dated exactly at the end is rejected.
			if(memberDate.equals(betDate[0]) || memberDate.after(betDate[0])) {
				if(memberDate.before(betDate[1])) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}
	}

	@Override
	public String getDescription() {
		return "Returns true if the member argument is contained in the set argument.";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Type[] getParameterTypes() {
		return new Type[] { MemberType.Unknown, new StringType(), new NumericType()};
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Type getReturnType(Type[] paramTypes) {
		return new BooleanType();
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
	
	

}
