/*
 * Levels are configured by chained setters and find their neighbours by indexing the hierarchy's
 * level list with depth. Depth must therefore equal the level's index in that list.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

import visu.platform.analyzer.engineer.util.Util;

/**
 * Base of levels: hierarchy, name and depth.
 */
public abstract class LevelBase extends OlapElementBase implements Level {

	protected Hierarchy hierarchy;

	protected String name;

	protected int depth;

	private int approxRowCount = Integer.MIN_VALUE;

	public LevelBase hierarchy(Hierarchy hierarchy) {
		this.hierarchy = hierarchy;
		return this;
	}

	public LevelBase name(String name) {
		this.name = name;
		return this;
	}

	public LevelBase depth(int depth) {
		this.depth = depth;
		return this;
	}

	public String getName() {
		return name;
	}

	public int getDepth() {
		return depth;
	}

	public Hierarchy getHierarchy() {
		return hierarchy;
	}

	public Dimension getDimension() {
		return hierarchy.getDimension();
	}

	public String getUniqueName() {
		// Needs hierarchy set first.
		return Util.makeFqName(hierarchy, name);
	}

	public Level getChildLevel() {
		List<? extends Level> levels = hierarchy.getLevelList();
		// For example, depth 2 in a list of three levels has no child, so the result is null.
		return depth + 1 < levels.size() ? levels.get(depth + 1) : null;
	}

	public Level getParentLevel() {
		return depth > 0 ? hierarchy.getLevelList().get(depth - 1) : null;
	}

	/** Approximate member count, {@link Integer#MIN_VALUE} when unknown. */
	public int getApproxRowCount() {
		return approxRowCount;
	}

	public void setApproxRowCount(int approxRowCount) {
		this.approxRowCount = approxRowCount;
	}

	public boolean isUnique() {
		return true;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LevelBase)) {
			return false;
		}
		LevelBase that = (LevelBase) o;
		// Equality uses depth, name and the hierarchy's unique name, not identity, so separately
		// built copies of the same level are equal. hashCode combines the same three parts to stay
		// consistent.
		return depth == that.depth && Util.equals(name, that.name)
			&& Util.equals(hierarchy == null ? null : hierarchy.getUniqueName(),
				that.hierarchy == null ? null : that.hierarchy.getUniqueName());
	}

	public int hashCode() {
		return Util.hash(Util.hash(depth, name), hierarchy == null ? null : hierarchy.getUniqueName());
	}
}
