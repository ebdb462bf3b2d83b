/* Stand-in for the framework's ValueMeta: one typed column (name, type code, length, precision, masks) that
 * formats, parses and converts values of its type. Codes: 1 NUMBER (Double), 2 STRING, 3 DATE, 4 TIMESTAMP,
 * 5 BOOLEAN, 6 INTEGER (Long), 7 BIGNUMBER (BigDecimal), 9 BINARY (byte[]). */
package com.techstar.framework.components.cdmp.core;

import com.techstar.framework.components.cdmp.support.DataTypeConvertUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValueMeta implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_NONE = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_TIMESTAMP = 4;
	public static final int TYPE_BOOLEAN = 5;
	public static final int TYPE_INTEGER = 6;
	public static final int TYPE_BIGNUMBER = 7;
	public static final int TYPE_BINARY = 9;

	private static final String[] TYPE_NAMES = { "NONE", "NUMBER", "STRING", "DATE", "TIMESTAMP", "BOOLEAN", "INTEGER",
			"BIGNUMBER", "NONE", "BINARY" };

	private String name;
	private int type;
	private int length = -1;
	private int precision = -1;
	private String conversionMask;
	private FormatMeta formatMeta;

	public ValueMeta() {
	}

	public ValueMeta(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/** 1 for string-like types (quoted in SQL), 2 for numbers and booleans, 3 for dates. */
	public static int typeGroup(int type) {
		switch (type) {
		case TYPE_NUMBER:
		case TYPE_BOOLEAN:
		case TYPE_INTEGER:
		case TYPE_BIGNUMBER:
			return 2;
		case TYPE_DATE:
		case TYPE_TIMESTAMP:
			return 3;
		default:
			return 1;
		}
	}

	public String getTypeEn() {
		return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "NONE";
	}

	/**
	 * The mask set directly; otherwise the FormatMeta's pattern, or a default for the type when the
	 * FormatMeta has none (numbers use its precision); null without either.
	 */
	public String getConversionMask() {
		if (conversionMask != null || formatMeta == null) {
			return conversionMask;
		}
		String format = formatMeta.getFormat();
		if (format != null && format.length() > 0) {
			return format;
		}
		int digits = formatMeta.getPrecision();
		switch (type) {
		case TYPE_NUMBER:
		case TYPE_BIGNUMBER:
			return digits > 0 ? "#,##0." + "0000000000000000000000000000000".substring(0, Math.min(digits, 30)) : "#,##0.##########";
		case TYPE_INTEGER:
			return "#,##0";
		case TYPE_DATE:
			return precision == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
		case TYPE_TIMESTAMP:
			return "yyyy-MM-dd HH:mm:ss";
		case TYPE_BOOLEAN:
			return "true,false";
		default:
			return null;
		}
	}

	/** Formats a value with the conversion mask (number, date or "true,false" style boolean mask). */
	public String getString(Object value) throws CDMPException {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		String mask = getConversionMask();
		try {
			if (value instanceof Date) {
				if (mask == null) {
					mask = type == TYPE_DATE && precision == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
				}
				return new SimpleDateFormat(mask).format((Date) value);
			}
			if (value instanceof Number && mask != null) {
				return new DecimalFormat(mask).format(value);
			}
			if (value instanceof Boolean && mask != null && mask.indexOf(',') > 0) {
				String[] parts = mask.split(",", 2);
				return ((Boolean) value) ? parts[0] : parts[1];
			}
			return DataTypeConvertUtil.getString(value);
		} catch (IllegalArgumentException e) {
			throw new CDMPException("Cannot format [" + value + "] of " + name + " with mask " + mask, e);
		}
	}

	public Double getNumber(Object value) throws CDMPException {
		BigDecimal parsed = parseNumber(value);
		try {
			return parsed != null ? Double.valueOf(parsed.doubleValue()) : DataTypeConvertUtil.getNumber(value);
		} catch (IllegalArgumentException e) {
			throw new CDMPException("Cannot convert [" + value + "] of " + name + " to a number", e);
		}
	}

	public Long getInteger(Object value) throws CDMPException {
		BigDecimal parsed = parseNumber(value);
		try {
			return DataTypeConvertUtil.getInteger(parsed != null ? parsed : value);
		} catch (IllegalArgumentException e) {
			throw new CDMPException("Cannot convert [" + value + "] of " + name + " to an integer", e);
		}
	}

	public BigDecimal getBigNumber(Object value) throws CDMPException {
		BigDecimal parsed = parseNumber(value);
		try {
			return parsed != null ? parsed : DataTypeConvertUtil.getBigNumber(value);
		} catch (IllegalArgumentException e) {
			throw new CDMPException("Cannot convert [" + value + "] of " + name + " to a big number", e);
		}
	}

	public Date getDate(Object value) throws CDMPException {
		String mask = getConversionMask();
		if (value instanceof String && mask != null && !((String) value).trim().isEmpty()) {
			Date date = DataTypeConvertUtil.parseDate(((String) value).trim(), mask);
			if (date != null) {
				return date;
			}
		}
		try {
			return DataTypeConvertUtil.getDate(value);
		} catch (IllegalArgumentException e) {
			throw new CDMPException("Cannot convert [" + value + "] of " + name + " to a date", e);
		}
	}

	public Boolean getBoolean(Object value) throws CDMPException {
		String mask = getConversionMask();
		if (value instanceof String && mask != null && mask.indexOf(',') > 0) {
			String[] parts = mask.split(",", 2);
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase(parts[0].trim())) {
				return Boolean.TRUE;
			}
			if (s.equalsIgnoreCase(parts[1].trim())) {
				return Boolean.FALSE;
			}
		}
		try {
			return DataTypeConvertUtil.getBoolean(value);
		} catch (IllegalArgumentException e) {
			throw new CDMPException("Cannot convert [" + value + "] of " + name + " to a boolean", e);
		}
	}

	public byte[] getBinary(Object value) throws CDMPException {
		if (value == null || value instanceof byte[]) {
			return (byte[]) value;
		}
		return getString(value).getBytes(StandardCharsets.UTF_8);
	}

	/** Converts a value described by source (whose masks parse and format it) to this meta's type. */
	public Object convertData(ValueMeta source, Object value) throws CDMPException {
		switch (type) {
		case TYPE_NUMBER:
			return source.getNumber(value);
		case TYPE_STRING:
			return source.getString(value);
		case TYPE_DATE:
			return source.getDate(value);
		case TYPE_TIMESTAMP:
			Date date = source.getDate(value);
			return date == null || date instanceof Timestamp ? date : new Timestamp(date.getTime());
		case TYPE_BOOLEAN:
			return source.getBoolean(value);
		case TYPE_INTEGER:
			return source.getInteger(value);
		case TYPE_BIGNUMBER:
			return source.getBigNumber(value);
		case TYPE_BINARY:
			return source.getBinary(value);
		default:
			return value;
		}
	}

	/** Text parsed with a number mask; null when there is no mask or it does not take the whole text. */
	private BigDecimal parseNumber(Object value) {
		String mask = getConversionMask();
		if (!(value instanceof String) || mask == null || mask.indexOf('#') < 0 && mask.indexOf('0') < 0) {
			return null;
		}
		String s = ((String) value).trim();
		try {
			DecimalFormat format = new DecimalFormat(mask);
			format.setParseBigDecimal(true);
			ParsePosition pos = new ParsePosition(0);
			Number number = format.parse(s, pos);
			return number != null && pos.getIndex() == s.length() ? (BigDecimal) number : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public ValueMeta clone() {
		try {
			return (ValueMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setConversionMask(String conversionMask) {
		this.conversionMask = conversionMask;
	}

	public FormatMeta getFormatMeta() {
		return formatMeta;
	}

	public void setFormatMeta(FormatMeta formatMeta) {
		this.formatMeta = formatMeta;
	}
}
