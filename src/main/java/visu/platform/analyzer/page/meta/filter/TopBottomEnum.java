/*
 * Ranking direction; value() and fromValue both use the constant name, so "BOTTOM" round-trips to
 * BOTTOM.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum TopBottomEnum {

	TOP, BOTTOM,NONE;

	public String value() {
		return name();
	}

	public static TopBottomEnum fromValue(String v) {
		return valueOf(v);
	}
	
}
