/*
 * Date levels, each carrying a display label and a bracketed token for formulas. fromValue finds a
 * level by its label and throws IllegalArgumentException when none matches. fromValueFormula finds
 * one by its token and returns null instead.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 日期维度类型（年，月，日，季度，小时，分，秒，原始日期）
 * 
 * 
 *
 */
@SerializableClass
public enum DateAttributeEnum {
	YEAR("年") {
		public String getValueFormula() {
			return YEAR_STR;
		}
	},
	MONTH("月") {
		public String getValueFormula() {
			return MONTH_STR;
		}
	},
	DAY("日") {
		public String getValueFormula() {
			return DAY_STR;
		}
	},
	QUARTER("季度") {
		public String getValueFormula() {
			return QUARTER_STR;
		}
	},
	HOUR("小时") {
		public String getValueFormula() {
			return HOUR_STR;
		}
	},
	MINUTE("分钟") {
		public String getValueFormula() {
			return MINUTE_STR;
		}
	},
	SECOND("秒") {
		public String getValueFormula() {
			return SECOND_STR;
		}
	},

	/**
	 * ORIGINAL has no level token, so DateAttribute keeps the raw formula for it.
	 */
	ORIGINAL("原始日期") {
		public String getValueFormula() {
			return "";
		}
	};

	private String value;

	DateAttributeEnum(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

	public String getValueFormula() {
		return "";
	}

	public static DateAttributeEnum fromValue(String v) {
		for (DateAttributeEnum c : DateAttributeEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

	public static DateAttributeEnum fromValueFormula(String v) {
		for (DateAttributeEnum c : DateAttributeEnum.values()) {
			if (c.getValueFormula().equals(v)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * These are constant expressions, so the constant bodies above can use them even though they
	 * are declared later in the enum.
	 */
	static final String YEAR_STR = "[YEAR]";
	static final String QUARTER_STR = "[QUARTER]";
	static final String MONTH_STR = "[MONTH]";
	static final String DAY_STR = "[DAY]";
	static final String HOUR_STR = "[HOUR]";
	static final String MINUTE_STR = "[MINUTE]";
	static final String SECOND_STR = "[SECOND]";

	@Override
	public String toString() {
		return this.value;
	}
}
