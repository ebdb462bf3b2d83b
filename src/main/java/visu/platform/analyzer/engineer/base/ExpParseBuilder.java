/*
 * Parses a complete expression string into an Exp tree.
 */
package visu.platform.analyzer.engineer.base;

public interface ExpParseBuilder {

	public Exp parseExp(String fullExp);

}
