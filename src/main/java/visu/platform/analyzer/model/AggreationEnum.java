package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * Aggregation of a measure, shared by the model, the MDX builder and the SQL engine. The constant
 * name is the word used everywhere: the MDX aggregate function, the SQL aggregate (upper-cased),
 * the value in captions like "Sum(Sales)" and the literal in names like "Sum_Sales_PRECENT".
 */
@SerializableClass
public enum AggreationEnum {
	None, Sum, Avg, Count, DisCount, Max, Min, Median, Std, Ste, Agg, OriginalValue;

	/**
	 * Returns the constant name, so renaming a constant changes every caption, formula and name
	 * built from it, and fromValue stops matching stored text.
	 */
	public String value() {
		return name();
	}

	/** The aggregate function word in MDX. */
	public String getFormula() {
		return name();
	}

	/** Name of the measure aggregated this way, e.g. "[Sum(Sales)]". */
	public String getFormula(String measureName) {
		return "[" + getFormula() + "(" + measureName + ")]";
	}

	/** Wraps a member expression in the aggregation; no aggregation leaves it as it is. */
	public String genOuter(String expr) {
		// Only None is left bare here; Agg and OriginalValue are still wrapped, unlike in
		// genDisplay.
		return this == None ? expr : getFormula() + "(" + expr + ")";
	}

	/** Display caption of a measure with this aggregation, e.g. "Sum(Sales)". */
	public String genDisplay(String caption) {
		// Sum with "Sales" gives "Sum(Sales)"; None, Agg and OriginalValue show the caption alone.
		return this == None || this == Agg || this == OriginalValue ? caption : value() + "(" + caption + ")";
	}

	/** The aggregation whose value is v; None when there is none (a caption with its own brackets). */
	public static AggreationEnum fromValue(String v) {
		for (AggreationEnum c : values()) {
			if (c.value().equals(v)) {
				return c;
			}
		}
		// Null or unknown text also gives None, never an exception.
		return None;
	}

	/** The aggregation whose formula word is v, ignoring case as MDX function names do. */
	public static AggreationEnum fromLiteral(String v) {
		for (AggreationEnum c : values()) {
			// A null v never matches, so it yields None.
			if (c.getFormula().equalsIgnoreCase(v)) {
				return c;
			}
		}
		return None;
	}
}
