/*
 * Builds time dimensions and single-column dimensions for a ROLAP data cube from logic columns.
 * Each builder first calls creatHierarchy, which registers a new dimension and hierarchy on the
 * cube and seeds an "(All)" level at depth 0; the builder then appends levels at depth 1 and up.
 * Date hierarchies get their levels in one of two ways. Calculated and aggregation columns use
 * virtual columns appended to the data source's root table. Other columns use the tables returned
 * by the table accessor's addDateRelation. An integer start index (0 year, 1 quarter, 2 month, 3
 * day, 4 hour, 5 minute, 6 second) picks the level a hierarchy begins at, which lets
 * createOtherDateDimension emit one hierarchy per granularity.
 */
package visu.platform.analyzer.engineer.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapDimension;
import visu.platform.analyzer.engineer.rolap.RolapHierarchy;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.RolapUtil;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.table.accessor.TableAccessor;
import visu.platform.analyzer.engineer.rolap.table.accessor.TableAccessorFactory;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;
import visu.platform.analyzer.model.support.TimeDimensionHelper;
import visu.platform.analyzer.page.meta.DateAttributeEnum;

/**
 * Only static helpers; all state lives in the cube, its hierarchies and the root tables they
 * change.
 */
public class DimensionHelper {

    /**
     * 创建虚拟的日期列
     * @param logicColumn  日期属性
     * @return  虚拟的日期列
     */
    public static VirtualColumn createVirtualDateColumn(LogicColumn logicColumn, String dataSoruceId, TimeDimensionHelper.DateColumn dateUnit) {

        // The new column takes the root table's current column count as its bit position, and the
        // count is raised afterwards so the next virtual column gets the following position. For
        // example, with 10 columns the column gets position 10 and the count becomes 11. Each call
        // appends a new column named by the unit's literal.
        TableAccessor tableAccessor = TableAccessorFactory.create(dataSoruceId);
        RootPhyTable rootTable = tableAccessor.getRootTable();

        int columnCount = rootTable.getColumnCount();
        VirtualColumn virtual = new VirtualColumn(rootTable, dateUnit.getLiteral(), dateUnit.getLiteral());
        virtual.setBitPosition(columnCount);
        String formula = logicColumn.getFormula();
        // The formula is wrapped in the call for the unit, e.g. a formula f becomes Month(f) for
        // MONTH. Any other unit keeps the formula unwrapped.
        switch (dateUnit) {
            case YEAR:
                formula = "Year(" + formula + ")";
                break;
            case QUARTER:
                formula = "Quarter(" + formula + ")";
                break;
            case MONTH:
                formula = "Month(" + formula + ")";
                break;
            case DAY:
                formula = "Day(" + formula + ")";
                break;
            case HOUR:
                formula = "Hour(" + formula + ")";
                break;
            case MINUTE:
                formula = "Minute(" + formula + ")";
                break;
            case SECOND:
                formula = "Second(" + formula + ")";
                break;
            default:
                break;
        }
        virtual.setExpress(formula);

        rootTable.addPhyColumn(virtual);
        rootTable.setColumnCount(columnCount + 1);


        return virtual;
    }

    /**
     * 创建一套虚拟的日期列，包括年，季度，月，日
     */
    public static List<VirtualColumn> getVirtualDateColumns(LogicColumn logicColumn, String dataSoruceId) {
        // Four columns are always created and appended, in year, quarter, month, day order, so
        // they take four consecutive bit positions. Callers depend on this order when they drop
        // leading entries by index.
        List<VirtualColumn> virtualColumns = new ArrayList<>();
        VirtualColumn year = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.YEAR);

        VirtualColumn quater = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.QUARTER);
        VirtualColumn month = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.MONTH);
        VirtualColumn day = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.DAY);
        virtualColumns.add(year);
        virtualColumns.add(quater);
        virtualColumns.add(month);
        virtualColumns.add(day);
        return virtualColumns;
    }

    /**
     * 创建一套虚拟的时间列，包括时，分，秒
     */
    public static List<VirtualColumn> getVirtualTimeColumns(LogicColumn logicColumn, String dataSoruceId) {
        // Likewise creates hour, minute and second in that order, taking three consecutive bit
        // positions.
        List<VirtualColumn> virtualColumns = new ArrayList<>();
        VirtualColumn hour = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.HOUR);
        VirtualColumn minute = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.MINUTE);
        VirtualColumn second = createVirtualDateColumn(logicColumn, dataSoruceId, TimeDimensionHelper.DateColumn.SECOND);
        virtualColumns.add(hour);
        virtualColumns.add(minute);
        virtualColumns.add(second);
        return virtualColumns;
    }

    /**
     * Start index 0 keeps every date level, giving a TimeDimension hierarchy with year, quarter,
     * month and day levels, plus hour, minute and second when containsTime is set.
     */
    public static void createDefaultDateDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 0, containsTime);
    }

    /**
     * Adds a raw-value dimension plus one suffixed dimension per granularity from quarter down.
     * The hour, minute and second ones are only built with containsTime, because start indexes 4
     * to 6 produce no levels without it.
     */
    public static void createOtherDateDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        createOrginalDateDimension(dataCube, logicColumn);
        createQuaterDimension(dataCube, logicColumn, containsTime);
        createMonthDimension(dataCube, logicColumn, containsTime);
        createDayDimension(dataCube, logicColumn, containsTime);

        if(containsTime){
            createHourDimension(dataCube, logicColumn, containsTime);
            createMinuteDimension(dataCube, logicColumn, containsTime);
            createSecondDimension(dataCube, logicColumn, containsTime);
        }
    }

    /**
     * Start index 1 drops the year level, so this hierarchy runs quarter, month, day, followed by
     * the time levels when containsTime is set.
     */
    public static void createQuaterDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeQuaterDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 1, containsTime);
    }

    public static void createMonthDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeMonthDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 2, containsTime);
    }

    public static void createDayDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeDayDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 3, containsTime);
    }

    /**
     * Start indexes 4 to 6 skip every date level and then drop the first 0 to 2 time levels, so
     * the hour, minute and second hierarchies each begin at their own unit.
     */
    public static void createHourDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeHourDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 4, containsTime);
    }

    public static void createMinuteDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeMinuteDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 5, containsTime);
    }

    public static void createSecondDimension(RolapDataCube dataCube, LogicColumn logicColumn, boolean containsTime){
        //创建时间默认的层次
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.TimeSecondDimension);
        createDefaultDateDimension(dataCube.getDataSourceId(), logicColumn, hierarchy, 6, containsTime);
    }


    /**
     * Both branches share depth numbering: date levels take depths from 1 and time levels continue
     * after them. For example, start 0 with time gives year 1 through second 7, while start 5
     * gives minute 1 and second 2.
     */
    public static void createDefaultDateDimension(String dataSoruceId, LogicColumn logicColumn, RolapHierarchy hierarchy, int startColumn, boolean containsTime){
        if (logicColumn.getType() == LogicColumnType.calculated ||
                logicColumn.getType() == LogicColumnType.aggreation) {
            int depth = 1;
            // Even when startColumn is 4 or more and the list is then cleared, the four date
            // virtual columns have already been appended to the root table.
            List<VirtualColumn> vDateColumns = getVirtualDateColumns(logicColumn, dataSoruceId);
            // Each pass removes the entry just before startColumn, so the first startColumn
            // entries are dropped. For startColumn 2, index 1 (quarter) is removed, then index 0
            // (year), leaving month and day. The bound against size keeps remove within the four
            // date columns; a time start keeps no date columns.
            if(startColumn >= 4) vDateColumns.clear();
            while(startColumn > 0 && startColumn < vDateColumns.size()){
                startColumn--;
                vDateColumns.remove(startColumn);
            }
            depth = creatLevel(hierarchy, depth, vDateColumns);
            if(containsTime){
                List<VirtualColumn> vTimeColumns = getVirtualTimeColumns(logicColumn, dataSoruceId);
                // The date loop counts starts 1 to 3 down to 0, so only starts of 4 or more are
                // nonzero here. Subtracting 4 maps hour, minute and second to indexes 0, 1 and 2;
                // start 6 removes index 1 then index 0, leaving second only.
                if(startColumn >= 4) startColumn -=4;
                while(startColumn > 0){
                    startColumn--;
                    vTimeColumns.remove(startColumn);
                }
                depth = creatLevel(hierarchy, depth, vTimeColumns);
            }
            // Calculated and aggregation columns end here; the code below handles columns the
            // table accessor resolves to a physical column.
            return;

        }
        int depth = 1;
        TableAccessor tableAccessor = TableAccessorFactory.create(dataSoruceId);
        PhyColumn phyColumn = tableAccessor.getColumnByLogic(logicColumn);
        PhyColumn baseColumn = phyColumn;

        if(startColumn < 4){
            // Prefers a sibling column named after the base column plus the date suffix. If no
            // such column exists, the base column itself is passed to addDateRelation.
            for (PhyColumn dateAttach : phyColumn.getTable().getColumns()) {
                if (dateAttach.getName().compareTo(phyColumn.getName()+TimeDimensionHelper.BI_STATIC_DATE_SUFFIX) == 0) {
                    phyColumn = dateAttach;
                    break;
                }
            }
            PhyTable table = tableAccessor.addDateRelation(phyColumn, false);
            List<PhyColumn> dateColumns = table.getColumns();
            // The first column of the returned table is dropped before trimming, so only the
            // columns after it become levels. The trimming then works as in the virtual branch.
            dateColumns.remove(0);
            while(startColumn > 0 && startColumn < dateColumns.size()){
                startColumn--;
                dateColumns.remove(startColumn);
            }
            depth = creatLevel(hierarchy, depth, dateColumns);
        }

        if (containsTime) {
            // As in the virtual branch, starts 1 to 3 were already counted down to 0 by the date
            // loop, so only hour, minute and second starts are nonzero here.
            if(startColumn >= 4) startColumn -=4;
            // If no timestamp-suffixed column is found, phyColumn stays as chosen above: the
            // date-suffixed column, or the base column.
            for (PhyColumn dateAttach : phyColumn.getTable().getColumns()) {
                // This lookup uses the logic column's own column name, not the date-suffixed
                // column chosen above.
                if (dateAttach.getName().compareTo(baseColumn.getName() + TimeDimensionHelper.BI_STATIC_TIMESTAMP_SUFFIX) == 0) {
                    phyColumn = dateAttach;
                    break;
                }
            }

            PhyTable timeTable = tableAccessor.addDateRelation(phyColumn, true);
            List<PhyColumn> timeColumns = timeTable.getColumns();
            timeColumns.remove(0);
            // This loop has no size bound, so it needs startColumn to be 0 to 2 and the time table
            // to hold more than startColumn columns after its first is dropped.
            while(startColumn > 0){
                startColumn--;
                timeColumns.remove(startColumn);
            }
            depth = creatLevel(hierarchy, depth, timeColumns);
        }
    }

    /**
     * Appends one level per column in list order with consecutive depths, starting at depth, and
     * returns the next unused depth; an empty list returns depth unchanged. Each column name must
     * equal a DateAttributeEnum constant name, since valueOf throws IllegalArgumentException
     * otherwise.
     */
    private static int creatLevel(RolapHierarchy hierarchy, int depth, List<? extends Column> columns) {
        for (Column column : columns) {
            RolapLevel level = new RolapLevel();
            // The cube is read from the hierarchy's dimension, which createHierarchy set.
            level
                    .column(column)
                    .cube((RolapDataCube)hierarchy.getDimension().getDataCube())
                    .dimension(hierarchy.getDimension())
                    .hierarchy(hierarchy)
                    .name(column.getName())
                    .depth(depth++)
                    .visible(true)
                    .caption(DateAttributeEnum.valueOf(column.getName()).toString());
            hierarchy.getLevelList().add(level);
        }
        return depth;
    }

    /**
     * Builds a single-level hierarchy, suffixed _T, over the logic column's own column. Its
     * dimension records the configured number format as the date format, and a flag for whether
     * the data type is DateTime.
     */
    public static void createOrginalDateDimension(RolapDataCube dataCube, LogicColumn logicColumn){
        RolapHierarchy orginalHierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.OriginalDateTime);
        orginalHierarchy.getDimension().setDateFormat(logicColumn.getDefaultPropertiesConfig().getNumberFormat());
        orginalHierarchy.getDimension().setDateTimeType(logicColumn.getDataType() == DataTypeEnum.DateTime);
        // getColumn returns null for dimension-type logic columns, in which case this level has no
        // column.
        Column phyColumn = getColumn(dataCube, logicColumn);

        RolapLevel level = new RolapLevel();
        level
            .column(phyColumn)
            .cube(dataCube)
            .dimension(orginalHierarchy.getDimension())
            .hierarchy(orginalHierarchy)
            .name(orginalHierarchy.getName())
            .depth(1)
            .visible(true)
            .caption(orginalHierarchy.getCaption());
        orginalHierarchy.getLevelList().add(level);
    }

    public static RolapHierarchy creatHierarchy(RolapDataCube dataCube, LogicColumn logicColumn, Dimension.DimensionType dimensionType){
        return createHierarchy(dataCube, Util.stripBrackets(logicColumn.getUniqueName()), logicColumn.getCaption(), dimensionType);
    }

    /**
     * Every call appends a new dimension to the cube's dimension list and a new hierarchy to its
     * hierarchy list, without checking for one of the same name. The hierarchy takes the next
     * ordinal from addHierarchyOrdinal.
     */
    public static RolapHierarchy createHierarchy(RolapDataCube dataCube, String name, String caption, Dimension.DimensionType dimensionType){
        RolapDimension dimension = new RolapDimension();
        List<Hierarchy> hierarchyList = new ArrayList<>();

        List<RolapLevel> levels = new ArrayList<>();

        RolapHierarchy hierarchy = new RolapHierarchy();

        String actualName = name;
        // Picks the suffix by type, e.g. name "sales" with TimeMonthDimension becomes "sales_M".
        // TimeDimension, StandardDimension and every other type keep the plain name.
        switch (dimensionType){
            case OriginalDateTime:
                actualName = name + "_T";
                break;
            case TimeDayDimension:
                actualName = name + "_D";
                break;
            case TimeMonthDimension:
                actualName = name + "_M";
                break;
            case TimeQuaterDimension:
                actualName = name + "_Q";
                break;
            case TimeHourDimension:
                actualName = name + "_H";
                break;
            case TimeMinuteDimension:
                actualName = name + "_MI";
                break;
            case TimeSecondDimension:
                actualName = name + "_S";
                break;
            default:actualName = name;

        }
        dimension
                .cube(dataCube).dimensionType(dimensionType).hierarchyList(hierarchyList)
                .name(actualName).caption(caption).visible(true);
        dataCube.getDimensionList().add(dimension);

        hierarchy
                .name(actualName)
                .levels(levels)
                .dimension(dimension)
                .ordinal(dataCube.addHierarchyOrdinal());
        hierarchy.caption(caption);

        // Adding the All level here puts it at index 0 of the level list, ahead of the levels
        // callers add at depth 1 and up.
        addDefaultMember(actualName, caption, hierarchy);

        // hierarchyList was handed to the dimension above, so adding to it here links the
        // dimension to its hierarchy.
        hierarchyList.add(hierarchy); // Dimension->Hierarchy 之间的联系

        dataCube.getHierarchyList().add(hierarchy);

        return hierarchy;
    }
    /**
     * The All member has no parent and uses RolapUtil.sqlNullValue as its key. Its name and
     * caption get an "All " prefix, e.g. "All sales_M", and it becomes the hierarchy's default
     * member.
     */
    private static void addDefaultMember(String name, String caption, RolapHierarchy hierarchy) {
        //首成员全选
        RolapLevel allLevel = createAllLevel(hierarchy);
        RolapMember defaultMember = new RolapMember(null, allLevel, "All " + name, RolapUtil.sqlNullValue, Member.MemberType.ALL);
        defaultMember.caption("All " + caption);
        hierarchy.defaultMember(defaultMember);
        hierarchy.getLevelList().add(allLevel);
    }

    /**
     * Only the hierarchy, the name "(All)" and depth 0 are set; the level has no column, cube or
     * dimension.
     */
    private static RolapLevel createAllLevel(Hierarchy hierarchy) {
        RolapLevel level = new RolapLevel();
        level.hierarchy(hierarchy).name("(All)").depth(0).visible(true);
        return level;
    }


    /**
     * 获取逻辑列对应物理列
     */
    public static Column getColumn(DataCube dataCube, LogicColumn logicColumn) {

        // Dimension-type logic columns yield null, and callers then build their level without a
        // column.
        if (logicColumn.getType() == LogicColumnType.dimension) {
            return null;
        }
        RolapDataCube rolapDataCube = (RolapDataCube) dataCube;
        Map<String, Column> columnMap = ((RolapDataCube) dataCube).getColumnMap();
        // The map is looked up with the unique name exactly as stored, not the stripped form used
        // for hierarchy names.
        Column column = columnMap.get(logicColumn.getUniqueName());
        if (column != null) return column;

        String dataSoruceId = rolapDataCube.getDataSourceId();
        TableAccessor tableAccessor = TableAccessorFactory.create(dataSoruceId);

        // 对于计算列或者聚合列，因为没有物理列对应，所以，需要新建虚拟列对应
        if (logicColumn.getType() == LogicColumnType.calculated ||
                logicColumn.getType() == LogicColumnType.aggreation) {

            // The virtual column carries the unwrapped formula under the logic column's name and
            // takes the next bit position, as in createVirtualDateColumn. It is appended to the
            // root table but not entered into columnMap here.
            RootPhyTable rootTable = tableAccessor.getRootTable();

            int columnCount = rootTable.getColumnCount();
            VirtualColumn virtual = new VirtualColumn(rootTable, logicColumn.getName(), logicColumn.getName());
            virtual.setBitPosition(columnCount);
            virtual.setExpress(logicColumn.getFormula());

            rootTable.addPhyColumn(virtual);
            rootTable.setColumnCount(columnCount + 1);


            return virtual;
        }

        // Any other type is resolved through the table accessor.
        PhyColumn phyColumn = tableAccessor.getColumnByLogic(logicColumn);
        return phyColumn;

    }




    /**
     * 创建单一列维度
     */
    public static void createSingleDimension(RolapDataCube dataCube, LogicColumn logicColumn){
        // StandardDimension keeps the unsuffixed name, so the dimension, the hierarchy and its
        // single depth-1 level all carry the stripped unique name.
        RolapHierarchy hierarchy = creatHierarchy(dataCube, logicColumn, Dimension.DimensionType.StandardDimension);
        Column phyColumn = getColumn(dataCube, logicColumn);

        RolapLevel level = new RolapLevel();
        level
            .column(phyColumn)
            .cube(dataCube)
            .dimension(hierarchy.getDimension())
            .hierarchy(hierarchy)
            .name(Util.stripBrackets(logicColumn.getUniqueName()))
            .depth(1)
            .visible(true)
            .caption(logicColumn.getCaption());

        hierarchy.getLevelList().add(level);
    }
}
