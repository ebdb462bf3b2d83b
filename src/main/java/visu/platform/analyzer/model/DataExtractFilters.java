/*
 * Applies an ordered list of DataExtractFilter conditions to rows in memory or turns them into SQL
 * WHERE text. In memory, filters with the same unique name form a group whose results are combined
 * left to right by each filter's conn, and a row is kept only when every group passes. doFilters
 * instead joins, with "and", the condition of each filter whose column appears in the metadata,
 * letting date values collect in params in the same order.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.query.support.DataQueryUtil;

@SerializableClass
public class DataExtractFilters implements Serializable
{

    private static final long	serialVersionUID	= 1L;

    /**
     * Order matters: it sets the join order within each in-memory group and the order of the SQL
     * conditions and their params.
     */
    private List<DataExtractFilter>				filters=new ArrayList<DataExtractFilter>();

    public List<DataExtractFilter> getFilters()
    {
        return filters;
    }

    public void setFilters(List<DataExtractFilter> filters)
    {
        this.filters = filters;
    }

    public void addFilter(DataExtractFilter dataExtractFilter)
    {
        this.filters.add(dataExtractFilter);
    }

    /**
     * Keeps only the rows that pass; with no filters the rows are left as they are.
     */
    public void doFilter(MetaAndRows metaAndRows)
    {
        if (filters != null && CollectionUtils.isNotEmpty(filters))
        {
            List<RowValue> rowValues = new ArrayList<RowValue>();
            for (RowValue rowValue : metaAndRows.getRows())
            {
                if (doFilter(metaAndRows.getColumns(), rowValue))
                {
                    rowValues.add(rowValue);
                }
            }
            metaAndRows.setRows(rowValues);
        }
    }

    public boolean doFilter(List<MetaColumn> columns, RowValue rowValue)
    {
        boolean retval =true;
        // Groups are rebuilt for each row, and all of them are evaluated even after one fails;
        // with no filters every row passes.
        Map<String, ArrayList<DataExtractFilter>>  map=spiltFilterList(filters);
        for(ArrayList<DataExtractFilter> tempFilters:map.values()){
            boolean temp  =  doFilter( columns, rowValue, tempFilters);
            retval = (temp&& retval);
        }
       return retval;
    }

    public Map<String, ArrayList<DataExtractFilter>> spiltFilterList(List<DataExtractFilter> filters){
        // A HashMap leaves group order unspecified, which does not change the result because
        // groups are ANDed; order within a group is kept.
        Map<String, ArrayList<DataExtractFilter>>  map=new HashMap<>();
        for (DataExtractFilter filter : filters)
        {
            if(map.get(filter.getFilterUniqueName())!=null){
                map.get(filter.getFilterUniqueName()).add(filter);
            }else{
                ArrayList<DataExtractFilter> list=new ArrayList<DataExtractFilter>();
                list.add(filter);
                map.put(filter.getFilterUniqueName(),list);
            }
        }

        return map;
    }


    /**
     * The first filter's conn is ignored, and anything but "or", null included, acts as and. There
     * is no precedence: results false, or true, and false give (false or true) and false, which is
     * false.
     */
    public boolean doFilter(List<MetaColumn> columns, RowValue rowValue,List<DataExtractFilter> filters)
    {
        boolean retval = true;
        boolean firstFalg=true;
        for (DataExtractFilter filter : filters)
        {
            boolean doRetval = filter.doFilter(columns, rowValue);
            if (firstFalg)
            {
                retval = doRetval;
                firstFalg=false;
            }
            else{
                if ("and".equals(filter.getConn()))
                {
                    retval = (retval && doRetval);
                }
                else if ("or".equals(filter.getConn()))
                {
                    retval = (retval || doRetval);
                }
                else
                {
                    retval = (retval && doRetval);
                }
            }
        }
        return retval;
    }

    public String doFilters(List<MetaColumn> columns,List<Object> params)
    {
        String whereSQL="";
        try
        {
            StringBuffer whereSQLSb = new StringBuffer();
            if (null != filters&&CollectionUtils.isNotEmpty(filters))
            {
                for (DataExtractFilter filter : filters)
                {
                    String tableName = filter.getTableName().toUpperCase();
                    // A filter on another entity's column gives no condition for this entity.
                    if (DataQueryUtil.getMetaColumnByName(columns, filter.getColumnName()) == null)
                    {
                        continue;
                    }
                    if (whereSQLSb.length() > 0)
                    {
                        whereSQLSb.append(" and ");
                    }
                    // conn is not read here; every condition is joined with and, and
                    // getSQLCondition adds date values to params in this loop order.
                    whereSQLSb.append(filter.getSQLCondition(columns,tableName,params));
                }
                whereSQL=whereSQLSb.toString();
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown operator or column type, is rethrown with its cause.
            throw new IllegalStateException("Failed to build filter conditions", e);
        }
        return whereSQL;
    }

}
