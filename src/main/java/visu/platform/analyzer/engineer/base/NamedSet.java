package visu.platform.analyzer.engineer.base;

/**
 * A named set defined by WITH SET.
 */
public interface NamedSet {
	String getName();

	/**
	 * For a WITH SET formula this is the formula's current expression: unresolved until
	 * validation.
	 */
	Exp getExp();
}
