/*
 * Describes the tables behind common dimensions and groups, and builds the SQL that joins groups
 * to their dimension values. Each nested enum lists one table's columns, and each constant
 * supplies its own literal. getColumn turns a constant into a MetaColumn typed String, or Integer
 * for POSITION. The static lists collect those MetaColumns in enum declaration order when the
 * class initializes. The two view builders emit a parenthesised select whose columns follow
 * GroupViewColumn's order, so enum order and builder code must change together to keep the lists
 * and the SQL aligned.
 */
package visu.platform.analyzer.model.support;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.CustomeTable;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaColumn;

public class CommonDimensionHelper {

    public static final String BI_COMMON_DIMENSION_TABLE = "BI_COMMON_DIMENSION";

    public static final String BI_COMMON_GROUP_TABLE = "BI_COMMON_GROUP";

    /**
     * Built once at class initialization. It can use BI_DIMENSION_GROUP_TABLE even though that
     * field is declared later, because all the table names are constant string literals that the
     * compiler inlines.
     */
    public static final String BI_COMMON_GROUP_VIEW = getCommonGroupView();

    public static final String BI_DIMENSION_GROUP_TABLE = "BI_DIMENSION_GROUP";

    /**
     * Columns of BI_COMMON_DIMENSION, in the order dimensionMetaColumns lists them.
     */
    public static enum DimensionColumn {

        DIMENSION_ID {
            public String getLiteral() {

                return "DIMENSIONID";
            }
        },
        META_ID {
            public String getLiteral() {

                return "METAID";
            }
        },
        DATA_VALUE {
            public String getLiteral() {

                return "DATAVALUE";
            }
        },
        ATTRIBUTE0 {
            public String getLiteral() {

                return "ATTRIBUTE0";
            }
        },
        ATTRIBUTE1 {
            public String getLiteral() {

                return "ATTRIBUTE1";
            }
        },
        ATTRIBUTE2 {
            public String getLiteral() {

                return "ATTRIBUTE2";
            }
        },
        ATTRIBUTE3 {
            public String getLiteral() {

                return "ATTRIBUTE3";
            }
        },
        ATTRIBUTE4 {
            public String getLiteral() {

                return "ATTRIBUTE4";
            }
        },
        ATTRIBUTE5 {
            public String getLiteral() {

                return "ATTRIBUTE5";
            }
        },
        ATTRIBUTE6 {
            public String getLiteral() {

                return "ATTRIBUTE6";
            }
        },
        ATTRIBUTE7 {
            public String getLiteral() {

                return "ATTRIBUTE7";
            }
        },
        POSITION{
            @Override
            public String getLiteral() {
                return "POSITION";
            }

            @Override
            MetaColumn getColumn() {
                return new MetaColumn(getLiteral(), BI_COMMON_DIMENSION_TABLE) {{
                    setRemoteType(DataTypeEnum.Integer);
                }};
            }
        };

        /**
         * Fallback for constants that do not override it. A constant added without its own literal
         * throws here as soon as getColumn, a static list or a view builder asks for its name.
         */
        public String getLiteral() {
            throw new UnsupportedOperationException();
        }

        /**
         * The default column is a String on BI_COMMON_DIMENSION, and only POSITION overrides it as
         * an Integer. The double-brace form creates an anonymous MetaColumn subclass so the type
         * can be set inline.
         */
        MetaColumn getColumn(){
            return new MetaColumn(getLiteral(), BI_COMMON_DIMENSION_TABLE) {{
                setRemoteType(DataTypeEnum.String);
            }};
        }
    }

    /**
     * Columns of BI_COMMON_GROUP. getCommonGroupView and getCustomeGroupView select every constant
     * here in declaration order.
     */
    public static enum GroupColumn{
        GROUP_ID {
            public String getLiteral() {

                return "GROUPID";
            }
        },
        META_ID {
            public String getLiteral() {

                return "METAID";
            }
        },
        GROUP_NAME0 {
            public String getLiteral() {

                return "GROUPNAME0";
            }
        },
        GROUP_NAME1 {
            public String getLiteral() {

                return "GROUPNAME1";
            }
        },
        GROUP_NAME2 {
            public String getLiteral() {

                return "GROUPNAME2";
            }
        },
        GROUP_NAME3 {
            public String getLiteral() {

                return "GROUPNAME3";
            }
        },
        GROUP_NAME4 {
            public String getLiteral() {

                return "GROUPNAME4";
            }
        },
        POSITION{
            @Override
            public String getLiteral() {
                return "POSITION";
            }

            @Override
            MetaColumn getColumn() {
                return new MetaColumn(getLiteral(), BI_COMMON_GROUP_TABLE) {{
                    setRemoteType(DataTypeEnum.Integer);
                }};
            }
        };

        public String getLiteral() {
            throw new UnsupportedOperationException();
        }

        MetaColumn getColumn(){
            return new MetaColumn(getLiteral(), BI_COMMON_GROUP_TABLE) {{
                setRemoteType(DataTypeEnum.String);
            }};
        }
    }

    /**
     * Columns exposed by the group views: the GroupColumn set followed by DIMENSION_ID and
     * VALUE_POSITION, the same order the view builders emit.
     */
    public static enum GroupViewColumn{
        GROUP_ID {
            public String getLiteral() {

                return "GROUPID";
            }
        },
        META_ID {
            public String getLiteral() {

                return "METAID";
            }
        },
        GROUP_NAME0 {
            public String getLiteral() {

                return "GROUPNAME0";
            }
        },
        GROUP_NAME1 {
            public String getLiteral() {

                return "GROUPNAME1";
            }
        },
        GROUP_NAME2 {
            public String getLiteral() {

                return "GROUPNAME2";
            }
        },
        GROUP_NAME3 {
            public String getLiteral() {

                return "GROUPNAME3";
            }
        },
        GROUP_NAME4 {
            public String getLiteral() {

                return "GROUPNAME4";
            }
        },
        POSITION{
            @Override
            public String getLiteral() {
                return "POSITION";
            }

            @Override
            MetaColumn getColumn() {
                return new MetaColumn(getLiteral(), BI_COMMON_GROUP_TABLE) {{
                    setRemoteType(DataTypeEnum.Integer);
                }};
            }
        },
        /**
         * Does not override getColumn, so, like VALUE_POSITION, it becomes a String column
         * attributed to BI_COMMON_GROUP even though the views take its value from the joined
         * table.
         */
        DIMENSION_ID{
            @Override
            public String getLiteral() {
                return "DIMENSIONID";
            }
        },
        VALUE_POSITION{
            @Override
            public String getLiteral() {
                return "VALUEPOSITION";
            }
        };

        public String getLiteral() {
            throw new UnsupportedOperationException();
        }

        MetaColumn getColumn(){
            return new MetaColumn(getLiteral(), BI_COMMON_GROUP_TABLE) {{
                setRemoteType(DataTypeEnum.String);
            }};
        }
    }

    /**
     * Columns of BI_DIMENSION_GROUP, the link table that getCommonGroupView joins to groups on
     * GROUPID.
     */
    public static enum DimensionGroupColumn{
        DIMENSION_ID {
            public String getLiteral() {

                return "DIMENSIONID";
            }
        },
        GROUP_ID {
            public String getLiteral() {

                return "GROUPID";
            }
        },
        DATA_VALUE {
            public String getLiteral() {

                return "DATAVALUE";
            }
        },
        /**
         * getCommonGroupView selects this literal from BI_DIMENSION_GROUP and renames it to
         * VALUEPOSITION.
         */
        POSITION{
            @Override
            public String getLiteral() {
                return "GROUPID";
            }

            @Override
            MetaColumn getColumn() {
                return new MetaColumn(getLiteral(), BI_DIMENSION_GROUP_TABLE) {{
                    setRemoteType(DataTypeEnum.Integer);
                }};
            }
        };

        public String getLiteral() {
            throw new UnsupportedOperationException();
        }

        MetaColumn getColumn(){
            return new MetaColumn(getLiteral(), BI_DIMENSION_GROUP_TABLE) {{
                setRemoteType(DataTypeEnum.String);
            }};
        }
    }

    /**
     * Filled in the initializer of an anonymous ArrayList subclass, with one MetaColumn per
     * DimensionColumn constant in declaration order. Because getColumn is called for every
     * constant, every constant must define getLiteral or class initialization fails.
     */
    public static final List<MetaColumn> dimensionMetaColumns = new ArrayList<MetaColumn>(){{
        DimensionColumn[] values = DimensionColumn.values();
        for (DimensionColumn value : values) {
            add(value.getColumn());
        }
    }};

    public static final List<MetaColumn> groupMetaColumns = new ArrayList<MetaColumn>(){{
        GroupColumn[] values = GroupColumn.values();
        for (GroupColumn value : values) {
            add(value.getColumn());
        }
    }};

    /**
     * Its order matches the select list produced by both view builders, ending with DIMENSIONID
     * and VALUEPOSITION.
     */
    public static final List<MetaColumn> groupViewColumns = new ArrayList<MetaColumn>(){{
        GroupViewColumn[] values = GroupViewColumn.values();
        for (GroupViewColumn value : values) {
            add(value.getColumn());
        }
    }};

    public static final List<MetaColumn> dimGroupMetaColumns = new ArrayList<MetaColumn>(){{
        DimensionGroupColumn[] values = DimensionGroupColumn.values();
        for (DimensionGroupColumn value : values) {
            add(value.getColumn());
        }
    }};

    /**
     * Returns a new list on each call, with one column per CustomeTable.Column carrying that
     * column's data type, all attributed to the given table name.
     */
    public static List<MetaColumn> getCustomeDimension(String tableName){
        List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();

        CustomeTable.Column[] values = CustomeTable.Column.values();
        for (CustomeTable.Column value : values) {
            MetaColumn column = new MetaColumn(value.getLiteral(),tableName);
            column.setRemoteType(value.getDataType());
            metaColumns.add(column);
        }
        return metaColumns;
    }

    public static String getCommonGroupView(){
        StringBuffer sb  = new StringBuffer();

        sb.append("( select ");

        GroupColumn[] groupColumnArray = GroupColumn.values();

        // Each GroupColumn is followed by a comma because two more select items always come after
        // the loop. For the fixed tables the text ends with "BI_DIMENSION_GROUP.DIMENSIONID ,
        // BI_DIMENSION_GROUP.GROUPID as VALUEPOSITION from BI_COMMON_GROUP left join
        // BI_DIMENSION_GROUP on ...".
        for (GroupColumn groupColumn : groupColumnArray) {
            sb.append(BI_COMMON_GROUP_TABLE).append(".").append(groupColumn.getLiteral());
            sb.append(" , ");
        }

        sb.append(BI_DIMENSION_GROUP_TABLE).append(".").append(DimensionGroupColumn.DIMENSION_ID.getLiteral()).append(" , ");
        sb.append(BI_DIMENSION_GROUP_TABLE).append(".").append(DimensionGroupColumn.POSITION.getLiteral()).append(" as ").append(GroupViewColumn.VALUE_POSITION.getLiteral());

        // A left join keeps groups that have no linked dimension; for those groups DIMENSIONID and
        // VALUEPOSITION come back null.
        sb.append(" from ").append(BI_COMMON_GROUP_TABLE).append(" left join ").append(BI_DIMENSION_GROUP_TABLE);
        sb.append(" on ").append(BI_COMMON_GROUP_TABLE).append(".").append(GroupColumn.GROUP_ID.getLiteral()).append(" = ").
                append(BI_DIMENSION_GROUP_TABLE).append(".").append(DimensionGroupColumn.GROUP_ID.getLiteral());

        // The surrounding parentheses let the text stand as a derived table inside a FROM clause.
        sb.append( " )  ");
        return sb.toString();
    }

    /**
     * Same shape as getCommonGroupView, but the link comes from a custom table: COLUMN1 is matched
     * to GROUPID, COLUMN2 becomes DIMENSIONID and COLUMN3 becomes VALUEPOSITION. The table name is
     * inserted as given, so it must be a valid SQL identifier.
     */
    public static String getCustomeGroupView(String table){
        StringBuffer sb  = new StringBuffer();

        sb.append("( select ");

        GroupColumn[] groupColumnArray = GroupColumn.values();
        for (GroupColumn groupColumn : groupColumnArray) {
            sb.append(BI_COMMON_GROUP_TABLE).append(".").append(groupColumn.getLiteral());
            sb.append(" , ");
        }

        sb.append(table).append(".").append(CustomeTable.Column.COLUMN2.getLiteral()).append(" as ").append(GroupViewColumn.DIMENSION_ID.getLiteral()).append(" , ");
        sb.append(table).append(".").append(CustomeTable.Column.COLUMN3.getLiteral()).append(" as ").append(GroupViewColumn.VALUE_POSITION.getLiteral());

        sb.append(" from ").append(BI_COMMON_GROUP_TABLE).append(" left join ").append(table);
        sb.append(" on ").append(BI_COMMON_GROUP_TABLE).append(".").append(GroupColumn.GROUP_ID.getLiteral()).append(" = ").
                                                                append(table).append(".").append(CustomeTable.Column.COLUMN1.getLiteral());

        sb.append( " )  ");
        return sb.toString();
    }


}
