/*
 * A physical column that adds a lazily counted cardinality and visitor dispatch to ColumnBase.
 * getCardinality asks SqlMemberSource for the column's count on first use and caches it, with
 * Integer.MIN_VALUE marking a value not yet known; setCardinality can preset it and skip that
 * query.
 */
package visu.platform.analyzer.engineer.rolap.table;

import visu.platform.analyzer.engineer.rolap.sql.SqlMemberSource;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * 物理列
 *
 */
public class PhyColumn extends ColumnBase {
    private static final long serialVersionUID = 1L;
    protected int cardinality = Integer.MIN_VALUE;

    public PhyColumn(PhyColumn column) {
        super(column);
        // Restores phyDataType, which ColumnBase's copy constructor does not take; cardinality is
        // not copied and starts unknown.
        setPhyDataType(column.getPhyDataType());
    }

    /**
     * 创建一个新的instance
     *
     * @param table
     * @param name
     * @param dataType
     */
    public PhyColumn(PhyTable table, String name, String aliasName, DataTypeEnum dataType) {
        super(table, name, aliasName, dataType);
    }

    /**
     * 创建一个新的instance
     *
     * @param table       所属的表
     * @param name        字段名称
     * @param dataType    字段的数据类型
     * @param bitPosition 在所有字段中的唯一标识
     */
    public PhyColumn(PhyTable table, String name, String aliasName, DataTypeEnum dataType, int bitPosition) {
        super(table, name, aliasName, dataType, bitPosition);
    }

    public String toString() {
        return getName();
    }

    public void setTable(PhyTable table) {
        this.table = table;
    }

    public int getCardinality() {
        // If the count itself comes back as Integer.MIN_VALUE, the query runs again on each call.
        if (cardinality == Integer.MIN_VALUE) {
            this.cardinality = SqlMemberSource.getInstance().getColumnCount(this, true);
        }
        return cardinality;
    }

    public boolean isPhysical() {
        return true;
    }

    public void setCardinality(int cardinality) {
        this.cardinality = cardinality;
    }

    /**
     * 访问者模式的实现方法
     *
     * @param visitor
     *
     * @return
     */
    public Object accept(TableVisitor visitor) {
        // Dispatches to the visitor's overload for this static type, PhyColumn.
        return visitor.visit(this);
    }
}
