/*
 * Sort bases: by word, data source, group, field or an assigned order, each with a display label.
 * fromValue looks constants up by label and throws IllegalArgumentException when none matches.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 排序依据
 * 
 * 
 *
 */
@SerializableClass
public enum SortByEnum {
	/**
	 * 按字母
	 */
	Word("字母"),
	/**
	 * 数据源
	 */
	DataSource("数据源"),
	/**
	 * 维度分组
	 */
	Group("维度分组"),
	/**
	 * 字段
	 */
	Field("字段"),
	/**
	 * 指定顺序
	 */
	Assign("指定顺序");

	private String value;

	SortByEnum(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

	public static SortByEnum fromValue(String v) {
		for (SortByEnum c : SortByEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
