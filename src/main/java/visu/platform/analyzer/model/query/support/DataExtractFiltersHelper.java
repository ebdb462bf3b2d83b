/*
 * Applies data-extract filters in two ways: in memory against a row set, or as SQL condition text
 * built from each filter's getSQLCondition. compare ANDs every filter's doFilter result. The
 * doFilterSQL overloads join the conditions, and the shared params list is handed to each filter
 * in filter order. getDoFilterSQL wraps a caller's SQL in a subquery aliased biTb and appends the
 * text from the overload without a table name.
 */
package visu.platform.analyzer.model.query.support;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.model.DataExtractFilter;
import visu.platform.analyzer.model.DataExtractFilters;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.sql.parser.SelectBuilder;

public class DataExtractFiltersHelper {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DataExtractFiltersHelper helper;

    public static DataExtractFiltersHelper getInstance() {
        if (helper == null) {
            helper = new DataExtractFiltersHelper();
        }
        return helper;
    }

    /**
     * 数据比对
     * @param metaAndRow
     * @param filters
     * @param columns
     * @return
     */
    public boolean compare(MetaAndRows metaAndRow, DataExtractFilters filters, List<MetaColumn> columns) {
        //如果未定义过滤器则直接返回true
        if(CollectionUtils.isEmpty(filters.getFilters())) {
            // No filters means every row passes. The filters object itself must not be null,
            // because getFilters is called on it directly. Each filter's doFilter still runs after
            // an earlier one has failed, since doFilter is called before the AND.
            return true;
        }
        //否则默认为true，任一过滤条件不满足即为false
        boolean retval = true;
        //遍历过滤器
        for (DataExtractFilter filter : filters.getFilters()) {
            //每个过滤条件过滤数据
            boolean doRetval = filter.doFilter(metaAndRow);
            //循环取每个doRetval true/false比对结果
            retval = retval&&doRetval;
        }
        //返回最终比对结果
        return retval;
    }

    /**
     * 拼接筛选条件sql
     * @param dataExtractFilters
     * @param queryTableName
     * @param columns
     * @param params 条件字段参数值集合
     * @return
     * @throws Exception
     */
    public static String doFilterSQL(DataExtractFilters dataExtractFilters, String queryTableName, List<MetaColumn> columns,List<Object> params) throws Exception {
        String whereSQL = "";
        try {
            //定义数据库过滤条件sql拼接类
            StringBuffer whereSQLSb=new StringBuffer();
            //数据库筛选器
            if(null != dataExtractFilters && CollectionUtils.isNotEmpty(dataExtractFilters.getFilters())) {
                for (DataExtractFilter filter : dataExtractFilters.getFilters()) {
                	// Table names are compared case-insensitively, so a filter on "orders" applies
                	// when queryTableName is "ORDERS". Filters for other tables are skipped and
                	// pass nothing to params.
                	String tableName = filter.getTableName().toUpperCase();
                	String queryEntityName = queryTableName.toUpperCase();
                	if(tableName.equals(queryEntityName)){
                		// " and " goes only between conditions: two matching filters give "c1 and
                		// c2", and a single one gives "c1".
                		if(whereSQLSb.length() > 0){
                			whereSQLSb.append(" and ");
                		}
                		whereSQLSb.append((filter.getSQLCondition(columns, queryTableName, params)));
                	}
                }
                // If no filter matches the table, the result stays the empty string.
                whereSQL= whereSQLSb.toString();
            }
        }catch (Exception e) {
            // Any failure, such as a filter with no table name, is rethrown as a checked Exception
            // with the original as its cause.
            throw new Exception(e);
        }
        return whereSQL;
    }

    /**
     * 拼接筛选条件sql
     * @param filters 过滤器
     * @param columns
     * @param params 条件字段参数值集合
     * @return
     * @throws Exception
     */
    public static String doFilterSQL(DataExtractFilters filters, List<MetaColumn> columns, List<Object> params) throws Exception {
        String whereSQL = "";
        try {
            //定义数据库过滤条件sql拼接类
            SelectBuilder builder = new SelectBuilder();
            //数据库筛选器
            if(null != filters && CollectionUtils.isNotEmpty(filters.getFilters())) {
                for (DataExtractFilter filter : filters.getFilters()) {
                    // No table name is passed here. Every filter's condition is added to the
                    // builder in list order, and SelectBuilder decides how they are joined.
                    builder.where((filter.getSQLCondition(columns, null, params)));
                }
                whereSQL=builder.getWhereSql();
            }
        }catch (Exception e) {
            throw new Exception(e);
        }
        return whereSQL;
    }

    /**
     * 拼接sql
     * @param columns
     * @param filters
     * @param customSQL
     * @param params
     * @return
     */
    public static String getDoFilterSQL(List<MetaColumn> columns, DataExtractFilters filters, String customSQL, List<Object> params) throws Exception {
        //添加过滤器动态条件拼接
        String whereSQL = doFilterSQL(filters, columns , params);
        //拼接sql
        if (StringUtils.isNotEmpty(whereSQL)) {
            //为数据库查询别名定义区别的名字
            String alias = "biTb";
            //拼接过滤器条件sql
            StringBuilder sb = new StringBuilder()
                    //查询表
                    .append("select " + alias + ".* from ")
                    // 表别名
                    .append("(").append(customSQL).append(")").append(alias);

            // For example, "select * from t" becomes "select biTb.* from (select * from t)biTb"
            // followed directly by the where text. An empty where text leaves customSQL unchanged.
            customSQL = sb.toString();
            //整合条件sql和拼接好的跟数据库关联的数据sql
            customSQL += whereSQL;
        }
        //返回sql
        return customSQL;
    }
}
