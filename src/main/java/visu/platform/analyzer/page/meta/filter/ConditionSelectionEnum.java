/*
 * Selection kinds for a condition (None, Field, Expression), each with a Chinese label used for
 * lookup.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum ConditionSelectionEnum {

	None("无"),

	Field("字段"),

	Expression("表达式");

	private String value;

	ConditionSelectionEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Compares labels with equals, so only an exact label matches; anything else, null included,
	 * throws.
	 */
	public static ConditionSelectionEnum fromValue(String v) {
		for (ConditionSelectionEnum c : ConditionSelectionEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
