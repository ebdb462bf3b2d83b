/*
 * Represents a cube column inside a column expression, deriving its type and its category from the
 * column's data type and needing no validation. It compiles to ColumnCalc, which reads the row's
 * value from the evaluator's parameters when evaluated in Java and renders as the column's SQL
 * expression when translated.
 */
package visu.platform.analyzer.engineer.base.exp;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.SqlTranslator;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.base.type.BooleanType;
import visu.platform.analyzer.engineer.base.type.DateTimeType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.StringType;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * A reference to a cube column inside a column expression, e.g. {@code Year([order_date])}.
 */
public class ColumnExpr implements Exp {
	private final Column column;

	public ColumnExpr(Column column) {
		this.column = column;
	}

	public Column getColumn() {
		return column;
	}

	public Type getType() {
		DataTypeEnum dataType = column.getDataType();
		// A column without a data type is treated as a string.
		if (dataType == null) {
			return new StringType();
		}
		switch (dataType) {
		case Date:
		case DateTime:
			return new DateTimeType();
		case Boolean:
			return new BooleanType();
		default:
			// Any other numeric data type becomes NumericType; everything else falls back to
			// StringType.
			return dataType.isNumeric() ? new NumericType() : new StringType();
		}
	}

	/** 7 numeric, 9 string, 5 logical or 15 date-time, after the column's data type. */
	public int getCategory() {
		// Computed from getType, so the two methods stay consistent: a Date column is a
		// DateTimeType and so has category 15.
		Type type = getType();
		return type instanceof NumericType ? 7 : type instanceof BooleanType ? 5
			: type instanceof DateTimeType ? 15 : 9;
	}

	public Exp accept(Validator validator) {
		// A column reference is already resolved, so validation returns it unchanged.
		return this;
	}

	public ColumnExpr clone() {
		// The expression holds only a final reference, so the same instance is shared instead of
		// copied.
		return this;
	}

	public Object accept(MdxVisitor visitor) {
		return visitor.visit(this);
	}

	public Calc accept(ExpCompiler compiler) {
		// A new calc is built on each compile; it has no child calcs, so it depends on no
		// hierarchy.
		return new ColumnCalc(this);
	}

	public String toString() {
		return column.getName();
	}

	/**
	 * Reads the column's value from the evaluator's parameters, keyed by bit position; translates
	 * to the column's SQL expression.
	 */
	public static class ColumnCalc extends AbstractCalc implements SqlTranslator {
		private final Column column;

		public ColumnCalc(ColumnExpr exp) {
			super(exp);
			this.column = exp.column;
		}

		public Column getColumn() {
			return column;
		}

		public Object evaluate(Evaluator evaluator) {
			// Reads the entry at the column's bit position from the evaluator's parameters; a null
			// there becomes DOUBLE_NULL, null or false through the typed evaluate methods.
			return evaluator.getParameters().get(column.getBitPosition());
		}

		public String translateSql() {
			return column.getExpression();
		}
	}
}
