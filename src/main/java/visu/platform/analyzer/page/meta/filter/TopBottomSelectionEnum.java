/*
 * Says where a top/bottom ranking takes its values from (nothing, a field or an expression), each
 * with a Chinese display name.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum TopBottomSelectionEnum {

	None("无"), Field("字段"), Expression("表达式");

	private String value; // 名称。

	/**
	 * @param value
	 *            名称。
	 */
	private TopBottomSelectionEnum(String value) {
		this.value = value;
	}

	/**
	 * @return 名称。
	 */
	public String value() {
		return value;

	}

	/**
	 * 依据名称返回对应的标识符。
	 * 
	 * @param v
	 *            名称
	 * @return 对应的标识符
	 */
	public static TopBottomSelectionEnum fromValue(String v) {
		// Matches the display name, not the constant name: "字段" gives Field, while "Field" or null
		// ends the loop and throws IllegalArgumentException.
		for (TopBottomSelectionEnum c : TopBottomSelectionEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
