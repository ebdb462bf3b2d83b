package visu.platform.analyzer.engineer.rolap;

import java.util.List;

import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.util.Util;

/**
 * Helpers of the ROLAP layer.
 */
public class RolapUtil {
	private static final String MDX_NULL_LITERAL = "#null";

	/**
	 * Marks a SQL null key. It equals only itself and sorts before every other key.
	 */
	public static final Comparable sqlNullValue = new Comparable() {
		public int compareTo(Object o) {
			// Equal only to itself and below everything else, so SQL null keys sort first.
			return o == this ? 0 : -1;
		}

		@Override
		public String toString() {
			return MDX_NULL_LITERAL;
		}
	};

	/**
	 * The name of a member whose key is SQL null.
	 */
	public static String mdxNullLiteral() {
		return MDX_NULL_LITERAL;
	}

	/**
	 * Finds the member a segment names. EXACT gives the member with that name (or key) or null;
	 * BEFORE and AFTER the nearest name below or above it; FIRST and LAST the ends of the list.
	 */
	public static Member findBestMemberMatch(List<Member> members, RolapMemberBase parent,
			RolapLevel level, Id.Segment segment, MatchType matchType) {
		// An empty list gives null for every match type.
		if (members.isEmpty()) {
			return null;
		}
		if (matchType == MatchType.FIRST) {
			return members.get(0);
		}
		if (matchType == MatchType.LAST) {
			return members.get(members.size() - 1);
		}
		// A key segment is matched on its last key part only, against the text of each
		// RolapMember's key; other members are skipped.
		if (segment instanceof Id.KeySegment) {
			List<Id.NameSegment> keyParts = ((Id.KeySegment) segment).getKeyParts();
			String key = keyParts.get(keyParts.size() - 1).getName();
			for (Member member : members) {
				if (member instanceof RolapMember && String.valueOf(((RolapMember) member).getKey()).equals(key)) {
					return member;
				}
			}
			return null;
		}
		String name = ((Id.NameSegment) segment).getName();
		Member bestMatch = null;
		for (Member member : members) {
			// An exact name returns at once. Otherwise the first member Util.equalName accepts is
			// kept and returned at the end.
			if (matchType.isExact()) {
				if (member.getName().equals(name)) {
					return member;
				}
				if (bestMatch == null && Util.equalName(member.getName(), name)) {
					bestMatch = member;
				}
				continue;
			}
			// BEFORE keeps the greatest name below the segment; AFTER keeps the smallest name
			// above it. Either gives null when no name lies on that side.
			int rc = Util.compareName(member.getName(), name);
			if (matchType == MatchType.BEFORE && rc < 0
					&& (bestMatch == null || Util.compareName(bestMatch.getName(), member.getName()) < 0)) {
				bestMatch = member;
			} else if (matchType == MatchType.AFTER && rc > 0
					&& (bestMatch == null || Util.compareName(bestMatch.getName(), member.getName()) > 0)) {
				bestMatch = member;
			}
		}
		return bestMatch;
	}
}
