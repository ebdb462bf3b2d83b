/*
 * Marks the kind of value the streaming readers put in each cell. Each constant overrides
 * toValueMetaType with its own fixed int code, and the base method only throws.
 */
package visu.platform.analyzer.model.query.excel.sax;

/**
 * Excel顺序读取的单元格类型
 *
 */
public enum CellType {
    BOOL {
        @Override
        public int toValueMetaType() {
            return 5;
        }
    },
    STRING {
        @Override
        public int toValueMetaType() {
            return 2;
        }
    },
    NUMBER {
        @Override
        public int toValueMetaType() {
            return 7;
        }
    },
    DATE {
        @Override
        public int toValueMetaType() {
            return 3;
        }
    };

    /**
     * 转换为数据类型
     * @return 数据类型
     */
    public int toValueMetaType() {
        throw new UnsupportedOperationException();
    }
}
