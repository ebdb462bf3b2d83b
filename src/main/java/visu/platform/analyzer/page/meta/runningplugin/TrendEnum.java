/*
 * Lists the trend fit forms (linear, exponential, logarithmic and polynomial by label) and maps a
 * Chinese label back with fromValue. Any other text makes it throw IllegalArgumentException.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 趋势方式枚举<br>
 * 类名：TrendEnum<br>
 * 
 */
@SerializableClass
public enum TrendEnum {
	Linear("线性"),
	Exp("指数"),
	Log("对数"),
	MultiLinear("多项式");
	private String value;

	TrendEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static TrendEnum fromValue(String v) {
		for (TrendEnum c : TrendEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
