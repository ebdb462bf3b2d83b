/*
 * A serializable bean describing one condition: a formula, a comparison operator, an aggregation
 * type and two operand calculators, each stored and returned unchanged by its accessors.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.meta.ValueCalculator;

@SerializableClass("BICondition")
public class Condition implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String formula;
	private ConditionOpEnum operator;
	private AggreationEnum aggType;
	/**
	 * The two operands are set independently; nothing here ties how many are filled to the chosen
	 * operator, so either may stay null.
	 */
	private ValueCalculator op1;
	private ValueCalculator op2;

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public ConditionOpEnum getOperator() {
		return operator;
	}

	public void setOperator(ConditionOpEnum operator) {
		this.operator = operator;
	}

	public AggreationEnum getAggType() {
		return aggType;
	}

	public void setAggType(AggreationEnum aggType) {
		this.aggType = aggType;
	}

	public ValueCalculator getOp1() {
		return op1;
	}

	public void setOp1(ValueCalculator op1) {
		this.op1 = op1;
	}

	public ValueCalculator getOp2() {
		return op2;
	}

	public void setOp2(ValueCalculator op2) {
		this.op2 = op2;
	}

}
