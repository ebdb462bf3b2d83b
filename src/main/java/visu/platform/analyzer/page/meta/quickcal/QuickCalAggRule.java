/*
 * Lists four aggregation rules for accumulated quick calculations, each carrying a Chinese display
 * label that fromValue maps back.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 累计量增加规则<br>
 * 类名：QuickCalAggRule<br>
 */
@SerializableClass
public enum QuickCalAggRule {
	Total("总计"),
	Average("平均值"),
	Max("最大值"),
	Min("最小值");
	private String value;

	QuickCalAggRule(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches the label exactly, not the constant name: fromValue("最大值") gives Max, while "Max" or
	 * null matches nothing and throws IllegalArgumentException carrying the input.
	 */
	public static QuickCalAggRule fromValue(String v) {
		for (QuickCalAggRule c : QuickCalAggRule.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
