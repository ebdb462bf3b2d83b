/*
 * Sort definition made of a direction, a basis and the extra data a basis can need: a field name
 * with its aggregation, a group expression or an explicit value order. Any of these may stay null,
 * and nothing here checks which are set or whether they match sortBy.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.List;

import visu.platform.analyzer.model.AggreationEnum;

/**
 * 排序定义
 * 
 * 
 *
 */
@SerializableClass
public class SortOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 排序策略，无，升序，降序
	 */
	private SortOrderEnum sortOrder;
	/**
	 * 排序依据
	 */
	private SortByEnum sortBy;
	/**
	 * 字段名
	 */
	private String fieldName;
	/**
	 * 字段聚合规则
	 */
	private AggreationEnum fieldAggRule;
	/**
	 * 分类维度时(sortBy = Group)，引用的分组表达式
	 */
	private String groupExpr;
	/**
	 * 自定义排序时，设置的字段排序规则
	 */
	private List<String> assignValues;

	/**
	 * 获取排序顺序
	 * 
	 * @return
	 */
	public SortOrderEnum getSortOrder() {
		// May be null; Attribute.getSortOrderEnum turns a missing SortOrder into NONE, but returns
		// this value unchanged when a SortOrder exists.
		return sortOrder;
	}

	public void setSortOrder(SortOrderEnum sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * 获取排序依据
	 * 
	 * @return
	 */
	public SortByEnum getSortBy() {
		return sortBy;
	}

	public void setSortBy(SortByEnum sortBy) {
		this.sortBy = sortBy;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public AggreationEnum getFieldAggRule() {
		return fieldAggRule;
	}

	public void setFieldAggRule(AggreationEnum fieldAggRule) {
		this.fieldAggRule = fieldAggRule;
	}

	public String getGroupExpr() {
		return groupExpr;
	}

	public void setGroupExpr(String groupExpr) {
		this.groupExpr = groupExpr;
	}

	public List<String> getAssignValues() {
		return assignValues;
	}

	/**
	 * Stored as given, without copying, so later changes to the caller's list show through.
	 */
	public void setAssignValues(List<String> assignValues) {
		this.assignValues = assignValues;
	}
}
