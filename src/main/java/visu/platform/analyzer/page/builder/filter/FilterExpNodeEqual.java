/*
 * Membership predicate holding a level, a member list and isEqual, where false means Not In.
 * Between, Before and After subclass it for this storage and override accept.
 */
package visu.platform.analyzer.page.builder.filter;

import java.util.List;

import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.filter.Member;

public class FilterExpNodeEqual extends FilterExpNodePredicate {

	/**
	 * Kept as passed and may be empty; visitors decide what an empty list means.
	 */
	List<Member> members;
	boolean isEqual;
	public FilterExpNodeEqual(QueryHierarchyLevel level, boolean isEqual, List<Member> members){
		super(level);
		this.isEqual = isEqual;
		this.members = members;
	}
	
	@Override
	public void accept(FilterVisitor visitor) {
		visitor.visitFilterExpEqual(this);
	}

	public boolean isEqual() {
		return isEqual;
	}

	public List<Member> getMembers() {
		return members;
	}
}
