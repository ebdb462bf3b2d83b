/*
 * Restricts a query to one member of a virtual column by turning that member into conditions on
 * physical columns. When AnaylzerConfig.sqlTranslator is off, the constructor asks the model's
 * VirtualColumnCache for the column mappings that match the member key. addSqlQuery then turns
 * those mappings into a bound WHERE fragment: each mapping becomes an AND of per-column tests, and
 * several mappings are joined by OR. When the translator is on, no mappings are loaded and the
 * virtual column's own expression is compared with a single String parameter.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.RolapUtil;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.util.ColumnMapping;
import visu.platform.analyzer.engineer.rolap.util.VirtualColumnCache;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.DataTypeEnum;

public class VirtualMemberColumnPredicate  extends MemberColumnPredicate{
    /**
     * Holds the physical columns of the first mapping only. It is empty when the cache returns no
     * mapping, and null when the translator flag was on at construction.
     */
    private List<Column> phyColumns;
    private List<ColumnMapping> params;

    public VirtualMemberColumnPredicate(VirtualColumn constrainedColumn, RolapMember member) {
        super(constrainedColumn, member);
        if(!AnaylzerConfig.sqlTranslator){
            final VirtualColumnCache virtualColumnCache =  constrainedColumn.getTable().getRootTable().getModel().getVirtualColumnCache();
            params = virtualColumnCache.getParams(constrainedColumn,member.getKey());
            if(params.isEmpty()){
                phyColumns = new ArrayList<>();
            }else{
                // getConstrainedColumnList exposes only the first mapping's columns, while
                // getVirtualCaluse still reads each mapping's own columns.
                phyColumns = Util.cast(params.get(0).getPhyColumns());
            }
        }
    }

    @Override
    public List<Column> getConstrainedColumnList() {
        return phyColumns;
    }

    /**
     * Returns a copy of this predicate but with a different column.
     */
    public StarColumnPredicate cloneWithColumn(VirtualColumn column) {
        return new VirtualMemberColumnPredicate(column, getMember());
    }

    @Override
    public void addSqlQuery(SqlQuery sqlQuery) {
        StringBuffer sb = new StringBuffer();
        List<DataTypeEnum> dataTypeEnums = new ArrayList<>();
        List<Object> dataValues = new ArrayList<>();
        if(!AnaylzerConfig.sqlTranslator){
            getVirtualCaluse(sb,dataTypeEnums,dataValues);
            // With no bind values, every test was 'is null' or the fragment is empty, so it is
            // added without parameters; otherwise the types and values follow the order of their
            // '?' marks.
            if(dataTypeEnums.isEmpty()){
                sqlQuery.addWhere(sb.toString());
            }else{
                sqlQuery.addWhereIn(sb.toString(),dataTypeEnums,dataValues);
            }
        }else{
            sb.append(constrainedColumn.getExpression() + " = ? ");
            sqlQuery.addWhere(sb.toString(),DataTypeEnum.String,value);
        }
    }

    public void getVirtualCaluse(StringBuffer sb,
                                 List<DataTypeEnum> dataTypeEnums,
                                 List<Object> dataValues){
        // This check on phyColumns also covers an empty params list and the translator case, and
        // it leaves the buffer untouched.
        if(phyColumns == null || phyColumns.isEmpty()){
            return;
        }
        if(params.size() == 1){
            ColumnMapping columnMapping = params.get(0);
            getSingleRowExpress(sb,columnMapping, dataTypeEnums, dataValues);
        }else{
            // Example: the mappings (a=1, b=null) and (a=2, b=3) give ( ( a = ? and b is null ) or
            // ( a = ? and b = ? ) ), binding the values [1, 2, 3] with their column types.
            sb.append(" ( ");
            for(int i = 0 ; i < params.size() ; i++){
                ColumnMapping columnMapping = params.get(i);
                getSingleRowExpress(sb,columnMapping, dataTypeEnums, dataValues);
                if(i < params.size() - 1){
                    sb.append(" or ");
                }
            }
            sb.append(" ) ");
        }
    }

    private void getSingleRowExpress(StringBuffer sb,
                                     ColumnMapping columnMapping,
                                     List<DataTypeEnum> dataTypeEnums,
                                     List<Object> dataValues){
        List<PhyColumn> phyColumns = columnMapping.getPhyColumns();
        List<Object> values = columnMapping.getValues();
        if(phyColumns.isEmpty()){
            return;
        }
        if(phyColumns.size() == 1){
            Object key = values.get(0);
            PhyColumn column = phyColumns.get(0);
            String expr = column.getExpression();
            // A null key is matched by identity against the RolapUtil.sqlNullValue marker and
            // written as 'is null' with no bind value, because '= ?' bound to NULL never matches
            // in SQL.
            if(key == RolapUtil.sqlNullValue){
                sb.append(expr + " is null");
            }else{
                sb.append(expr + " = ? ");
                dataTypeEnums.add(column.getDataType());
                dataValues.add(key);
            }
        }else{
            sb.append(" ( ");
            for(int i = 0 ; i < phyColumns.size() ; i++){
                final PhyColumn phyColumn = phyColumns.get(i);
                // values is indexed in step with phyColumns, so each mapping needs at least as
                // many values as it has columns.
                Object key = values.get(i);
                String expr = phyColumn.getExpression();
                if(key == RolapUtil.sqlNullValue){
                    sb.append(expr+ " is null ");
                }else{
                    sb.append(expr + " = ? ");
                    dataTypeEnums.add(phyColumn.getDataType());
                    dataValues.add(key);
                }
                if(i < phyColumns.size() - 1){
                    sb.append(" and ");
                }
            }
            sb.append(" ) ");
        }
    }
}
