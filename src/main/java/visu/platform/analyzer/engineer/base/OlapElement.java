package visu.platform.analyzer.engineer.base;

/**
 * A named element of a cube (cube, dimension, hierarchy, level or member) that can resolve one
 * child name segment.
 */
public interface OlapElement {
	/**
	 * Used by toString and print, and by member equality.
	 */
	String getUniqueName();

	String getName();

	String getCaption();

	Hierarchy getHierarchy();

	Dimension getDimension();

	/** Returns the child named by the segment, or null. */
	OlapElement lookupChild(DataCubeReader dataCubeReader, Id.Segment s, MatchType matchType);

	void print(StringBuffer sb);

	boolean isVisible();
}
