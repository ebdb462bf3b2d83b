package visu.platform.analyzer.engineer.function.util.sort;

/**
 * Sort direction of Order: ASC/DESC keep the hierarchy, BASC/BDESC break it.
 */
public enum Flag {
	/**
	 * brk set means the sort ignores parent-child grouping across the whole set.
	 */
	ASC(false, false), DESC(true, false), BASC(false, true), BDESC(true, true);

	public final boolean descending;
	public final boolean brk;

	Flag(boolean descending, boolean brk) {
		this.descending = descending;
		this.brk = brk;
	}
}
