/*
 * Boolean constant that reports the Boolean data type and returns its field, which is null if
 * never assigned.
 */
package visu.platform.analyzer.page.meta.cal.constant;

import visu.platform.analyzer.model.DataTypeEnum;

public class BooleanConstant extends BaseConstant {
    Boolean bool;

    @Override
    public DataTypeEnum getDataType() {
        return DataTypeEnum.Boolean;
    }

    @Override
    public Object getConstantValue() {
        return bool;
    }

}
