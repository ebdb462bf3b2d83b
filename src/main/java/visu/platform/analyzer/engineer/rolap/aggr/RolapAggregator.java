/*
 * Maps an aggregation kind to the SQL aggregate wrapped around a column expression, and to the
 * data type of the result. Most kinds are rendered through the current dialect's function table,
 * so their SQL text depends on that dialect. Sample standard deviation and standard error are
 * written out literally here.
 */
package visu.platform.analyzer.engineer.rolap.aggr;

import java.util.Collections;

import visu.platform.analyzer.engineer.rolap.dialect.DialectFactory;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * Writes a measure's aggregation in SQL. None, Agg (already aggregated expressions) and
 * OriginalValue keep the operand as it is.
 */
public class RolapAggregator implements Aggregator {
	private final AggreationEnum aggreation;

	public RolapAggregator(AggreationEnum aggreation) {
		// A null kind is stored as None, so both switches fall to their default branch and pass
		// the operand and its type through unchanged.
		this.aggreation = aggreation == null ? AggreationEnum.None : aggreation;
	}

	public DataTypeEnum getAggregateType(DataTypeEnum dataType) {
		switch (aggreation) {
		case Count:
		case DisCount:
			return DataTypeEnum.Integer;
		case Sum:
		case Avg:
		case Median:
		case Std:
		case Ste:
			return DataTypeEnum.Double;
		default:
			return dataType;
		}
	}

	public String getExpression(String operand) {
		switch (aggreation) {
		case Sum:
			return render(SQLFunctionEnum.SUM, operand);
		case Avg:
			return render(SQLFunctionEnum.AVG, operand);
		case Count:
			return render(SQLFunctionEnum.COUNT, operand);
		case DisCount:
			return render(SQLFunctionEnum.DISCOUNT, operand);
		case Max:
			return render(SQLFunctionEnum.MAX, operand);
		case Min:
			return render(SQLFunctionEnum.MIN, operand);
		case Median:
			return render(SQLFunctionEnum.MEDIAN, operand);
		case Std:
			return "stddev_samp(" + operand + ")";
		case Ste:
			// Standard error is the sample standard deviation divided by the square root of the
			// non-null value count. For example, a deviation of 4 over 16 values gives 4/4 = 1.
			return "(stddev_samp(" + operand + ")/sqrt(count(" + operand + ")))";
		default:
			return operand;
		}
	}

	private static String render(SQLFunctionEnum fun, String operand) {
		// The function is looked up in the factory's dialect on every call rather than held.
		SQLFunction function = DialectFactory.buildDialect().getFunctions().get(fun);
		return function.render(Collections.singletonList(operand));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RolapAggregator && ((RolapAggregator) o).aggreation == aggreation;
	}

	@Override
	public int hashCode() {
		return aggreation.hashCode();
	}

	@Override
	public String toString() {
		return aggreation.name();
	}
}
