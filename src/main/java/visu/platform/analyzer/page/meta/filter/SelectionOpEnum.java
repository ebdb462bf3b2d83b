/*
 * Lists the ways a selection can act on data, each carrying a Chinese display name that value()
 * returns.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum SelectionOpEnum {
    /**选择*/
    SELECT("选择"),
    /**只保留*/
    KeepOnly("只保留"),
    /**排除*/
    EXCLUDE("排除")
    ;
    private String value;

    private SelectionOpEnum (String value) {
        this.value = value;
    }
    public String value() {
        return this.value;
    }

    /**
     * Looks up by constant name through valueOf, so "KeepOnly" works but the display name "只保留"
     * throws IllegalArgumentException.
     */
    public static SelectionOpEnum fromValue(String value) {
        return SelectionOpEnum.valueOf(value);
    }
}
