/*
 * Date dimension at one level given by a DateAttributeEnum. It reuses the inherited raw formula
 * and rebuilds the hierarchy, dimension and original formulas from that formula plus the level.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.support.FormulaHelper;

/**
 * 日期维度
 * 
 * 
 *
 */
@SerializableClass
public class DateAttribute extends Attribute {
	private static final long serialVersionUID = 1L;

	private DateAttributeEnum type;

	public DateAttributeEnum getType() {
		return type;
	}

	public void setType(DateAttributeEnum type) {
		this.type = type;
	}

	public String getFormula() {
		return FormulaHelper.getSingleDateHierarchyFormual(formula, type);
	}

	public String getDimFormual() {
		return FormulaHelper.getSingleDateFormual(formula, type);
	}

	public String getOrignalFormula() {
		// For a raw formula [OrderDate] with level MONTH this returns [OrderDate].[MONTH];
		// ORIGINAL and YEAR keep the raw formula.
		if (type == DateAttributeEnum.ORIGINAL || type == DateAttributeEnum.YEAR) {
			return super.getOrignalFormula();
		} else {
			return formula + "." + type.getValueFormula();
		}
	}
}
