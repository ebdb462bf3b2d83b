/*
 * Holds a field-based ranking: a formula, an aggregation kind, a TopBottomEnum direction and a
 * count. The count is kept unevaluated as a ValueCalculator and is only turned into a number when
 * an evaluator is supplied.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.meta.ValueEvaluator;

@SerializableClass
public class TopBottomByField implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String formula;
	private AggreationEnum aggEnum;
	private TopBottomEnum type;
	private ValueCalculator count;
	
	
	public TopBottomEnum getType() {
		return type;
	}
	public void setType(TopBottomEnum type) {
		this.type = type;
	}
	public AggreationEnum getAggEnum() {
		return aggEnum;
	}
	public void setAggEnum(AggreationEnum aggEnum) {
		this.aggEnum = aggEnum;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	/**
	 * Resolves count to an int through evaluatorInteger on every call; the no-argument getCount
	 * returns the raw calculator instead.
	 */
	public int getCount(ValueEvaluator evaluator) {
		return this.count.evaluatorInteger(evaluator);
	}
	public void setCount(ValueCalculator count) {
		this.count = count;
	}
	public ValueCalculator getCount() {
		return count;
	}
	
	
}
