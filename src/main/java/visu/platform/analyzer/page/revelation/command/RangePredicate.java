/*
 * Describes a numeric range test on a formula, made of an operator, lower and upper bounds and an
 * aggregation, and converts it into a MeasureFilter. The bounds are wrapped as constant
 * calculators, and the operator is mapped to a measure operator through its label.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.components.cdmp.support.UUIDUtil;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.meta.FilterIntelScopeEnum;
import visu.platform.analyzer.page.meta.cal.ConstantCalculator;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.MeasureOpEnum;

@SerializableClass
public class RangePredicate implements Serializable {

	private static final long serialVersionUID = 1L;

	
	@SerializableClass
	public enum RangeOpEnum {
		LESS_THAN("小于"), GREATER_THAN("大于"), LESS_THAN_EQUAL("小于等于"), GREATER_THAN_EQUAL("大于等于"), EQUAL(
				"等于"), NOT_EQUAL("不等于"), BETWEEN("在...之间"),BothEnds("在...两端");

		/**
		 * generateMeasureFilter passes this label to MeasureOpEnum.fromValue, so the conversion
		 * depends on each label matching what that lookup accepts.
		 */
		String value;

		private RangeOpEnum(String v) {
			value = v;
		}
	}

	/**
	 * Public as well as exposed through accessors; both bounds default to 0.0 and are always
	 * copied into the filter, even for one-sided operators such as GREATER_THAN.
	 */
	public double lowerBound;
	public double upperBound;
	private String formula;
	private RangeOpEnum opEnum;
	private AggreationEnum aggreation;

	public double getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public double getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public RangeOpEnum getOpEnum() {
		return opEnum;
	}

	public void setOpEnum(RangeOpEnum opEnum) {
		this.opEnum = opEnum;
	}

	public AggreationEnum getAggreation() {
		return aggreation;
	}

	public void setAggreation(AggreationEnum aggreation) {
		this.aggreation = aggreation;
	}

	/**
	 * 生成范围过滤器
	 */
	public MeasureFilter generateMeasureFilter() {
		MeasureFilter filter = new MeasureFilter();
		// Each call draws a fresh UUID, so two filters built from the same predicate have
		// different ids.
		filter.setId(UUIDUtil.getUUIDAsString());
		filter.setFormula(formula);
		// Scope and original flag are fixed values, independent of the predicate's fields.
		filter.setFilterScope(FilterIntelScopeEnum.OnlySession);
		filter.setOrginalFilter(false);
		// opEnum must be set; a null opEnum throws NullPointerException when its label is read.
		filter.setOperEnum(MeasureOpEnum.fromValue(opEnum.value));

		// lowerBound goes to D1 and upperBound to D2; for example, BETWEEN with bounds 10 and 20
		// yields D1 holding 10.0 and D2 holding 20.0.
		ConstantCalculator d1 = new ConstantCalculator();
		d1.setValue(lowerBound);
		ConstantCalculator d2 = new ConstantCalculator();
		d2.setValue(upperBound);

		filter.setD1(d1);
		filter.setD2(d2);
		filter.setAggreation(aggreation);

		// Marks the filter as produced by a range predicate.
		filter.setIsFromRangePredicate(true);
		return filter;
	}
}
