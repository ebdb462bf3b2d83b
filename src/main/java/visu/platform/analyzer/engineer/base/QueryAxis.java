/*
 * Holds one axis's set expression with its NON EMPTY flag, ordinal, subtotal mode and dimension
 * properties. Only the expression changes: validate replaces it with its resolved form.
 */
package visu.platform.analyzer.engineer.base;

/**
 * An axis of a query: a set expression placed on COLUMNS, ROWS, ... or the slicer.
 */
public class QueryAxis extends QueryPart {

	/** Whether subtotals are shown on the axis. */
	public enum SubtotalVisibility {
		Undefined, Hide, Show
	}

	private final boolean nonEmpty;
	private Exp exp;
	private final AxisOrdinal axisOrdinal;
	private final SubtotalVisibility subtotalVisibility;
	private final Id[] dimensionProperties;

	public QueryAxis(boolean nonEmpty, Exp set, AxisOrdinal axisOrdinal,
		SubtotalVisibility subtotalVisibility, Id[] dimensionProperties) {
		this.nonEmpty = nonEmpty;
		this.exp = set;
		this.axisOrdinal = axisOrdinal;
		this.subtotalVisibility = subtotalVisibility;
		// A null array becomes empty, so callers can iterate without a check.
		this.dimensionProperties = dimensionProperties == null ? new Id[0] : dimensionProperties;
	}

	public boolean isNonEmpty() {
		return nonEmpty;
	}

	public Exp getSet() {
		return exp;
	}

	public AxisOrdinal getAxisOrdinal() {
		return axisOrdinal;
	}

	public SubtotalVisibility getSubtotalVisibility() {
		return subtotalVisibility;
	}

	public Id[] getDimensionProperties() {
		return dimensionProperties;
	}

	void validate(Validator validator) {
		// false asks for a set expression rather than a scalar value.
		exp = validator.validate(exp, false);
	}

	public String toString() {
		// For example, "NON EMPTY {[Time].[1997]} ON ROWS"; a slicer prints as "ON SLICER".
		return (nonEmpty ? "NON EMPTY " : "") + exp + " ON " + axisOrdinal.name();
	}
}
