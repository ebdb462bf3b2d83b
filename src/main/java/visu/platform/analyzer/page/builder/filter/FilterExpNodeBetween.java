/*
 * Two-operand range predicate, stored as in FilterExpNodeEqual with isEqual true. Index 0 is the
 * lower bound and index 1 the upper bound, and accept sends it to visitFilterExpBetween.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.List;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.filter.Member;

public class FilterExpNodeBetween extends FilterExpNodeEqual {

	public FilterExpNodeBetween(QueryHierarchyLevel level, List<Member> members) {
		super(level, true, members);
		// Visitors read get(0) and get(1) without checking, so exactly two operands are required.
		if (members.size() != 2)
			throw new IllegalArgumentException("Between filter predicate must contain two members operands.");
	}

	@Override
	public void accept(FilterVisitor visitor) {
		visitor.visitFilterExpBetween(this);
	}
}
