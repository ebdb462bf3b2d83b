/*
 * Contract for deciding whether a filter formula refers to a dimension.
 */
package visu.platform.analyzer.page.builder;

public interface IFilterHelper {
	boolean isDimension(String formula);
}
