/*
 * Comparison operators for conditions, each carrying a Chinese display label, with lookups by
 * label or by position.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum ConditionOpEnum {

	LESS_THAN("小于"),

	GREATER_THAN("大于"),

	LESS_THAN_EQUAL("小于等于"),

	GREATER_THAN_EQUAL("大于等于"),

	EQUAL("等于"),

	NOT_EQUAL("不等于"),

	BETWEEN("在...之间"),

	IS_EMPTY("空值"),

	IS_NOT_EMPTY("不为空"),

	BothEnds("在...两端");

	private String value;

	ConditionOpEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact label match with equals; a null or unknown label throws IllegalArgumentException.
	 */
	public static ConditionOpEnum fromValue(String v) {
		for (ConditionOpEnum c : ConditionOpEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

	/**
	 * Relies on declaration order, so inserting or reordering constants changes which operator a
	 * stored ordinal maps to; an out-of-range ordinal throws.
	 */
	public static ConditionOpEnum fromValue(int ordinal) {
		for (ConditionOpEnum c : ConditionOpEnum.values()) {
			if (c.ordinal() == ordinal) {
				return c;
			}
		}
		throw new IllegalArgumentException("");
	}
}
