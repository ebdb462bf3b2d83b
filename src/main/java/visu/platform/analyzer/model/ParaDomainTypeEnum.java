/*
 * Kinds of parameter value domain (all, list, range), each with a display label. Each of the three
 * constants overrides isEnableSetting to say whether that domain can be set up for a given data
 * type.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public enum  ParaDomainTypeEnum {
    /**
     * Every data type allows the All domain.
     */
    All("全部") {
        @Override
        public boolean isEnableSetting(DataTypeEnum dataTypeEnum) {
            return true;
        }
    },
    /**
     * A list domain is refused only for Boolean.
     */
    List("列表") {
        @Override
        public boolean isEnableSetting(DataTypeEnum dataTypeEnum) {
            if (dataTypeEnum == DataTypeEnum.Boolean) {
                return false;
            }else {
                return true;
            }
        }
    },
    /**
     * A range domain is refused for String and Boolean and allowed for every other type.
     */
    Range("范围") {
        @Override
        public boolean isEnableSetting(DataTypeEnum dataTypeEnum) {
            if (dataTypeEnum == DataTypeEnum.String ||
                    dataTypeEnum == DataTypeEnum.Boolean) {
                return false;
            }else {
                return true;
            }
        }
    };

    private String value;

    ParaDomainTypeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Exact label match; an unknown label throws IllegalArgumentException.
     */
    public static ParaDomainTypeEnum fromValue(String v) {
        for (ParaDomainTypeEnum c: ParaDomainTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * The fallback for a constant that does not override; all three override it.
     */
    public boolean isEnableSetting(DataTypeEnum dataTypeEnum) {
        return false;
    }
}
