/*
 * Sort directions; value and fromValue use the constant names directly.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 排序类型
 * 
 * 
 *
 */
@SerializableClass
public enum SortOrderEnum {
	NONE, ASC, DESC;

	public String value() {
		return name();
	}

	public static SortOrderEnum fromValue(String v) {
		// Enum.valueOf throws IllegalArgumentException for unknown names and NullPointerException
		// for null.
		return valueOf(v);
	}
}
