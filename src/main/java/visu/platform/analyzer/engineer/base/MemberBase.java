/*
 * Fixes level and member type at construction and leaves parent and uniqueName for subclasses to
 * set. Hierarchy comes from the level, so a null level fails on getHierarchy. Identity is the
 * unique name.
 */
package visu.platform.analyzer.engineer.base;

/**
 * Base of members: parent, level, type and ordinal.
 */
public abstract class MemberBase extends OlapElementBase implements Member {

	protected Member parentMember;

	protected final Level level;

	protected String uniqueName;

	protected final MemberType memberType;

	/**
	 * Stays -1 until setOrdinal is called.
	 */
	private int ordinal = -1;

	protected MemberBase(Member parentMember, Level level, MemberType memberType) {
		this.parentMember = parentMember;
		this.level = level;
		this.memberType = memberType;
	}

	public Member getParentMember() {
		return parentMember;
	}

	public Level getLevel() {
		return level;
	}

	public Hierarchy getHierarchy() {
		return level.getHierarchy();
	}

	public MemberType getMemberType() {
		return memberType;
	}

	public boolean isAll() {
		return memberType == MemberType.ALL;
	}

	public boolean isNull() {
		return memberType == MemberType.NULL;
	}

	public boolean isMeasure() {
		return memberType == MemberType.MEASURE;
	}

	public boolean isCalculated() {
		return false;
	}

	public Member getDataMember() {
		return null;
	}

	public Comparable getOrderKey() {
		return null;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * Overrides return MemberBase so that chained calls on a member keep the member type.
	 */
	public MemberBase caption(String caption) {
		this.caption = caption;
		return this;
	}

	public MemberBase visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/** Members are equal when their unique names are. */
	public boolean equals(Object o) {
		// A member whose unique name is null equals only itself, and it hashes to 0, matching this
		// rule.
		return o == this
			|| o instanceof Member && getUniqueName() != null
				&& getUniqueName().equals(((Member) o).getUniqueName());
	}

	public int hashCode() {
		return getUniqueName() == null ? 0 : getUniqueName().hashCode();
	}

	public void print(StringBuffer sb) {
		sb.append("            member : [" + getUniqueName() + "] \n");
	}
}
