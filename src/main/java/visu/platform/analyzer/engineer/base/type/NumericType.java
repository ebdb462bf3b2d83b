package visu.platform.analyzer.engineer.base.type;

/**
 * The type of a numeric expression.
 */
public class NumericType extends ScalarType {
	/**
	 * Inherits class-based equality, so it never equals a plain ScalarType.
	 */
	public NumericType() {
	}
}
