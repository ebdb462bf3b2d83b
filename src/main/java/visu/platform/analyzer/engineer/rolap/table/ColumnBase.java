/*
 * Base for table columns that renders a column as a SQL expression and identifies it by bit
 * position within a cube. getExpression takes the table alias or, failing that, the table name as
 * qualifier, wraps the column in a CASE mapping raw values to display values when membersAlias is
 * set, and then lets the dialect convert from the physical type to the logical type. equals and
 * hashCode both use the bit position plus the cube reached through the table's root table, so
 * columns of different tables in one cube with the same bit position compare equal. COMPARATOR
 * orders columns by bit position.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.dialect.Dialect;
import visu.platform.analyzer.engineer.rolap.dialect.DialectFactory;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.DataTypeEnum;

public abstract class ColumnBase implements Column {
    /**
     * A column with this name renders as "*" in getExpression.
     */
    public static final String COUNT_COLUMN = "count(*)";
    private final String name;
    /**
     * Used as the column name inside generated expressions, in place of name.
     */
    private String aliasName;

    private DataTypeEnum dataType;
    /**
     * Passed to the dialect as the source type, with dataType as the target type.
     */
    private DataTypeEnum phyDataType;
    private int bitPosition;
    protected PhyTable table;
    // 列别名
    protected Map<String, String> membersAlias;

    /**
     * phyDataType is not taken here; PhyColumn's copy constructor sets it afterwards. The copy
     * holds the same membersAlias map object as the source.
     */
    public ColumnBase(ColumnBase column) {
        this.name = column.getName();
        this.dataType = column.getDataType();
        this.bitPosition = column.getBitPosition();
        this.table = column.getTable();
        this.membersAlias = column.getMembersAlias();

        this.aliasName = column.aliasName;
    }

    /**
     * 创建一个新的instance
     *
     * @param table     所属的表
     * @param name      列名
     * @param aliasName 别名
     */
    public ColumnBase(PhyTable table, String name, String aliasName) {
        this.table = table;
        this.name = name;
        this.aliasName = aliasName;
    }

    /**
     * 创建一个新的instance
     *
     * @param table
     * @param name
     * @param dataType
     */
    public ColumnBase(PhyTable table, String name, String aliasName, DataTypeEnum dataType) {
        this.table = table;
        this.name = name;
        this.dataType = dataType;
        this.phyDataType = dataType;
        this.aliasName = aliasName;
    }

    /**
     * 创建一个新的instance
     *
     * @param table       所属的表
     * @param name        字段名称
     * @param dataType    字段的数据类型
     * @param bitPosition 在所有字段中的唯一标识
     */
    public ColumnBase(PhyTable table, String name, String aliasName, DataTypeEnum dataType,
                      int bitPosition) {
        // Sets phyDataType equal to dataType through the four-argument constructor, then adds the
        // bit position.
        this(table, name, aliasName, dataType);
        this.bitPosition = bitPosition;
    }

    public Map<String, String> getMembersAlias() {
        return membersAlias;
    }

    public void setMembersAlias(Map<String, String> membersAlias) {
        this.membersAlias = membersAlias;
    }

    public DataTypeEnum getPhyDataType() {
        return phyDataType;
    }

    public void setPhyDataType(DataTypeEnum phyDataType) {
        this.phyDataType = phyDataType;
    }

    public String getName() {
        return name;
    }

    public String aliasName() {
        return this.aliasName;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public int getBitPosition() {
        return bitPosition;
    }

    /**
     * Example: membersAlias {1→A} on column c of table t gives "(case t.c when 1 then A else t.c
     * end)" for a numeric type and "(case t.c when '1' then 'A' else t.c end)" otherwise; entries
     * follow the map's iteration order and unmatched values pass through.
     */
    public String getValueAliasExpression(String table, String columnName) {
        StringBuffer exp = new StringBuffer();
        if (membersAlias != null && membersAlias.size() > 0) {
            exp.append("(case " + table + "." + columnName);
            Iterator<Entry<String, String>> iterator = membersAlias.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (dataType.isNumeric()) {
                    exp.append(" when " + entry.getKey() + " then " + entry.getValue());
                } else {
                    exp.append(" when '" + entry.getKey() + "' then '" + entry.getValue() + "'");
                }
            }
            exp.append(" else " + table + "." + columnName + " end)");
        } else {
            exp.append(table + "." + columnName);
        }
        return exp.toString();
    }

    public String getExpression() {
        // No table, or the count column, yields "*".
        if (getTable() == null || getName().equals(COUNT_COLUMN)) {
            return "*";
        } else {
            String express = null;
            // The alias is preferred as qualifier, and aliasName rather than name is used as the
            // column.
            if (StringUtils.isNotEmpty(getTable().getAlias())) {
                express = getValueAliasExpression(getTable().getAlias(), aliasName);
            } else {
                express = getValueAliasExpression(getTable().getName(), aliasName);
            }
            Dialect dialect = DialectFactory.buildDialect();
            return dialect.convertDataType(express, phyDataType, dataType);// 数据转换
        }
    }

    /**
     * 物理列不依赖任何参数
     */
    public List<String> dependOnParameters() {
        return new ArrayList<String>();
    }

    /**
     * Integer.MIN_VALUE stands for an unknown cardinality; PhyColumn reads it as not yet counted.
     */
    public int getCardinality() {
        return Integer.MIN_VALUE;
    }

    public PhyTable getTable() {
        return table;
    }

    /**
     * 判断两个column是否相等
     *
     * @param o
     *
     * @return
     */
    public boolean equals(Object o) {
        // Both columns need a table whose root table has a cube, since each is dereferenced.
        if (o instanceof Column) {
            if (((Column) o).getBitPosition() == this.getBitPosition()
                    && ((Column) o).getTable().getRootTable().getCube().equals(this.getTable().getRootTable().getCube())) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    /**
     * Built from the same cube and bit position as equals, so equal columns hash alike.
     */
    public int hashCode() {
        return Util.hash(getTable().getRootTable().getCube().hashCode(), getBitPosition());
    }

    /**
     * 访问者模式的实现方法
     *
     * @param visitor
     *
     * @return
     */
    public Object accept(TableVisitor visitor) {
        // The base accepts no visitor; PhyColumn dispatches to it.
        return null;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setBitPosition(int bitPosition) {
        this.bitPosition = bitPosition;
    }

    /**
     * 按bitPosition排序
     */
    public static final Comparator<Column> COMPARATOR = new Comparator<Column>() {

        // Orders by bit position only, ignoring table and cube.
        public int compare(Column object1, Column object2) {
            return Util.compare(object1.getBitPosition(), object2.getBitPosition());
        }
    };
}
