/*
 * Plain serializable bean describing one field placed on an axis: its unique name, role,
 * aggregation, sort, number format, data type, date split, quick calculation, grand total and row
 * or column position. Every field starts null and is read and written only through the getters and
 * setters, with no validation or defaults.
 */
package visu.platform.analyzer.page.meta;

import java.io.Serializable;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.model.NumberFormat;
import visu.platform.analyzer.model.RoleEnum;

/**
 * 轴上的字段实例
 */
public class ColumnInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字段唯一名称，不一定是原始名称，可能是加了后缀
     */
    private String uniqueName;

    /**
     * 在轴上实际的角色类型
     */
    private RoleEnum instanceRoleType;

    /**
     * 聚合方式
     */
    private AggreationEnum agg;

    /**
     * 排序
     */
    private SortOrder sortOrder;

    /**
     * 格式
     */
    private NumberFormat format;

    /**
     * 更改当前字段在轴上的数据类型（默认或日期）
     */
    private DataTypeEnum dataTypeEnum;

    /**
     * 值拆分的日期
     */
    private DateAttributeEnum dateAttrEnum;

    /**
     * 快速计算类型
     */
    private QuickCalucatedItemEnum quickType;

    /**
     * 汇总类型
     */
    private GrandEnum grand;

    /**
     * 位置
     */
    private Column.ColumnPosition position;

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * Stored apart from the source column's getRoleType, so the role on the axis is whatever was
     * last set here, or null.
     */
    public RoleEnum getInstanceRoleType() {
        return instanceRoleType;
    }

    public void setInstanceRoleType(RoleEnum instanceRoleType) {
        this.instanceRoleType = instanceRoleType;
    }

    public AggreationEnum getAgg() {
        return agg;
    }

    public void setAgg(AggreationEnum agg) {
        this.agg = agg;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Holds a SortOrder of its own; nothing here reads or copies the sort definition kept on
     * Attribute or Measure.
     */
    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Column.ColumnPosition getPosition() {
        return position;
    }

    /**
     * Row or Column from Column.ColumnPosition, and null until set.
     */
    public void setPosition(Column.ColumnPosition position) {
        this.position = position;
    }

    public NumberFormat getFormat() {
        return format;
    }

    public void setFormat(NumberFormat format) {
        this.format = format;
    }

    public QuickCalucatedItemEnum getQuickType() {
        return quickType;
    }

    /**
     * Uses the same QuickCalucatedItemEnum as Measure, but this class holds only the type, not a
     * QuickCalucatedMeta.
     */
    public void setQuickType(QuickCalucatedItemEnum quickType) {
        this.quickType = quickType;
    }

    public GrandEnum getGrand() {
        return grand;
    }

    public void setGrand(GrandEnum grand) {
        this.grand = grand;
    }

    public DateAttributeEnum getDateAttrEnum() {
        return dateAttrEnum;
    }

    /**
     * One of the DateAttributeEnum levels, such as MONTH, used when a date value is split.
     */
    public void setDateAttrEnum(DateAttributeEnum dateAttrEnum) {
        this.dateAttrEnum = dateAttrEnum;
    }

    public DataTypeEnum getDataTypeEnum() {
        return dataTypeEnum;
    }

    public void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
        this.dataTypeEnum = dataTypeEnum;
    }
}
