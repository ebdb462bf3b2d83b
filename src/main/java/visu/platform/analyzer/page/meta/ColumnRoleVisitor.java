package visu.platform.analyzer.page.meta;

/**
 * Attribute and Measure dispatch to their own overloads through Column.accept.
 */
public interface ColumnRoleVisitor {
	/**
	 * 访问工作单元
	 * @param cell
	 */
	void visitor(VSWorkCell cell);

	/**
	 * 访问列
	 * @param col
	 */
	void visitor(Column col);

	/**
	 * 访问属性
	 * @param attr
	 */
	void visitor(Attribute attr);

	/**
	 * 访问度量
	 * @param m
	 */
	void visitor(Measure m);
}
