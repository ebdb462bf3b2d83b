/*
 * Quick calculation kinds such as differences, percentages, moving averages and year-based growth,
 * each with a display label used for lookup.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 快速计算规则
 * 
 * 
 *
 */
@SerializableClass
public enum QuickCalucatedItemEnum {
	/**
	 * 汇总
	 */
	Grand("汇总"),

	/**
	 * 差异
	 */
	Difference("差异"),

	/**
	 * 百分比差异
	 */
	PercentDiff("百分比差异"),

	/**
	 * 总额百分比
	 */
	TotalPercent("总额百分比"),

	/**
	 * 总额累计百分比
	 */
	TotalAccumulationPercent("总额累计百分比"),

	/**
	 * 移动平均
	 */
	MovingAverage("移动平均"),

	/**
	 * 年累计
	 */
	YTDTotal("本年迄今总额"),

	/**
	 * 复合增长率
	 */
	MixIncrement("复合增长率"),

	/**
	 * 本年迄今增长
	 */
	YTDIncrement("本年迄今增长"),

	/**
	 * 年同比
	 */
	YTYIncrement("年同比增长");

	private String value;

	QuickCalucatedItemEnum(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Lookup is by label, so a constant name such as Grand is not accepted unless it equals a
	 * label; unknown text throws IllegalArgumentException.
	 */
	public static QuickCalucatedItemEnum fromValue(String v) {
		for (QuickCalucatedItemEnum c : QuickCalucatedItemEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
