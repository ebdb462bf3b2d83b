/*
 * Represents a constant by category and value. The factories fix the category, one shared instance
 * stands for NULL, and compilation turns the value into a ConstantCalc.
 */
package visu.platform.analyzer.engineer.base.exp;

import java.math.BigDecimal;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.ConstantCalc;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.ScalarType;
import visu.platform.analyzer.engineer.base.type.StringType;

/**
 * A constant: a string, a number, a symbol such as {@code BDESC}, or NULL.
 */
public class Literal implements Exp {
	/** Categories: 7 numeric, 9 string, 11 symbol, 16 null. */
	public static final int NUMERIC = 7, STRING = 9, SYMBOL = 11, NULL = 16;

	/**
	 * The shared NULL literal has a null value; its type is ScalarType and it prints as NULL.
	 */
	public static final Literal nullValue = new Literal(NULL, null);

	private final int category;
	private final Object value;

	/**
	 * Private, so that literals come only from the factories and nullValue, which pair each
	 * category with a matching value.
	 */
	private Literal(int category, Object value) {
		this.category = category;
		this.value = value;
	}

	public static Literal createString(String s) {
		return new Literal(STRING, s);
	}

	public static Literal createSymbol(String s) {
		return new Literal(SYMBOL, s);
	}

	public static Literal createNumeric(BigDecimal d) {
		return new Literal(NUMERIC, d);
	}

	public static Literal create(Number n) {
		// Numbers that are not BigDecimal are converted through their text, so the Double 0.1
		// becomes exactly 0.1 and the Integer 5 becomes 5.
		return new Literal(NUMERIC, n instanceof BigDecimal ? n : new BigDecimal(n.toString()));
	}

	public Object getValue() {
		return value;
	}

	public int getCategory() {
		return category;
	}

	public Type getType() {
		switch (category) {
		case NUMERIC:
			return new NumericType();
		case STRING:
		case SYMBOL:
			return new StringType();
		// NULL and any other category fall back to ScalarType.
		default:
			return new ScalarType();
		}
	}

	public Exp accept(Validator validator) {
		return this;
	}

	public Literal clone() {
		return this;
	}

	public Object accept(MdxVisitor visitor) {
		return visitor.visit(this);
	}

	public Calc accept(ExpCompiler compiler) {
		// BigDecimal values are handed on as doubles, so the calc's conversions and SQL rendering
		// treat them as numbers: 5 becomes 5.0, which still renders as 5.
		Object v = value instanceof BigDecimal ? (Object) ((BigDecimal) value).doubleValue() : value;
		return new ConstantCalc(getType(), v);
	}

	public String toString() {
		if (value == null) {
			return "NULL";
		}
		if (category == STRING) {
			// Strings are quoted with embedded quotes doubled; symbols and numbers print bare.
			return "'" + ((String) value).replace("'", "''") + "'";
		}
		return value.toString();
	}
}
