package visu.platform.analyzer.engineer.base;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.exp.Literal;

/**
 * A WITH MEMBER or WITH SET definition. Validation creates the member (or named set) and resolves
 * the expression.
 */
public class Formula extends QueryPart {

	/** One {@code name = value} property of a member definition, e.g. SOLVE_ORDER. */
	public static class MemberProperty {
		private final String name;
		/**
		 * Not final: Formula.accept replaces it with the resolved expression.
		 */
		private Exp exp;

		public MemberProperty(String name, Exp exp) {
			this.name = name;
			this.exp = exp;
		}

		public String getName() {
			return name;
		}

		public Exp getExp() {
			return exp;
		}
	}

	private final boolean isMember;
	private final Id id;
	/**
	 * Replaced by the resolved expression in accept. The named set reads this field, so it sees
	 * the update.
	 */
	private Exp exp;
	private final MemberProperty[] memberProperties;
	private Member mdxMember;
	private NamedSet mdxSet;

	/** A member definition. */
	public Formula(Id id, Exp exp, MemberProperty[] memberProperties) {
		this(true, id, exp, memberProperties);
	}

	/** A set definition. */
	public Formula(Id id, Exp exp) {
		this(false, id, exp, new MemberProperty[0]);
	}

	private Formula(boolean isMember, Id id, Exp exp, MemberProperty[] memberProperties) {
		this.isMember = isMember;
		this.id = id;
		this.exp = exp;
		// A null array becomes empty, so the property loops need no check.
		this.memberProperties = memberProperties == null ? new MemberProperty[0] : memberProperties;
	}

	public boolean isMember() {
		return isMember;
	}

	public Id getIdentifier() {
		return id;
	}

	/** The last segment's name. */
	public String getName() {
		// Id never has zero segments, so the index is valid. A key segment yields its quoted form,
		// e.g. &[k1].
		Id.Segment last = id.getElement(id.getSegments().size() - 1);
		return last instanceof Id.NameSegment ? ((Id.NameSegment) last).getName() : last.toString();
	}

	public Exp getExpression() {
		return exp;
	}

	public MemberProperty[] getMemberProperties() {
		return memberProperties;
	}

	/** The value of a member property, or null. */
	public Object getPropertyValue(String name) {
		for (MemberProperty p : memberProperties) {
			// The first case-insensitive match wins. A value that is not a Literal is skipped, and
			// the search goes on.
			if (p.getName().equalsIgnoreCase(name) && p.getExp() instanceof Literal) {
				return ((Literal) p.getExp()).getValue();
			}
		}
		return null;
	}

	public int getSolveOrder() {
		Object v = getPropertyValue("SOLVE_ORDER");
		// Missing or non-numeric gives 0. A Double 2.7 gives 2, since intValue truncates.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public String getFormatString() {
		Object v = getPropertyValue("FORMAT_STRING");
		return v == null ? null : v.toString();
	}

	/** The member once created, else null. */
	public Member getMdxMember() {
		return mdxMember;
	}

	public NamedSet getNamedSet() {
		return mdxSet;
	}

	/**
	 * Creates the member (under the element named by all but the last segment) or the named set.
	 */
	void createElement(Validator validator, DataCube cube) {
		if (!isMember) {
			// Calling again keeps the set already made.
			if (mdxSet == null) {
				mdxSet = new NamedSet() {
					public String getName() {
						return Formula.this.getName();
					}

					public Exp getExp() {
						return exp;
					}
				};
			}
			return;
		}
		// Calling again keeps the member already made.
		if (mdxMember != null) {
			return;
		}
		List<Id.Segment> segments = id.getSegments();
		List<Id.Segment> parentSegments = new ArrayList<Id.Segment>(segments.subList(0, segments.size() - 1));
		// A one-segment id such as [Profit] goes under the measures hierarchy.
		OlapElement parent = parentSegments.isEmpty() ? cube.getMeasuresHierarchy()
			: cube.getCubeReader().lookupCompound(cube, parentSegments, true, 0);
		Member parentMember = null;
		Level level;
		if (parent instanceof Member) {
			parentMember = (Member) parent;
			// A parent on the last level has no child level, so the new member shares the parent's
			// level.
			level = parentMember.getLevel().getChildLevel();
			if (level == null) {
				level = parentMember.getLevel();
			}
		} else {
			// A parent that is not a member gets the first level of its hierarchy and no parent
			// member. A null parent throws NullPointerException here.
			level = parent.getHierarchy().getLevelList().get(0);
		}
		mdxMember = level.getHierarchy().createMember(parentMember, level, getName(), this);
	}

	/** Resolves the expression; member properties are resolved too. */
	void accept(Validator validator) {
		// The expression is validated with scalar false; property values with scalar true.
		exp = validator.validate(exp, false);
		for (MemberProperty p : memberProperties) {
			p.exp = validator.validate(p.exp, true);
		}
	}

	public String toString() {
		return (isMember ? "MEMBER " : "SET ") + id + " AS '" + exp + "'";
	}
}
