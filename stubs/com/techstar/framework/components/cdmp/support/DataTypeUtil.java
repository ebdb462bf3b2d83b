/* Stand-in for the framework's DataTypeUtil: the ValueMeta type code of a Java value. */
package com.techstar.framework.components.cdmp.support;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

public class DataTypeUtil {

	/** Double/Float 1, String and null 2, Date 3, Timestamp 4, Boolean 5, whole numbers 6, BigDecimal/BigInteger 7, byte[] 9. */
	public static int getDataType(Object value) {
		if (value instanceof Double || value instanceof Float) {
			return 1;
		}
		if (value instanceof Timestamp) {
			return 4;
		}
		if (value instanceof Date) {
			return 3;
		}
		if (value instanceof Boolean) {
			return 5;
		}
		if (value instanceof BigDecimal || value instanceof BigInteger) {
			return 7;
		}
		if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return 6;
		}
		if (value instanceof Number) {
			return 1;
		}
		if (value instanceof byte[]) {
			return 9;
		}
		return 2;
	}
}
