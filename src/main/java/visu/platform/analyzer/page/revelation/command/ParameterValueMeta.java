/*
 * Holds a parameter name and its current value in package-private fields, with no accessors.
 */
package visu.platform.analyzer.page.revelation.command;

public class ParameterValueMeta {

	String name;

	Object currValue;

}
