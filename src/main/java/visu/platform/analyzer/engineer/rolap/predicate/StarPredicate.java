package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.List;

import visu.platform.analyzer.engineer.base.Column;

/**
 * A condition on one or more columns of a cube's tables.
 */
public interface StarPredicate {
	List<Column> getConstrainedColumnList();

	/**
	 * May answer true when overlap cannot be ruled out.
	 */
	boolean mightIntersect(StarPredicate other);

	StarPredicate minus(StarPredicate other);

	void describe(StringBuilder sb);
}
