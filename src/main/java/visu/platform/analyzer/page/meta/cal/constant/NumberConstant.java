/*
 * Number constant that reports the Number data type and returns its stored Number, null when
 * unassigned.
 */
package visu.platform.analyzer.page.meta.cal.constant;

import visu.platform.analyzer.model.DataTypeEnum;

public class NumberConstant extends BaseConstant {
	Number number;

	@Override
	public DataTypeEnum getDataType() {
		return DataTypeEnum.Number;
	}

	@Override
	public Object getConstantValue() {
		return number;
	}

}
