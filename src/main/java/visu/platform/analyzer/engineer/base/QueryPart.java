package visu.platform.analyzer.engineer.base;

/**
 * A component of a parsed query: the query itself, an axis, a formula or a cell property.
 */
public abstract class QueryPart {
	/**
	 * Protected, so parts come only from subclasses such as Query, QueryAxis and Formula.
	 */
	protected QueryPart() {
	}
}
