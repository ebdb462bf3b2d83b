/*
 * Maps dimension-group records onto a generic row made of an id, a one-letter store type code and
 * four string columns, and maps them back. StoreType supplies the code written to storeType, "D"
 * for dictionary groups and "A" for aliases. Column gives each physical column's name and type,
 * and every column is declared as VARCHAR(128). convert2CustomeTable and convert2DimensionGroup
 * map in opposite directions and agree that column1 holds the group id, column2 the value and
 * column3 the sort order as text.
 */
package visu.platform.analyzer.model;

public class CustomeTable {
    /**
     * 主键ID
     */
    private String id;

    /**
     * 存储类型，具有预置值，获取使用StoreType
     * 用于区分存储的数据
     */
    private String storeType;

    /**
     * 列1,支持根据storeType业务处理加工
     */
    private String column1;

    /**
     * 列2,支持根据storeType业务处理加工
     */
    private String column2;

    /**
     * 列3,支持根据storeType业务处理加工
     */
    private String column3;

    /**
     * 列4,支持根据storeType业务处理加工
     */
    private String column4;

    /**
     * 存储类型区分
     *
     */
    public enum StoreType {
        /**
         * 数据字典组
         */
        DIMENSION_GROUP {
            @Override
            public String getName() {
                return "D";
            }
        },

        /**
         * 数据别名
         */
        DATA_ALIAS {
            @Override
            public String getName() {
                return "A";
            }
        };

        /**
         * Each constant overrides this method, so the base version is reached only by a constant
         * added without its own override.
         */
        public String getName() {
            throw new UnsupportedOperationException();
        }
    }

    public enum Column {

        ID {
            @Override
            public String getLiteral() {
                return "ID";
            }

            @Override
            public DataTypeEnum getDataType() {
                return DataTypeEnum.String;
            }
        },

        STORETYPE {
            @Override
            public String getLiteral() {
                return "STORETYPE";
            }

            @Override
            public DataTypeEnum getDataType() {
                return DataTypeEnum.String;
            }
        },

        COLUMN1 {
            @Override
            public String getLiteral() {
                return "COLUMN1";
            }

            @Override
            public DataTypeEnum getDataType() {
                return DataTypeEnum.String;
            }
        },

        COLUMN2 {
            @Override
            public String getLiteral() {
                return "COLUMN2";
            }

            @Override
            public DataTypeEnum getDataType() {
                return DataTypeEnum.String;
            }
        },

        COLUMN3 {
            @Override
            public String getLiteral() {
                return "COLUMN3";
            }

            @Override
            public DataTypeEnum getDataType() {
                return DataTypeEnum.String;
            }
        },

        COLUMN4 {
            @Override
            public String getLiteral() {
                return "COLUMN4";
            }

            @Override
            public DataTypeEnum getDataType() {
                return DataTypeEnum.String;
            }
        };

        /**
         * Each constant's literal is its own name, for example COLUMN3 yields "COLUMN3". Every
         * constant overrides both this method and getDataType, and each returns String.
         */
        public String getLiteral() {
            throw new UnsupportedOperationException();
        }

        public DataTypeEnum getDataType(){
            throw new UnsupportedOperationException();
        }

        /**
         * No constant overrides this method, so every column, ID included, is declared
         * VARCHAR(128) whatever getDataType returns.
         */
        public String getDataTypeExpress() {
            return "VARCHAR(128)";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public String getColumn2() {
        return column2;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public String getColumn3() {
        return column3;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public String getColumn4() {
        return column4;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }


    /**
     * Only columns 1 to 3 and the store type are filled in, so id and column4 stay null.
     */
    public static CustomeTable convert2CustomeTable(CommonDimensionGroup dimensionGroup) {
        // The sort value is stored as text through String.valueOf, and convert2DimensionGroup
        // reads it back with Long.parseLong.
        CustomeTable table = new CustomeTable();
        // 字典组 Id
        table.setColumn1(dimensionGroup.getGroupId());

        // 字典项值
        table.setColumn2(dimensionGroup.getDataValue());

        // 排序
        table.setColumn3(String.valueOf(dimensionGroup.getSort()));

        // 字典统一为D
        table.setStoreType(StoreType.DIMENSION_GROUP.getName());
        return table;
    }

    /**
     * Neither storeType, id nor column4 is read here, so a row of any store type converts without
     * a check.
     */
    public CommonDimensionGroup convert2DimensionGroup() {
        CommonDimensionGroup dimensionGroup = new CommonDimensionGroup();
        dimensionGroup.setGroupId(this.getColumn1());

        dimensionGroup.setDataValue(this.getColumn2());
        // 排序
        try {
            // Long.parseLong throws NumberFormatException for null, empty or non-numeric text such
            // as "1.5". The catch then calls setPosition(0), and setSort is not called for that
            // row.
            dimensionGroup.setSort(Long.parseLong(this.getColumn3()));
        } catch(Exception e) {
            dimensionGroup.setPosition(0);
        }
        return dimensionGroup;
    }

}
