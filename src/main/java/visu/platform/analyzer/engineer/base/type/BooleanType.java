/*
 * Marks logical expressions; all instances are equal and share one hash code, so any instance
 * compares equal to another in comparisons and maps.
 */
package visu.platform.analyzer.engineer.base.type;

import visu.platform.analyzer.engineer.base.Type;

/**
 * The type of a logical expression.
 */
public class BooleanType implements Type {
	public BooleanType() {
	}

	public boolean equals(Object o) {
		return o instanceof BooleanType;
	}

	public int hashCode() {
		return BooleanType.class.hashCode();
	}

	public String toString() {
		return "BooleanType";
	}
}
