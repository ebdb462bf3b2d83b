/*
 * Lists the grand-total rules, each with a Chinese label.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum GrandEnum {
	None("默认"), //默认
	
	Sum("合计"), //合计
	
	Avg("平均值"),  //平均值
	
	Max("最大值"), //最大值
	
	Count("个数"), //个数
	
	DisCount("个数【不同】"), //个数【不同】
	
	Min("最小值"); //最小值
	
    GrandEnum(java.lang.String v) {
        value = v;
    }
    
    private java.lang.String value;

    public java.lang.String value() {
        return value;
    }

    /**
     * Looks a rule up by its Chinese label, e.g. "合计" gives Sum; an unknown label or null throws
     * IllegalArgumentException.
     */
    public static GrandEnum fromValue(java.lang.String v) {
        for (GrandEnum c: GrandEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
