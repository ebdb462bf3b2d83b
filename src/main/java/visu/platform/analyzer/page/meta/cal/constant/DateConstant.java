/*
 * Date constant that reports the Date data type and returns its stored Date, null when unassigned.
 */
package visu.platform.analyzer.page.meta.cal.constant;

import java.util.Date;

import visu.platform.analyzer.model.DataTypeEnum;

public class DateConstant extends BaseConstant {
	Date date;

	@Override
	public DataTypeEnum getDataType() {
		return DataTypeEnum.Date;
	}

	@Override
	public Object getConstantValue() {
		return date;
	}

}
