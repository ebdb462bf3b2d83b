package visu.platform.analyzer.engineer.base.type;

import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Type;

/**
 * The type of a member expression, optionally tied to a hierarchy.
 */
public class MemberType implements Type {
	/** A member of an unknown hierarchy. */
	public static final MemberType Unknown = new MemberType(null);

	/**
	 * Null means an unknown hierarchy. equals is not overridden, so two MemberTypes are equal only
	 * when they are the same instance.
	 */
	private final Hierarchy hierarchy;

	public MemberType(Hierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public Hierarchy getHierarchy() {
		return hierarchy;
	}

	public String toString() {
		return hierarchy == null ? "MemberType<unknown>" : "MemberType<" + hierarchy.getUniqueName() + ">";
	}
}
