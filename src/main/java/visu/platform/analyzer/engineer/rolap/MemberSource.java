/*
 * Reads ROLAP members, member counts, and parent and child relations for hierarchies and levels;
 * some reads take an evaluator as their context.
 */
package visu.platform.analyzer.engineer.rolap;

import java.util.List;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;

/**
 * Reads members, their counts and their relatives from the database.
 */
public interface MemberSource {
	int getHierarchyMemberCount(RolapHierarchy hierarchy);

	/** The number of distinct values of a column. */
	int getColumnCount(Column column, boolean force);

	int getMemberCount(RolapLevel level);

	List<Member> getHierarchyMembers(RolapHierarchy hierarchy);

	List<Member> getMembersInLevel(RolapLevel level, Evaluator context);

	List<Member> getMemberChildren(List<Member> parentMembers, Level childLevel, Evaluator context);

	List<Member> getMemberChildren(Member parentMember, Evaluator context);

	List<Member> getHierarchyRootMembers(RolapHierarchy hierarchy);

	Member getMemberParent(Member member);

	/**
	 * These void overloads take the list to receive the children instead of returning one.
	 */
	void getMemberChildren(Member parentMember, List<Member> children);

	void getMemberChildren(List<Member> parentMembers, List<Member> children);
}
