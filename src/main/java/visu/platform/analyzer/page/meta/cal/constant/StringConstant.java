/*
 * String constant that reports the String data type and returns its stored text, null when
 * unassigned.
 */
package visu.platform.analyzer.page.meta.cal.constant;

import visu.platform.analyzer.model.DataTypeEnum;

public class StringConstant extends BaseConstant {
	String str;

	@Override
	public DataTypeEnum getDataType() {
		return DataTypeEnum.String;
	}

	@Override
	public Object getConstantValue() {
		return str;
	}

}
