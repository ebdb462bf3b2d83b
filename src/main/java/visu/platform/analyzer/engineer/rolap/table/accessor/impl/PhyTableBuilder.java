/*
 * Builds PhyTable models and flattens a table tree into one derived table. Database tables are
 * read from the field metadata of the "biDataSource" connection and cached by name. The date,
 * time, common-dimension, custom and group-view tables are built from fixed MetaColumn lists
 * without a database call. Every built table and every flattened column takes an alias from two
 * static atomic counters, so aliases are unique for as long as the class is loaded. Column lookup
 * walks the relation tree from RelationTableBuilder depth-first.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor.impl;

import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.table.BigColumn;
import visu.platform.analyzer.engineer.rolap.table.BigTable;
import visu.platform.analyzer.engineer.rolap.table.PhyAttribute;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyDimension;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.CustomeTable;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.support.CommonDimensionHelper;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.TimeDimensionHelper;
import visu.platform.support.CacheUtils;
import visu.platform.support.DataBaseUtils;

/**
 * @ClassName PhyTableBuilder
 * @Description PhyTable的生成工厂
 */
class PhyTableBuilder {


    /**
     * Cache keys are this class-name prefix joined directly to the table name, with no separator.
     */
    private static String PHYTABLE_CACHE_SUFFIX = PhyTable.class.getName();

    /**
     * The counters are never reset, and incrementAndGet runs before use, so the first aliases
     * issued are table_1 and column_1.
     */
    private static AtomicInteger tableIncreument = new AtomicInteger(0), columnIncreument=new AtomicInteger(0);

    private static String getTableAlias(){
        return "table_"+tableIncreument.incrementAndGet();
    }
    private static String getColumnAlias(){
        return "column_"+columnIncreument.incrementAndGet();
    }


    /**
     * Strips the brackets from the table name and finds that table in the datasource's relation
     * tree. Returns the first column whose name matches ignoring case, and throws a
     * RuntimeException if no column matches.
     */
    public static PhyColumn obtainPhyColumn(String columnName, String tableName, String dataSourceId) {

        //先要把两边的中括号去掉，否则无法正常查询
        tableName = Util.stripBrackets(tableName);
        PhyTable phyTable = getRelation(tableName, dataSourceId);
        List<PhyColumn> columns = phyTable.getColumns();
        for (PhyColumn column : columns) {
            // Column names are compared ignoring case, but search matches table names exactly, so
            // a table name in the wrong case fails in getRelation.
            if (column.getName().equalsIgnoreCase(columnName))
                return column;
        }
        throw new RuntimeException("can not find tableName 【"
                + tableName + "】,with the columnName 【" + columnName + "】");

    }

    /**
     * Returns the matching table from the datasource's root tree, and turns a null search result
     * into a RuntimeException naming both the table and the datasource.
     */
    private static PhyTable getRelation(String tableName, String datasourceId) {
        RootPhyTable build = RelationTableBuilder.get(datasourceId);

        PhyTable search = search(build, tableName);
        if (search == null) {

            throw new RuntimeException("can not find table name ["
                    + tableName + "] " + " in datasource id [" + datasourceId
                    + "]");
        }
        return search;
    }

    /**
     * Pre-order depth-first search. The node itself is checked before its children, and the first
     * match is returned, so a name repeated deeper in the tree is never reached.
     */
    private static PhyTable search(PhyTable table, String tableName) {
        if (table.getName().equals(tableName)) {
            return table;
        }
        List<PhyTable> children = table.getChildren();
        for (PhyTable child : children) {
            PhyTable search = search(child, tableName);
            if (search != null) {
                return search;
            }
        }
        return null;
    }



    /**
     * Resolves the logical name to a source table name through DSTableNameSupport, loads that
     * table through the cache, then sets the logical name on the table it returns.
     */
    public static PhyTable obtainPhyTableByLoicName(String datasourceId,
                                                    String logicName) {
        String sourceTableName = DSTableNameSupport.getTableName(datasourceId,
                logicName);
        PhyTable phyTable = obtainPhyTable(sourceTableName);
        phyTable.setLogicName(logicName);
        return phyTable;
    }

    /**
     * A cached entry that is not a PhyTable counts as a miss and is replaced by a freshly read
     * table.
     */
    private static PhyTable obtainPhyTable(String tableName) {

        Object o = CacheUtils.get(PHYTABLE_CACHE_SUFFIX + tableName);
        if (o != null && (o instanceof PhyTable)) {
            return (PhyTable) o;
        }

        PhyTable phyTable = createPhyTable(tableName);
        CacheUtils.put(PHYTABLE_CACHE_SUFFIX + tableName, phyTable);
        return phyTable;
    }

    /**
     * Always reads from the "biDataSource" database, whatever datasource the caller used. Each
     * field becomes one PhyColumn, in field order, with its type taken from
     * DataTypeEnum.fromValueMeta.
     */
    private static PhyTable createPhyTable(String tableName) {
        Database database = DataBaseUtils.getAvailableDatabase("biDataSource");

        PhyTable phyTable = new PhyTable();
        try {
            // A failed connect or field read is rethrown as a RuntimeException with the table
            // name, and the finally block still runs.
            database.connect();
            RowMeta tableFields = database.getTableFields(tableName);
            phyTable.setName(tableName);
            List<PhyColumn> columns = new ArrayList<PhyColumn>();
            phyTable.setColumns(columns);
            phyTable.setAlias(getTableAlias());
            List<ValueMeta> valueMetaList = tableFields.getValueMetaList();
            for (ValueMeta meta : valueMetaList) {
                PhyColumn phyColumn = new PhyColumn(phyTable, meta.getName(),
                        meta.getName(), DataTypeEnum.fromValueMeta(meta));
                columns.add(phyColumn);
            }

        } catch (DatabaseException e) {
            throw new RuntimeException("can not read fields of table ["
                    + tableName + "]", e);
        } finally {
            try {
                // A failure to disconnect is only printed, so it never hides the table result or
                // the original exception.
                database.disconnect();
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return phyTable;
    }


    /**
     * true builds the timestamp table and false builds the date table.
     */
    public static PhyTable createDateTable(boolean isTime){
        return  isTime ? createTimeTable():createDateTable();
    }


    public static PhyTable createDateTable(){
        PhyTable table = new PhyTable();
        List<PhyColumn> columns = new ArrayList<>();

        int i=0;
        List<MetaColumn> dateMetaColumns = TimeDimensionHelper.dateMetaColumns;
        for(MetaColumn column:dateMetaColumns){
            // Columns get positional indexes 0, 1, 2 and so on, in the order of
            // TimeDimensionHelper.dateMetaColumns.
            PhyColumn phyColumn = new PhyColumn(table, column.getRemoteName(),column.getRemoteName(),column.getRemoteType(),i++);
            columns.add(phyColumn);
        }

        table.setAlias(getTableAlias());
        table.setColumns(columns);
        table.setName(TimeDimensionHelper.BI_STATIC_DATE_TABLE);



        return table;
    }




    public static PhyTable createTimeTable(){
        PhyTable table = new PhyTable();
        List<PhyColumn> columns = new ArrayList<>();

        int i=0;
        List<MetaColumn> timeMetaColumns = TimeDimensionHelper.timeMetaColumns;
        for(MetaColumn column:timeMetaColumns){
            // Indexes follow the order of timeMetaColumns, as in the date table.
            PhyColumn phyColumn = new PhyColumn(table, column.getRemoteName(),column.getRemoteName(),column.getRemoteType(),i++);
            columns.add(phyColumn);
        }

        table.setAlias(getTableAlias());
        table.setName(TimeDimensionHelper.BI_STATIC_TIMESTAMP_TABLE);
        table.setColumns(columns);

        return table;
    }

    /**
     * The first three metadata columns become PhyDimension and the rest become PhyAttribute, all
     * sorted by the table's POSITION column.
     */
    public static PhyTable getDimensionTable(){
        List<MetaColumn> groupMetaColumns = CommonDimensionHelper.dimensionMetaColumns;
        String sortField = CommonDimensionHelper.DimensionColumn.POSITION.getLiteral();
        PhyTable table = new PhyTable();
        // The alias must be set before the loop, because every sort field below embeds it.
        table.setAlias(getTableAlias());
        table.setName("BI_COMMON_DIMENSION");

        List<PhyColumn> columns = new ArrayList<>();
        int i=0;
        for(MetaColumn column:groupMetaColumns){
            // i is tested before i++ runs. With five columns, indexes 0 to 2 become dimensions.
            // The fourth column gets index 3 and leaves i at 4, so its currentIndex is 0, and the
            // fifth column gets currentIndex 1.
            if(i>2){// 属性
                PhyColumn phyColumn = new PhyColumn(table, column.getRemoteName(),column.getRemoteName(),column.getRemoteType(),i++);
                PhyAttribute phyAttribute = new PhyAttribute(phyColumn);
                phyAttribute.setCurrentIndex(i-4);
                //需要排序
                phyAttribute.setSortField(table.getAlias()+"."+sortField);
                columns.add(phyAttribute);
            }else{// 维度
                PhyColumn phyColumn = new PhyColumn(table, column.getRemoteName(),column.getRemoteName(),column.getRemoteType(),i++);
                PhyDimension phyDimension = new PhyDimension(phyColumn);
                //需要排序
                phyDimension.setSortField(table.getAlias()+"."+sortField);
               columns.add(phyDimension);
            }
        }

        table.setColumns(columns);

        return table;
    }

    /**
     * Every column of the custom dimension table is a PhyDimension sorted by that table's COLUMN3
     * column, with positional indexes in metadata order.
     */
    public static PhyTable getCustomeTable(String tableName){
        List<MetaColumn> groupMetaColumns = CommonDimensionHelper.getCustomeDimension(tableName);

        PhyTable table = new PhyTable();
        table.setName(tableName);
        table.setAlias(getTableAlias());

        List<PhyColumn> columns = new ArrayList<>();
        int i=0;
        for(MetaColumn column:groupMetaColumns) {
            PhyColumn phyColumn = new PhyColumn(table, column.getRemoteName(), column.getRemoteName(), column.getRemoteType(), i++);
            PhyDimension phyDimension = new PhyDimension(phyColumn);
            //需要排序
            phyDimension.setSortField(table.getAlias() + "." + CustomeTable.Column.COLUMN3.getLiteral());
            columns.add(phyDimension);
        }
        table.setColumns(columns);
        return table;
    }

    public static PhyTable getGroupViewTable(String tableName){
        List<MetaColumn> groupMetaColumns = CommonDimensionHelper.groupViewColumns;

        PhyTable table = new PhyTable();
        table.setAlias(getTableAlias());
        // A null name selects the shared common group view, and any other name is mapped through
        // getCustomeGroupView.
        if(tableName == null) {
            table.setName(CommonDimensionHelper.BI_COMMON_GROUP_VIEW);
        }else{
            table.setName(CommonDimensionHelper.getCustomeGroupView(tableName));
        }

        List<PhyColumn> columns = new ArrayList<>();
        int i=0;
        for(MetaColumn column:groupMetaColumns) {
            PhyColumn phyColumn = new PhyColumn(table, column.getRemoteName(), column.getRemoteName(), column.getRemoteType(), i++);
            PhyDimension phyDimension = new PhyDimension(phyColumn);
            //需要排序
            phyDimension.setSortField(table.getAlias() + "." + CommonDimensionHelper.GroupViewColumn.POSITION);
            columns.add(phyDimension);
        }
        table.setColumns(columns);
        return table;
    }

    /**
     * Flattens the whole tree into one SELECT and names the new BigTable after that SQL wrapped in
     * parentheses, so the name can stand as a derived table in a FROM clause.
     */
    public static BigTable createBigBigTable(RootPhyTable phyTable) {
        BigTable bigTable = new BigTable();bigTable.setAlias(getTableAlias());

        SqlQuery sqlQuery = new SqlQuery();
        addTable(phyTable,sqlQuery,bigTable);  ;
        // The name is set only after addTable has added every column of the tree, so the SQL is
        // complete.
        bigTable.setName("("+sqlQuery.toSqlString()+")");
        return bigTable;
    }

    /**
     * Same flattening as createBigBigTable, but the result is a RootPhyTable.
     */
    public static RootPhyTable createBigRootTable(RootPhyTable phyTable) {
        RootPhyTable bigTable = new RootPhyTable();bigTable.setAlias(getTableAlias());

        SqlQuery sqlQuery = new SqlQuery();
        addTable(phyTable,sqlQuery,bigTable);  ;
        bigTable.setName("("+sqlQuery.toSqlString()+")");
        return bigTable;
    }

    /**
     * Recursive and pre-order. For each column it adds a BigColumn under a fresh alias that
     * records the source table and column name, and selects "expression as alias". It then lets
     * the table add itself to the query and recurses into the children in list order. Example:
     * root columns a and b with child column c give "a as column_1", "b as column_2", "c as
     * column_3" when the counter starts at 0.
     */
    private static void addTable(PhyTable phyTable, SqlQuery sqlQuery, PhyTable bigTable) {
        List<PhyColumn> bigColumns = bigTable.getColumns();
        List<PhyColumn> columns = phyTable.getColumns();
        for(PhyColumn column:columns){

            String columnAlias = getColumnAlias();
            BigColumn newColumn = new BigColumn(bigTable, column.getName(),columnAlias, column.getDataType());
            newColumn.setTableName(column.getTable().getName());
            newColumn.setColumnName(column.getName());
            bigColumns.add(newColumn);

            sqlQuery.addSelect(column.getExpression() + " as " + columnAlias);
        }
        phyTable.addTable(sqlQuery);

        List<PhyTable> children = phyTable.getChildren();
        // A null child list ends the recursion for that node.
        if(children != null){
            for(PhyTable child : children){
                addTable(child,sqlQuery,bigTable);
            }
        }
    }
}
