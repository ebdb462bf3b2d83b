/*
 * Names the three ways a normal-distribution item can be checked, each with a Chinese label.
 * fromValue finds a constant by its exact label, so "Q-Q图" gives Q_QPlot and "Q-Q" throws.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 验证方式 <br>
 * 类名：VerificationMethodEnum<br>
 */
@SerializableClass
public enum VerificationMethodEnum {

	D_KLimitDistribution("偏差、峰度极限分布"),

	K_S("单个样本K-S"),

	Q_QPlot("Q-Q图");

	private String value;

	VerificationMethodEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static VerificationMethodEnum fromValue(String v) {
		for (VerificationMethodEnum c : VerificationMethodEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
