/*
 * Filter comparison operators, each carrying a Chinese display label. fromValue maps a label back
 * to its constant.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public enum OperatorEnum implements Serializable{
    LESS_THAN("小于"),
    GREATER_THAN("大于"),
    LESS_THAN_EQUAL("小于等于"),
    GREATER_THAN_EQUAL("大于等于"),
    EQUAL("等于"),
    NOT_EQUAL("不等于"),

    BETWEEN("范围"),

    IS_EMPTY("不空"),
    IS_NOT_EMPTY("不为空"),

    BEGIN_WITH("起始于"),
    NOT_BEGINS_WITH("不起始于"),
    ENDS_WITH("结束于"),
    NOT_ENDS_WITH("不结束于"),

    IN("在...里面"),
    /**
     * NOT_IN has its own label, distinct from IN's.
     */
    NOT_IN("不在...里面");


    private String value;

    OperatorEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * A linear scan with an exact, case-sensitive match on the label. An unknown or null label
     * throws IllegalArgumentException carrying that label.
     */
    public static OperatorEnum fromValue(String v) {
        for (OperatorEnum c: OperatorEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
