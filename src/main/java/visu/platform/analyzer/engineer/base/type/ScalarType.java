package visu.platform.analyzer.engineer.base.type;

import visu.platform.analyzer.engineer.base.Type;

/**
 * A number-like scalar; cell values of this type are read as doubles.
 */
public class ScalarType implements Type {
	public ScalarType() {
	}

	/**
	 * Compares exact classes, so a NumericType and a plain ScalarType are unequal even though
	 * NumericType extends it.
	 */
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}

	public String toString() {
		return getClass().getSimpleName();
	}
}
