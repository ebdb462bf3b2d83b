/*
 * Lists the four drill modes, each with a Chinese label; fromValue turns a label back into its
 * constant.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 下钻配置<br>
 * 类名：DrillConfigEnum<br>
 */

@SerializableClass
public enum DrillConfigEnum {
	drillExtend("扩展"),
	drillReplace("替换"),
	extendByLevel("按级别扩展"),
	extendByMember("按成员扩展");
	private String value;

	DrillConfigEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact label match only: fromValue("替换") returns drillReplace, while "drillReplace" or null
	 * throws IllegalArgumentException with the input as message.
	 */
	public static DrillConfigEnum fromValue(String v) {
		for (DrillConfigEnum c : DrillConfigEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
