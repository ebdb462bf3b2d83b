/*
 * Lists four comparison positions for a quick calculation, each with a Chinese label; fromValue
 * finds a constant by that exact label and throws IllegalArgumentException when none matches.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 *上一/下一/第一个/最后一个 增加规则<br>
 * 类名：QuickComparisonRule<br>
 */
@SerializableClass
public enum QuickComparisonRule {
	
	Previous("上一"),
	Next("下一"),
	First("第一个"),
	Before("最后一个");
	private String value;

	QuickComparisonRule(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static QuickComparisonRule fromValue(String v) {
		for (QuickComparisonRule c : QuickComparisonRule.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
