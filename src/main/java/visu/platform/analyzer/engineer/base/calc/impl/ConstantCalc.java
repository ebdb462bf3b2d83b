/*
 * Holds a fixed value and its type, returning the value on every evaluation and rendering it as a
 * SQL literal.
 */
package visu.platform.analyzer.engineer.base.calc.impl;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.SqlTranslator;
import visu.platform.analyzer.engineer.base.Type;

/**
 * A calc that always returns the same value; translates to a SQL literal.
 */
public class ConstantCalc extends AbstractCalc implements SqlTranslator {
	private final Type type;
	private final Object value;

	public ConstantCalc(Type type, Object value) {
		// No expression is kept, so getType is overridden to return the stored type instead of
		// reading exp.
		super(null);
		this.type = type;
		this.value = value;
	}

	/** A constant null of the given type. */
	public static ConstantCalc constantNull(Type type) {
		return new ConstantCalc(type, null);
	}

	public Object evaluate(Evaluator evaluator) {
		return value;
	}

	public Type getType() {
		return type;
	}

	public String translateSql() {
		// Numbers go through AbstractCalc.toString, so 3.0 renders as 3 and the numeric null
		// marker as null. Booleans become the predicates 1=1 or 1=0. Other values are quoted with
		// single quotes doubled, so O'Brien renders as 'O''Brien'.
		if (value == null) {
			return "null";
		}
		if (value instanceof Number) {
			String s = AbstractCalc.toString(value);
			return s == null ? "null" : s;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1=1" : "1=0";
		}
		String s = value instanceof Date ? DateFormatUtils.format((Date) value, "yyyy-MM-dd HH:mm:ss")
			: value.toString();
		return "'" + s.replace("'", "''") + "'";
	}
}
