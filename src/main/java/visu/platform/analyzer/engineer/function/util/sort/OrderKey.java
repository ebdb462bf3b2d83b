/*
 * Wraps a Member as a sort key: compareTo places members calculated in the query after all others,
 * then orders two members of the same kind by their order keys when both have one, and otherwise
 * falls back to the members' own compareTo.
 */
package visu.platform.analyzer.engineer.function.util.sort;

import visu.platform.analyzer.engineer.base.Member;

/**
 * 
 * SORT
 */
public class OrderKey implements Comparable {
	private final Member member;
		
	public OrderKey(Member member){
		this.member = member;
	}

	@Override
    public int compareTo(Object o) {
        assert (o instanceof OrderKey);
		Member otherMember = ((OrderKey) o).member;
        boolean thisCalculated = member.isCalculatedInQuery();
        boolean otherCalculated = otherMember.isCalculatedInQuery();
        // Put calculated members such as [Gender].[All Gender] after other
        // members.
        if (thisCalculated) {
            if (!otherCalculated) {
                return 1;
            }
        } else {
            if (otherCalculated) {
                return -1;
            }
        }
		// A null order key on either side skips this step, so the comparison drops through to
		// Member.compareTo.
		Comparable thisKey = member.getOrderKey();
		Comparable otherKey = otherMember.getOrderKey();
        if (thisKey != null && otherKey != null) {
            @SuppressWarnings("unchecked")
			int k = thisKey.compareTo(otherKey);
            return k;
        }
        return member.compareTo(otherMember);
    }

	/**
	 * Getter
	 * @return the member
	 */
	public Member getMember() {
		return member;
	}
}
