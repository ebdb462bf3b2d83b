/*
 * Kinds of date selection, from relative dates to ranges and special dates, each carrying a
 * Chinese label.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum DateTimeSelectionEnum {

    RelativeDate("相对日期"),

    DateRange("日期范围"),

    StartDate("开始日期"),

    EndDate("结束日期"),

    SpecialDate("特殊日期");

    private String value;

    DateTimeSelectionEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Looks up by exact label with equals; a null or unknown label throws
     * IllegalArgumentException.
     */
    public static DateTimeSelectionEnum fromValue(String v) {
        for (DateTimeSelectionEnum c : DateTimeSelectionEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
