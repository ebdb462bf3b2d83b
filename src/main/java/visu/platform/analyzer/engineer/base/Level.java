package visu.platform.analyzer.engineer.base;

/**
 * A level of a hierarchy. Levels sit in {@link Hierarchy#getLevelList()} in depth order.
 */
public interface Level extends OlapElement {
	/**
	 * The level's index in its hierarchy's level list.
	 */
	int getDepth();

	/**
	 * Null on the last level.
	 */
	Level getChildLevel();

	Level getParentLevel();

	boolean isAll();

	/** Whether a member name identifies one member of this level. */
	boolean isUnique();
}
