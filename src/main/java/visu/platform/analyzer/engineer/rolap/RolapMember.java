/*
 * A member that keeps the key it was loaded with, substituting the shared SQL null value for a
 * null key, and orders members by that key.
 */
package visu.platform.analyzer.engineer.rolap;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.function.set.VisualTotalsFunDef;
import visu.platform.analyzer.engineer.util.Util;

public class RolapMember extends RolapMemberBase {

	public static final String All_MEMBER_NAME_SUFFIX = "All ";

	private Object key;

	public RolapMember(Member parentMember, Level level, Object value,
			Member.MemberType memberType) {
		// The name is derived from the value with keyToString, so a Date value, for instance, is
		// formatted through the dimension's date settings.
		this(parentMember, level, keyToString(value, level), value, memberType);
	}

	public RolapMember(Member parentMember, Level level, String name,
			Object key, Member.MemberType memberType) {
		super(parentMember, level, name, memberType);
		if (key != null) {
			this.key = key;
		} else {
			// Storing the SQL null sentinel keeps key non-null, which compareTo and equalsKey rely
			// on when they test identity against it.
			this.key = RolapUtil.sqlNullValue;
		}
	}

	public RolapMember(RolapMember member) {
		this(member.parentMember, member.level, member.getName(), member
				.getKey(), member.getMemberType());
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	@Override
	public int compareTo(Object otherMember) {
		RolapMember other = null;
		// A visual-total wrapper is compared through the member it wraps; any other argument must
		// be a RolapMember or the cast fails.
		if (otherMember instanceof VisualTotalsFunDef.VisualTotalMember) {
			other = (RolapMember) ((VisualTotalsFunDef.VisualTotalMember) otherMember)
					.getMember();
		} else {
			other = (RolapMember) otherMember;
		}
		assert ((this.key != null) && (other.key != null));
		// Two null keys fall back to name order; a null key sorts before any non-null key;
		// same-class String keys compare through Util.compareName, other same-class keys through
		// Util.compareKey; keys of different classes compare by unique name.
		if (this.key == RolapUtil.sqlNullValue
				&& other.key == RolapUtil.sqlNullValue) {

			return getName().compareTo(other.getName());

		} else if (other.key == RolapUtil.sqlNullValue) {
			return Integer.MAX_VALUE;
		} else if (this.key == RolapUtil.sqlNullValue) {
			return Integer.MIN_VALUE;
		} else if (this.key.getClass().equals(other.key.getClass())) {

			// Check for string, since it implements Comparable, but we want to
			// ignore case.
			if (this.key instanceof String) {
				return Util.compareName((String) this.key, (String) other.key);
			} else {
				return Util.compareKey(this.key, other.key);
			}
		} else {
			return getUniqueName().compareTo(other.getUniqueName());
		}
	}

	public boolean equalsKey(Object key) {
		// A null argument matches only the SQL null sentinel; anything else uses plain equals on
		// the stored key.
		if (key == null && this.key == RolapUtil.sqlNullValue) {
			return true;
		}
		return this.key.equals(key);
	}

}
