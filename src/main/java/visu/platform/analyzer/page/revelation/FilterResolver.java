/*
 * Holds a work cell id and two filter strings in package-private fields, with no methods.
 */
package visu.platform.analyzer.page.revelation;

public class FilterResolver{
    String workCellId;
    String filterSolver;
    String filterResolver;
}
