/* Stand-in for the framework's DataTypeConvertUtils: number conversions of plain values (null stays null). */
package com.techstar.framework.components.cdmp.support;

public class DataTypeConvertUtils {

	public static Double objectToDouble(Object value) {
		return DataTypeConvertUtil.getNumber(value);
	}

	/** Fractions are cut off. */
	public static Integer objectToInt(Object value) {
		Double d = DataTypeConvertUtil.getNumber(value);
		return d == null ? null : Integer.valueOf(d.intValue());
	}
}
