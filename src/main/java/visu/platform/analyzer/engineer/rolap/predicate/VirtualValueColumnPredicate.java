/*
 * Restricts a query to one value of a virtual column by rewriting it as tests on physical columns.
 * With AnaylzerConfig.sqlTranslator off, the constructor fetches the column mappings for that
 * value from the model's VirtualColumnCache. addSqlQuery then renders them into one WHERE fragment
 * with bind parameters, joining the column tests within a mapping by AND and the mappings by OR.
 * With the translator on, the virtual column expression is compared with the value bound as a
 * String, and no mappings are kept.
 */
package visu.platform.analyzer.engineer.rolap.predicate;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.RolapUtil;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.util.BitKey;
import visu.platform.analyzer.engineer.rolap.util.ColumnMapping;
import visu.platform.analyzer.engineer.rolap.util.VirtualColumnCache;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.DataTypeEnum;

public class VirtualValueColumnPredicate extends ValueColumnPredicate{
    /**
     * Holds the columns of the first mapping, which getConstrainedColumnList reports; it is null
     * if the translator flag was set at construction.
     */
    private List<Column> phyColumns;
    private List<ColumnMapping> params;

    public VirtualValueColumnPredicate(VirtualColumn constrainedColumn, Object value) {
        super(constrainedColumn, value);
        if(!AnaylzerConfig.sqlTranslator){
            final VirtualColumnCache virtualColumnCache = constrainedColumn.getTable().getRootTable().getModel().getVirtualColumnCache();
            params = virtualColumnCache.getParams(constrainedColumn,value);
            if(params.isEmpty()) {
                phyColumns = new ArrayList<>();
            }else{
                phyColumns = Util.cast(params.get(0).getPhyColumns());
            }
        }
    }

    @Override
    public List<Column> getConstrainedColumnList() {
        return phyColumns;
    }

    @Override
    public StarColumnPredicate cloneWithColumn(Column column) {
        // The cast to VirtualColumn throws ClassCastException for any other Column type; the new
        // instance repeats the cache lookup for that column.
        return new VirtualValueColumnPredicate((VirtualColumn) column,value);
    }

    @Override
    public void addSqlQuery(SqlQuery sqlQuery) {
        StringBuffer sb = new StringBuffer();
        List<DataTypeEnum> dataTypeEnums = new ArrayList<>();
        List<Object> dataValues = new ArrayList<>();
        if(!AnaylzerConfig.sqlTranslator){
            getVirtualCaluse(sb,dataTypeEnums,dataValues);
            // When every test is an 'is null' test there is nothing to bind, so the plain addWhere
            // is used; otherwise the types and values are passed in the order their '?' marks
            // appear.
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
        if(phyColumns == null || phyColumns.isEmpty()){
            return;
        }
        // A single mapping is written without outer parentheses; for example, one mapping on
        // column c with value 5 yields c = ? and binds 5 with c's data type.
        if(params.size() == 1){
            ColumnMapping columnMapping = params.get(0);
            getSingleRowExpress(sb,columnMapping, dataTypeEnums, dataValues);
        }else{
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
                Object key = values.get(i);
                String expr = phyColumn.getExpression();
                // A key is compared by identity with the RolapUtil.sqlNullValue marker. Such keys
                // are written as 'is null' because '= NULL' never matches in SQL, and they add no
                // bind value, which keeps the type and value lists aligned with the '?' marks.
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

    @Override
    public BitKey checkInList(BitKey inListLHSBitKey) {
        // returns a cleared copy of the given key
        BitKey inListRHSBitKey = inListLHSBitKey.copy();
        inListRHSBitKey.clear();
        return inListRHSBitKey;
    }
}
