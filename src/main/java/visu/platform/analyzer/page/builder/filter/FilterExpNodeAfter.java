/*
 * Single-operand range predicate meaning the operand and the members after it. It reuses
 * FilterExpNodeEqual storage with isEqual fixed to true, but dispatches to visitFilterExpAfter, so
 * visitors treat it as a range.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.List;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.filter.Member;

public class FilterExpNodeAfter extends FilterExpNodeEqual {

	public FilterExpNodeAfter(QueryHierarchyLevel level, List<Member> members) {
		super(level, true, members);
		// Visitors read get(0) without checking, so exactly one operand is required.
		if (members.size() != 1)
			throw new IllegalArgumentException("'After' filter predicate must contain one member operands.");
	}
	
	@Override
	public void accept(FilterVisitor visitor) {
		visitor.visitFilterExpAfter(this);
	}
}
