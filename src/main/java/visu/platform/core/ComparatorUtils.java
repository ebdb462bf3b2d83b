package visu.platform.core;

import java.util.Date;

import visu.platform.support.DataTypeConvertUtils;

/**
 * Comparison of filter values by column type (DataTypeEnum.toVSColumnType() codes: 3 date, 1/5/6/11
 * numeric, anything else text).
 */
public class ComparatorUtils {

	/**
	 * Negative, zero or positive as a is before, equal to or after b. Null comes before any value. Dates
	 * and numbers are compared by value when both sides convert, otherwise as text.
	 */
	public static int compare(Object a, int vsColumnType, Object b) {
		if (a == null || b == null) {
			// Two nulls are equal, and null sorts before any value.
			return a == b ? 0 : a == null ? -1 : 1;
		}
		if (vsColumnType == 3) {
			Date da = DataTypeConvertUtils.objectToDate(a);
			Date db = DataTypeConvertUtils.objectToDate(b);
			// Falls through to the text comparison when either side does not convert.
			if (da != null && db != null) {
				return da.compareTo(db);
			}
		} else if (vsColumnType == 1 || vsColumnType == 5 || vsColumnType == 6 || vsColumnType == 11) {
			Double na = DataTypeConvertUtils.objectToDouble(a);
			Double nb = DataTypeConvertUtils.objectToDouble(b);
			if (na != null && nb != null) {
				// Double.compareTo puts NaN after every other value and -0.0 before 0.0.
				return na.compareTo(nb);
			}
		}
		// String.compareTo is case-sensitive and goes by character code, so "B" sorts before "a".
		return DataTypeConvertUtils.getString(a, vsColumnType).compareTo(DataTypeConvertUtils.getString(b, vsColumnType));
	}

	/**
	 * 2 when both values are present, so they can be matched as text; otherwise 0 when both are null, -1
	 * when only right is null and 1 when only value is null.
	 */
	public static int preCompare(Object right, int vsColumnType, Object value) {
		if (right != null && value != null) {
			return 2;
		}
		return right == value ? 0 : right == null ? -1 : 1;
	}
}
