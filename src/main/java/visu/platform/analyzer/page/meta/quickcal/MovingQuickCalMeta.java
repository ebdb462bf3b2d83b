package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.QuickCalucatedMeta;

/**
 * Moving calculation: aggregates a window of the given number of members before and after the
 * current one; with neither, the window is the current member alone.
 */
@SerializableClass
public class MovingQuickCalMeta extends QuickCalucatedMeta {

	private static final long serialVersionUID = 1L;

	/**
	 * Both counts default to 0.
	 */
	private int before;

	private int after;

	public int getBefore() {
		return before;
	}

	public void setBefore(int before) {
		this.before = before;
	}

	public int getAfter() {
		return after;
	}

	public void setAfter(int after) {
		this.after = after;
	}

	public boolean hasBeforeAfter() {
		// True only when both counts are positive; a count on one side alone gives false.
		return before > 0 && after > 0;
	}

	/** LastPeriods count that ends at the current member and reaches back over the members before it. */
	public int getBeforeValue() {
		// before = 2 gives 3: the current member and the two before it.
		return before + 1;
	}

	/** Negative LastPeriods count: starts at the current member and reaches forward over the members after it. */
	public int getAfterValue() {
		// after = 2 gives -3: the current member and the two after it.
		return -(after + 1);
	}
}
