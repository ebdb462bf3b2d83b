/*
 * Dimension column holding a raw formula, an optional sort definition and a property code.
 * getFormula builds the query formula through FormulaHelper, while getOrignalFormula returns the
 * raw text unchanged. The role is always Dimension, and visitors reach it through two accept
 * overloads: one for metadata visitors with cell and data source ids, one for role visitors.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.page.revelation.MetaVisitor;
import visu.platform.analyzer.page.support.FormulaHelper;

/**
 * 字段属性
 * 
 * 
 *
 */
@SerializableClass
public class Attribute extends AbstractColumn {
	private static final long serialVersionUID = 1L;
	/**
	 * 原始维度公式
	 */
	String formula;
	/**
	 * 排序属性定义
	 */
	SortOrder sortOrder;
	/**
	 * 属性表达式类型，用于区分是维度还是关联属性维度
	 */
	private int property = -1;

	public int getProperty() {
		return property;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public String getFormula() {
		return FormulaHelper.getAttributeFormula(this);
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder order) {
		this.sortOrder = order;
	}

	/**
	 * Falls back to NONE when no sort definition is set, so callers need no null check.
	 */
	public SortOrderEnum getSortOrderEnum() {
		if (sortOrder != null) {
			return sortOrder.getSortOrder();
		}
		return SortOrderEnum.NONE;
	}

	/**
	 * 访问元数据
	 * 
	 * @param visitor
	 */
	public void accept(MetaVisitor visitor, String cellId, String dsId) {
		visitor.visit(this, cellId,dsId);
	}

	@Override
	public RoleEnum getRoleType() {
		return RoleEnum.Dimension;
	}

	@Override
	public String getOrignalFormula() {
		return formula;
	}

	@Override
	public void accept(ColumnRoleVisitor typeVisitor) {
		typeVisitor.visitor(this);
	}
}
