/*
 * Names the scopes a quick calculation can run over: whole table or region, either plain, across
 * or down, or a single cell, field or formula. Each constant carries a Chinese label that
 * fromValue reverses.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 配置规则
 * 
 * 
 */
@SerializableClass
public enum QuickCalRule  {
	Table("表"),
	TableAcross("表横穿"),
	TableDown("表向下"),
	Region("区"),
	RegionAcross("区横穿"),
	RegionDown("区向下"),
	Cell("单元格"),
	Field("字段"),
	Formula("公式");
	private String value;

	QuickCalRule(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static QuickCalRule fromValue(String v) {
		for (QuickCalRule c : QuickCalRule.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
	/**
	 * True only for TableDown and RegionDown; plain Table, plain Region and every other scope
	 * count as neither down nor across.
	 */
	public boolean isDown() {
		return this == TableDown || this == RegionDown;
	}

	public boolean isAcross() {
		return this == TableAcross || this == RegionAcross;
	}
}
