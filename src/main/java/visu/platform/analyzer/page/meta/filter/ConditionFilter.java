/*
 * Bean for the range part of a dimension filter: a list of field conditions, an expression string,
 * and a selection value that says which of the two applies.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.List;

/**
 * The range part of a dimension filter: field conditions or an expression, as the selection says.
 */
@SerializableClass
public class ConditionFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; no empty list is created for it, so callers must handle null.
	 */
	private List<Condition> condition;

	/**
	 * Starts at None rather than null, so getSelectionEnum returns null only if a caller sets
	 * null.
	 */
	private ConditionSelectionEnum selectionEnum = ConditionSelectionEnum.None;

	private String expression;

	public List<Condition> getCondition() {
		return condition;
	}

	public void setCondition(List<Condition> condition) {
		this.condition = condition;
	}

	public ConditionSelectionEnum getSelectionEnum() {
		return selectionEnum;
	}

	public void setSelectionEnum(ConditionSelectionEnum selectionEnum) {
		this.selectionEnum = selectionEnum;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}

