/*
 * Range parameter metadata for Date values, with an added period unit from year down to second.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.Date;

@SerializableClass
public class ParaRangeDateValueMeta extends ParaRangeValueMeta<Date> {
    DatePervoidEnum datePervoid;

    /**
     * Period units with Chinese labels, ordered from year to second.
     */
    enum DatePervoidEnum {
        YEAR("年"),
        QUARTER("季度"),
        MONTH("月"),
        DAY("日"),
        HOUR("小时"),
        MINUTE("分钟"),
        SECOND("秒");


        private String value;

        private DatePervoidEnum(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
