/*
 * Contract for filter tree walkers. generateMDX takes the leaf level and a tree root and returns
 * MDX text. There is one visit method per node type, called from each node's accept, and
 * getMembers exposes the member formulas a walker collected.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.List;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;

public interface FilterVisitor {

	String generateMDX(QueryHierarchyLevel level, FilterExpNode node);

	void visitFilterExpNodeAnd(FilterExpNodeAnd node);

	void visitFilterExpNodeOr(FilterExpNodeOr node);

	void visitFilterExpEqual(FilterExpNodeEqual node);

	void visitFilterExpBetween(FilterExpNodeBetween node);

	void visitFilterExpBefore(FilterExpNodeBefore node);

	void visitFilterExpAfter(FilterExpNodeAfter node);

	void visitFilterExpContain(FilterExpNodeContain node);

	void visitFilterExpTimeRange(FilterExpNodeTimeRange filterExpNodeTimeRange);

	List<String> getMembers();
}
