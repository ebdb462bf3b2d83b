package visu.platform.analyzer.engineer.base;

/**
 * A calc that can be rendered as a SQL expression.
 */
public interface SqlTranslator {
	/**
	 * Returns this calc written as SQL text.
	 */
	String translateSql();
}
