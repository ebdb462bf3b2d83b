/*
 * Base for leaf predicates, holding the hierarchy level the test applies to. Subclasses add
 * operands, and each chooses its visitor method in accept.
 */
package visu.platform.analyzer.page.builder.filter;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;

public abstract class FilterExpNodePredicate implements FilterExpNode {

	QueryHierarchyLevel level;
	
	public FilterExpNodePredicate(QueryHierarchyLevel level){
		this.level = level;
	}
	
	@Override
	public abstract  void accept(FilterVisitor visitor) ;

	public QueryHierarchyLevel getLevel() {
		return level;
	}
	
}
