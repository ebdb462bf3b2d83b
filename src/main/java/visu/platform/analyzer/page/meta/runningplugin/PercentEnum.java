/*
 * Lists the percentage modes, from None through table, row, column and cell-based variants, each
 * with a Chinese label. fromValue accepts only the exact label: "行百分比" gives Row.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 百分比枚举<br>
 * 类名：PercentEnum<br>
 */

@SerializableClass
public enum PercentEnum {
	None("无"),
	Table("表百分比"),
	Row("行百分比"),
	Column("列百分比"),
	Cell("单元格的百分比"),
	CellOfRow("单元格的行百分比"),
	CellOfColumn("单元格的列百分比");
	private String value;

	PercentEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static PercentEnum fromValue(String v) {
		for (PercentEnum c : PercentEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
