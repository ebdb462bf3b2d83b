/*
 * Text-match predicate on the member names of one level. It keeps one pattern string, a flag for a
 * positive or negated match, and the operator that decides whether the pattern is anchored at the
 * start, the end or neither.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.filter.PredicateOpEnum;

public class FilterExpNodeContain extends FilterExpNodePredicate{
	
	String containsExpressions;
	PredicateOpEnum containOper;
	boolean isContain;
	
	public PredicateOpEnum getContainOper() {
		return containOper;
	}

	public FilterExpNodeContain(QueryHierarchyLevel level, boolean isContain, String containsExpressions, PredicateOpEnum opEnum) {
		super(level);
		this.isContain = isContain;
		this.containsExpressions = containsExpressions;
		this.containOper = opEnum;
	}
	
	@Override
	public void accept(FilterVisitor visitor) {
		visitor.visitFilterExpContain(this);
	}

	public boolean isContain() {
		return isContain;
	}

	/**
	 * Wraps the one stored string in a new list, so a visitor looping over it sees exactly one
	 * element.
	 */
	public List<String> getContainsExpression() {
		List<String> ls = new ArrayList<String>();
		ls.add(containsExpressions);
		return ls;
	}
}
