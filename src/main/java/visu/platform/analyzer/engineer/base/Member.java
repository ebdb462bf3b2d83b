package visu.platform.analyzer.engineer.base;

/**
 * A member of a hierarchy, placed in a parent/level tree.
 */
@SuppressWarnings("rawtypes")
public interface Member extends OlapElement, Comparable {

	Level getLevel();

	Member getParentMember();

	/** Depth of the member's level; 0 for the all member. */
	int getDepth();

	/** 1-based position within the member list of its level, -1 when unknown. */
	int getOrdinal();

	/** The key MDX .OrderKey sorts by, or null to use {@link #compareTo}. */
	Comparable getOrderKey();

	/**
	 * MemberBase derives isAll, isMeasure and isNull from this type.
	 */
	MemberType getMemberType();

	/** For a calculated member that wraps a stored one, that member; otherwise null. */
	Member getDataMember();

	/**
	 * True for the all member, whose depth is 0.
	 */
	boolean isAll();

	boolean isMeasure();

	boolean isCalculated();

	boolean isCalculatedInQuery();

	boolean isNull();

	enum MemberType {
		UNKNOWN, REGULAR, ALL, MEASURE, FORMULA, NULL
	}
}
