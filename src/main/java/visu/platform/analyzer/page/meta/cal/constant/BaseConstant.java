/*
 * Pairs a constant value with the data type that each subclass declares for it.
 */
package visu.platform.analyzer.page.meta.cal.constant;

import visu.platform.analyzer.model.DataTypeEnum;

public abstract class BaseConstant {
	public abstract DataTypeEnum getDataType();

	public abstract Object getConstantValue();
}
