/* Stand-in for the framework's DataTypeConvertUtil: converts a plain Java value to one of the typed-row
 * types (Double, Long, BigDecimal, String, Date, Boolean). Bad input throws IllegalArgumentException. */
package com.techstar.framework.components.cdmp.support;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataTypeConvertUtil {

	/** Tried in order; the first that takes the whole text wins. */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMddHHmmss", "yyyyMMdd",
			"yyyy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日", "yyyy-MM", "yyyy年MM月" };

	public static Double getNumber(Object value) {
		if (value == null || value instanceof Double) {
			return (Double) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			return s.isEmpty() ? null : Double.valueOf(s.replace(",", ""));
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1.0 : 0.0;
		}
		if (value instanceof Date) {
			return (double) ((Date) value).getTime();
		}
		throw cannot(value, "number");
	}

	/** Fractions are rounded half up. */
	public static Long getInteger(Object value) {
		if (value == null || value instanceof Long) {
			return (Long) value;
		}
		if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof BigInteger) {
			return ((Number) value).longValue();
		}
		if (value instanceof Double || value instanceof Float) {
			return Math.round(((Number) value).doubleValue());
		}
		BigDecimal big = getBigNumber(value);
		return big == null ? null : big.setScale(0, RoundingMode.HALF_UP).longValue();
	}

	public static BigDecimal getBigNumber(Object value) {
		if (value == null || value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof BigInteger) {
			return new BigDecimal((BigInteger) value);
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			return s.isEmpty() ? null : new BigDecimal(s.replace(",", ""));
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (value instanceof Date) {
			return BigDecimal.valueOf(((Date) value).getTime());
		}
		throw cannot(value, "big number");
	}

	/** Numbers in plain notation without trailing zeros, dates as yyyy-MM-dd HH:mm:ss. */
	public static String getString(Object value) {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return String.valueOf(d);
			}
			return plain(BigDecimal.valueOf(d));
		}
		if (value instanceof BigDecimal) {
			return plain((BigDecimal) value);
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	public static Date getDate(Object value) {
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			return s.isEmpty() ? null : parseDate(s);
		}
		throw cannot(value, "date");
	}

	/** Y, YES, TRUE, 1 and 是 are true (any case); other text is false. */
	public static Boolean getBoolean(Object value) {
		if (value == null || value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.isEmpty()) {
				return null;
			}
			return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("TRUE") || s.equals("1") || s.equals("是");
		}
		throw cannot(value, "boolean");
	}

	/** Parses text in one of the common date layouts. */
	public static Date parseDate(String text) {
		for (String pattern : DATE_PATTERNS) {
			Date date = parseDate(text, pattern);
			if (date != null) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + text);
	}

	/** Strict parse of the whole text; null when it does not match. */
	public static Date parseDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		return date != null && pos.getIndex() == text.length() ? date : null;
	}

	private static String plain(BigDecimal value) {
		return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}

	private static IllegalArgumentException cannot(Object value, String type) {
		return new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " [" + value + "] to " + type);
	}
}
