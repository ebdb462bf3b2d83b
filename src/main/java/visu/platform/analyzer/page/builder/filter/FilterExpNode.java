/*
 * Root type of filter tree nodes; accept sends each node to its matching visitor method.
 */
package visu.platform.analyzer.page.builder.filter;

public interface FilterExpNode {

	public void accept(FilterVisitor visitor);
}
