/*
 * Predicate operators for matching dimension members, each carrying a Chinese label.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum PredicateOpEnum {

    EQUAL("等于"),

    NOT_EQUAL("不等于"),

    CONTAIN("包含"),

    NOT_CONTAIN("不包含"),

    BEGIN_WITH("起始于"),

    END_WITH("结束于"),

    NOT_BEGIN_WITH("不起始于"),

    NOT_END_WITH("不结束于");

    private String value;

    PredicateOpEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static PredicateOpEnum fromValue(String v) {
        // Resolves by constant name through valueOf, e.g. "EQUAL", not by label; an unknown name
        // throws IllegalArgumentException.
        return valueOf(v);
        
    }
}
