/*
 * Operation kinds on a view: filter, URL link or highlight, each with a display label.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum VSOperationType {
	Filter("过滤器"), Url("URL链接"), Highlight("突出显示");
	private String value;

	VSOperationType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
