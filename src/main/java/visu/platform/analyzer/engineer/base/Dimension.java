/*
 * Represents a cube dimension, which owns one or more hierarchies. It fixes the names by which the
 * measures dimension is recognized. DimensionType lists the standard, time-grain and measures
 * kinds of dimension.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

public interface Dimension extends OlapElement{
    public Hierarchy getHierarchy();
    public java.util.List<? extends Hierarchy> getHierarchyList();
    public boolean isMeasures();
    public DataCube getDataCube();

    /**
     * The bracket-quoted form of MEASURES_NAME. DimensionBase.isMeasures compares a dimension's
     * unique name against this value.
     */
    public static final String MEASURES_UNIQUE_NAME = "[Measures]";
    public static final String MEASURES_NAME = "Measures";

    /**
     * Time kinds range from the original date-time type down through day, month, quarter, hour,
     * minute and second grains.
     */
    public static enum DimensionType {
        StandardDimension,
        TimeDimension,
        OriginalDateTime, //时间类型
        TimeDayDimension, //日级维度
        TimeMonthDimension, //月级维度
        TimeQuaterDimension, //季度维度
        TimeHourDimension, //小时级维度
        TimeMinuteDimension, //分钟级维度
        TimeSecondDimension, //秒级维度
        MeasuresDimension;
    }

}
