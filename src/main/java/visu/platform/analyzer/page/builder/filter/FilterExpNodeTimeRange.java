/*
 * Leaf predicate that filters one level by a date expression string kept as text. includeNullValue
 * is an int that the MDX visitor writes as-is into its dateBetween call. setDateExpr lets the
 * expression be replaced after construction.
 */
package visu.platform.analyzer.page.builder.filter;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;

public class FilterExpNodeTimeRange extends FilterExpNodePredicate  {

	String                     dateExpr = null;
	int									includeNullValue = 0;

	public FilterExpNodeTimeRange(QueryHierarchyLevel level, String dateExpr,int includeNullValue) {
		super(level);
		this.dateExpr = dateExpr;
		this.includeNullValue = includeNullValue;
	}

	@Override
	public void accept(FilterVisitor visitor) {
		visitor.visitFilterExpTimeRange(this); // For filter to visit expression
	}

	public String getDateExpr() {
		return dateExpr;
	}

	public void setDateExpr(String dateExpr) {
		this.dateExpr = dateExpr;
	}

}
