/*
 * Equality with a member's key. The member is kept so it can be read back, used for the
 * description by its unique name, and carried over when the predicate moves to another column.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;

/**
 * col = the key of a member.
 */
public class MemberColumnPredicate extends ValueColumnPredicate {
	private final RolapMember member;

	public MemberColumnPredicate(Column column, RolapMember member) {
		super(column, member.getKey());
		this.member = member;
	}

	public RolapMember getMember() {
		return member;
	}

	@Override
	public StarColumnPredicate cloneWithColumn(Column column) {
		// A virtual column gets a VirtualMemberColumnPredicate so the member goes with it; any
		// other column keeps this class.
		if (column instanceof VirtualColumn) {
			return new VirtualMemberColumnPredicate((VirtualColumn) column, member);
		}
		return new MemberColumnPredicate(column, member);
	}

	@Override
	public void describe(StringBuilder sb) {
		sb.append(member.getUniqueName());
	}
}
