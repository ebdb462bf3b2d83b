package visu.platform.analyzer.engineer.base.calc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The form in which a calc returns its result.
 */
public enum ResultStyle {
	/** Any style. */
	ANY,
	/** An iterable over tuples or members. */
	ITERABLE,
	/** A list that the caller must not change. */
	LIST,
	/** A list that the caller may change. */
	MUTABLE_LIST,
	/** A scalar value, possibly null. */
	VALUE,
	/** A scalar value, never null. */
	VALUE_NOT_NULL;

	/**
	 * Neither list can be changed. The first has ITERABLE ahead of the two list styles.
	 */
	public static final List<ResultStyle> ITERABLE_MUTABLELIST_LIST =
		Collections.unmodifiableList(Arrays.asList(ITERABLE, MUTABLE_LIST, LIST));
	/**
	 * Accepts a calc of any style.
	 */
	public static final List<ResultStyle> ANY_LIST = Collections.singletonList(ANY);
}
