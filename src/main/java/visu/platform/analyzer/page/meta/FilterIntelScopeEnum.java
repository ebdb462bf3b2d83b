/*
 * Scopes a smart filter can act on, from only the current work cell up to the whole session, each
 * with a display label.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 智能过滤器作用范围
 * 
 * 
 *
 */
@SerializableClass
public enum FilterIntelScopeEnum {
	/**
	 * 仅当前工作单元
	 */
	OnlyCurrent("仅此工作单元"),
	/**
	 * 自定义工作单元
	 */
	CustomerWorkSheet("选定工作单元..."),
	/**
	 * 画面所有工作单元
	 */
	OneInScreen("当前画面下使用此数据源的所有工作单元"),
	/**
	 * 仅当前会话
	 */
	OnlySession("仅当前会话");

	private String value;

	FilterIntelScopeEnum(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Matches on the label, not the constant name, and throws IllegalArgumentException for unknown
	 * text.
	 */
	public static FilterIntelScopeEnum fromValue(String v) {
		for (FilterIntelScopeEnum c : FilterIntelScopeEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
