/*
 * A crossjoin argument given as an explicit member list of one level. The constructor scans the
 * list once to record whether any member is calculated. addConstraint limits the SQL to the stored
 * members of the list. Equality and the hash use the level and the member list in order.
 */
package visu.platform.analyzer.engineer.rolap.rnative;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.constraint.SqlConstraintUtils;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

/**
 * A crossjoin argument given as an explicit list of members of one level.
 */
public class MemberListCrossJoinArg implements CrossJoinArg {
	private final RolapLevel level;
	private final List<Member> members;
	private final boolean hasCalcMembers;

	public MemberListCrossJoinArg(RolapLevel level, List<Member> members) {
		this.level = level;
		this.members = members;
		boolean calc = false;
		for (Member member : members) {
			// One calculated member anywhere in the list flags the whole argument.
			calc |= member.isCalculated();
		}
		this.hasCalcMembers = calc;
	}

	public boolean hasCalcMembers() {
		return hasCalcMembers;
	}

	public RolapLevel getLevel() {
		return level;
	}

	public List<Member> getMembers() {
		return members;
	}

	public void addConstraint(SqlQuery sqlQuery, DataCube baseCube) {
		List<RolapMember> stored = new ArrayList<RolapMember>();
		for (Member member : members) {
			// Only stored members can become SQL values, so members that are not RolapMember and
			// all members are skipped.
			if (member instanceof RolapMember && !member.isAll()) {
				stored.add((RolapMember) member);
			}
		}
		// If every member was skipped, no constraint is added and the level stays unrestricted by
		// this argument.
		if (!stored.isEmpty()) {
			SqlConstraintUtils.addMemberConstraint(sqlQuery, level.getColumn(), stored, false);
		}
	}

	/**
	 * A list on its own is cheaper to evaluate in memory; joined with other arguments it is not.
	 */
	public boolean isPreferInterpreter(boolean joinArg) {
		return !joinArg;
	}

	@Override
	public boolean equals(Object o) {
		// List equality is ordered, so the same members in another order make an unequal argument.
		return o instanceof MemberListCrossJoinArg && ((MemberListCrossJoinArg) o).level.equals(level)
			&& ((MemberListCrossJoinArg) o).members.equals(members);
	}

	@Override
	public int hashCode() {
		return level.hashCode() * 31 + members.hashCode();
	}
}
