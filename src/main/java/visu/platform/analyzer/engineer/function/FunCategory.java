/*
 * Enumerates the categories that built-in functions are grouped into, each constant overriding
 * description() to return its Chinese display label.
 */
package visu.platform.analyzer.engineer.function;

public enum FunCategory {

    MATH {
        public String description() {
            return "数学和三角函数";
        }
    },
    TEXT {
        public String description() {
            return "文本函数";
        }
    },
    DATETIME {
        public String description() {
            return "日期和时间函数";
        }
    },
    LOGIC {
        public String description() {
            return "逻辑函数";
        }
    },
    CONVERT {
        public String description() {
            return "转换函数";
        }
    },
    AGGREGATE {
        public String description() {
            return "聚合函数";
        }
    },
    OTHER {
        public String description() {
            return "其他函数";
        }
    };

    /**
     * This is only a fallback: every current constant overrides it, so it throws only for a
     * constant added without an override.
     */
    public String description() {
        throw new UnsupportedOperationException();
    }
}
