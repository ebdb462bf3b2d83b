/*
 * Choices for how target cells treat a data filter operation, each tagged with a Chinese display
 * name. fromValue maps a display name back to its constant.
 */
package visu.platform.analyzer.page.meta.operation;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum VSDataFilterEnum {

	KeepFilter("保留筛选器"),ShowAllData("显示所有值"),EliminateAllData("排除所有值");
	
	private String value; // 名称。

	/**
	 * @param value
	 *            名称。
	 */
	private VSDataFilterEnum(String value) {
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
	public static VSDataFilterEnum fromValue(String v) {
		// Lookup is by display name, so "显示所有值" returns ShowAllData; any other text, null
		// included, throws IllegalArgumentException.
		for (VSDataFilterEnum c : VSDataFilterEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
