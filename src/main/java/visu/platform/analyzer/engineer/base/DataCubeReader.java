/*
 * Navigates and looks up cube members. It covers parent, child and ancestor traversal, ranges,
 * leads, level and root members, calculated members, named sets, and lookup by name or key.
 * Several queries come in two forms, with and without an Evaluator, so a caller that is inside an
 * evaluation can pass its context.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

import visu.platform.analyzer.engineer.rolap.RolapLevel;

public interface DataCubeReader {

	List<Member> getMemberChildren(Member member);
	List<Member> getMemberChildren(List<Member> members);
	Member getMemberParent(Member member);
	public List<Member> getMemberAncestors(Member member);
	public int getMemberDepth(Member member);
	/**
	 * Returns the members from startMember to endMember as a new list.
	 */
	List<Member> getMemberRange(Member startMember, Member endMember);

	/**
	 * Returns the member at offset n from the given member, as decided by the implementation.
	 */
	Member getLeadMember(Member member, int n);

	List<Member> getLevelMembers(Level level, boolean includeCalculated);
	boolean isDrillable(Member member);//是否可以继续向下钻取(包括下钻和挤压等操作)
	boolean isVisible(Member member);

	/**
	 * failIfNotFound chooses whether a missing name is an error or a quiet miss. category limits
	 * which kind of element may match.
	 */
	OlapElement lookupCompound(OlapElement parent, List<Id.Segment> names, boolean failIfNotFound, int category);
	Exp lookupColumn(OlapElement parent, List<Id.Segment> names);
	Member getCalculatedMember(java.util.List<Id.Segment> nameParts);
	java.util.List<Member> getCalculatedMembers(Hierarchy hierarchy);
	java.util.List<Member> getCalculatedMembers(Level level);
	java.util.List<Member> getCalculatedMembers();
	NamedSet getNamedSet(List<Id.Segment> nameParts);
	/**
	 * matchType chooses exact matching, or one of the positional modes BEFORE, AFTER, FIRST and
	 * LAST declared in MatchType.
	 */
	public OlapElement getElementChild(OlapElement parent, Id.Segment s, MatchType matchType);

	/**
	 * Finds a level member by its key values, given as one Comparable for each key part.
	 */
	public OlapElement getMemberByKey( RolapLevel level, java.util.List<Comparable> key);
    public OlapElement lookupMemberChildByName(Member parent, Id.Segment s, MatchType matchType);
    java.util.List<Member> getHierarchyRootMembers(Hierarchy hierarchy);
    Member getHierarchyDefaultMember(Hierarchy hierarchy);
    List<Member> getMemberChildren(List<Member> members, Evaluator context);
    List<Member> getMemberChildren(Member member, Evaluator evaluator);
    /**
     * Level form of the range query: it adds the members between startMember and endMember to the
     * list the caller supplies, instead of returning a new list.
     */
    void getMemberRange(
            Level level,
            Member startMember,
            Member endMember,
            List<Member> list);

    public int getChildrenCount(Member member);
    public List<Member> getLevelMembers(Level level, final Evaluator context);
}
