/*
 * Pulls rows from a relational database resource, identified by dbMetaId, either by running a
 * user-supplied SQL statement or by the join SQL that the query relation builds from its entities.
 * loadMetaColumn opens a short-lived connection only to read column metadata. query runs the
 * statement once, keeps the open ResultSet in the rs field and reads it in batches whose size and
 * destination depend on previewSize. Filters and the extraction rule add WHERE text and bind
 * values to a shared params list, which queryResultSet binds to the prepared statement in the same
 * order.
 */
package visu.platform.analyzer.model.query;

import com.google.common.collect.Lists;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.components.cdmp.resource.database.DatabaseUtil;
import com.techstar.framework.components.cdmp.resource.database.MySQLDataBaseMeta;
import com.techstar.framework.components.cdmp.resource.database.PostgreSQLDatabaseMeta;
import com.techstar.framework.core.annotation.SerializableClass;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.model.DataExtractFilters;
import visu.platform.analyzer.model.DataExtractRule;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;
import visu.platform.analyzer.model.query.support.DataExtractFiltersHelper;
import visu.platform.analyzer.model.query.support.DataQueryUtil;
import visu.platform.analyzer.model.support.QueryConstants;

/**
 * <p>
 * 说明：查询SQL语句，以此查询出数据
 * </p>
 */
@SerializableClass
public class SQLQuery extends AbstractPullQuery
{
  private static final long serialVersionUID = 1L;

  /**
   * 资源ID
   */
  private String dbMetaId;
  
  /**
   * SQL语句
   */
  private String customSQL;

  /**
   * Kept across calls to query: while it is non-null, query skips building and executing the
   * statement and continues reading rows from the cursor's current position; transient, so it is
   * not serialized with the rest of the query.
   */
  private transient ResultSet rs = null;

  private List<String> orderBys = new ArrayList(); // order by 语句
  
  /**
   * @return dbMetaId
   */
  public String getDbMetaId()
  {
    return dbMetaId;
  }

  /**
   * @param dbMetaId 要设置的 dbMetaId
   */
  public void setDbMetaId(String dbMetaId)
  {
    this.dbMetaId = dbMetaId;
  }


  /**
   * @return customSQL
   */
  public String getCustomSQL()
  {
    return customSQL;
  }

  /**
   * @param customSQL 要设置的 customSQL
   */
  public void setCustomSQL(String customSQL)
  {
    this.customSQL = customSQL;
  }

  public List<String> getOrderBys()
  {
    return orderBys;
  }

  public void setOrderBys(List<String> orderBys)
  {
    this.orderBys = orderBys;
  }

  /**
   * Resolves the database description from dbMetaId and reads column metadata either from
   * customSQL or, when customSQL is null or empty, from a select on the table named by parentName.
   * A DatabaseException is printed and leaves columns empty, so the method then returns no columns
   * rather than throwing.
   */
  @Override
  public List<MetaColumn> loadMetaColumn(String parentName) 
  {
    
    List<MetaColumn> columns = Lists.newArrayList();
    
    DatabaseMeta dbmeta = DataQueryUtil.getDabaseMetaInfoByResourceId(dbMetaId);
    Database database = new Database(dbmeta);
    try
    {
      database.connect(); 
      if (StringUtils.isNotEmpty(customSQL))
      {
        columns = DataQueryUtil.getSqlMetaColumn(database, dbmeta, customSQL, parentName);
      }
      else
      {
        // The condition 1=2 matches no row, so the statement yields only the column descriptions
        // of parentName, which is concatenated into the SQL as given.
        String sql = "select * from "+parentName+" t where 1=2";
        columns = DataQueryUtil.getSqlMetaColumn(database, dbmeta, sql, parentName);
      }
    }
    catch (DatabaseException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        database.disconnect();
      }
      catch (DatabaseException e)
      {
        e.printStackTrace();
      }
    }
    
    // 对相关内容赋值
    String resourceName = DataQueryUtil.getResourceNameById(this.dbMetaId);
        
    // Every column is stamped with this query's name as entity name and with the resource's name,
    // looked up once above.
    for (MetaColumn column : columns)
    {
      column.setEntityName(this.getQueryName());
      column.setResourceName(resourceName);
    }
    
    return columns;
  }
  
  /**
   * Reads rows and groups them under one MetaAndRows that carries the column list. previewSize
   * selects the mode: PUTDATA_SIZE writes every full block of 5000 rows through putSingalData and
   * keeps reading; QUERY_SIZE returns as soon as 5000 rows are collected; any other value of 1 or
   * more returns after previewSize rows. Any exception is rethrown wrapped in a RuntimeException.
   */
  @Override
  public List<MetaAndRows> query(int previewSize)
  {
    DataQueryRelation relation = getRelation();
    DataExtractFilters filters = getFilters();
    DataExtractRule rule = getRule();
    
    List<MetaAndRows> rowValueList = Lists.newArrayList();
    
    DatabaseMeta dbmeta = DataQueryUtil.getDabaseMetaInfoByResourceId(dbMetaId);
    Database database = new Database(dbmeta);
    PreparedStatement pstmt = null;
    List<MetaColumn> columns = Lists.newArrayList();
    Connection connection = null;
    List<Object> params = Lists.newArrayList();
    MetaAndRows dataRow = new MetaAndRows();
    List<RowValue> rows = new ArrayList();
    
    try
    {
      if (StringUtils.isNotEmpty(customSQL))
      {
        // 获得结果集
        String querySQL = DataQueryUtil.sqlParser(customSQL);
        database.connect(); 
        
        // 获取关系实体列集合，查询sql语句中只有一个查询实体
        DataQueryEntity dataQueryEntity = relation.getEntities().get(0);
        
        // Custom SQL is treated as a single entity, so only the first entity of the relation
        // supplies the columns; the relation needs at least one entity or get(0) throws.
        columns = dataQueryEntity.getColumns();
        // Filter conditions are merged into the parsed SQL and their bind values appended to
        // params, which queryResultSet later binds positionally.
        querySQL = DataExtractFiltersHelper.getDoFilterSQL(columns,filters,querySQL, params);
        if (CollectionUtils.isEmpty(dataRow.getColumns()))
        {
          dataRow.setColumns(columns);
          dataRow.setParentName(dataQueryEntity.getTableName());
        }
        // The statement runs only when no cursor is left from an earlier call; otherwise reading
        // resumes where that call stopped.
        if (null == rs)
        {
          rs = queryResultSet(querySQL, rs, pstmt, dbmeta, connection, database, rule, params);
        }
        while (rs.next())
        {
          // getMetaAndRow maps the current cursor row through columns into a MetaAndRows holding
          // that row, and only its element 0 is taken.
          MetaAndRows metaAndRows = DataQueryUtil.getMetaAndRow(rs, columns,dbmeta);
          RowValue rowValue = metaAndRows.getRows().get(0);
          rows.add(rowValue);
          if (previewSize == QueryConstants.PUTDATA_SIZE)
          {
            // 下压入库数据量大，现在改为每5000条数据保存1次
            if (!rows.isEmpty() && rows.size() % 5000 == 0)
            {
              dataRow.setRows(rows);
              rowValueList.add(dataRow);
              // 执行下压数据入库操作
              putSingalData(rowValueList);
              // After the write, rows and the result list are emptied so the next block starts at
              // size zero and rows.size() % 5000 reaches zero again after 5000 more rows.
              rows.clear();
              dataRow.getRows().clear();
              rowValueList.clear();
            } 
          }
          else if (previewSize == QueryConstants.QUERY_SIZE)
          {
            // 每满5000条数据返回一次
            if (!rows.isEmpty() && rows.size() % 5000 == 0)
            {
              dataRow.setRows(rows);
              rowValueList.add(dataRow);
              return rowValueList;
            } 
          }
          else if (previewSize >= 1 && !rows.isEmpty() && rows.size() % previewSize == 0)
          {
            // Example: previewSize 100 returns once the 100th row is added; values of 0 or below
            // never stop here and the loop reads to the end.
            dataRow.setRows(rows);
            rowValueList.add(dataRow);
            return rowValueList;
          }
        }
      }
      else
      {
        // 不包含用户自定义SQL
        List<String> sqlList = new ArrayList<String>();
        // 获得全量查询sql，目前来讲，只有一个全量sql 
        String fullSQL = relation.doRelation("");
        // fullSQL is the relation's join SQL; only one statement is produced, so sqlList below
        // holds exactly one entry and index stays 0.
        System.out.println("new version+\n" + fullSQL);
        
        // 全量提取过滤
        StringBuffer filter = new StringBuffer();
        if (getFilters() != null)
        {
          if (CollectionUtils.isNotEmpty(getFilters().getFilters()))
          {
            // 将这些过滤条件都加到一起
            for (DataQueryEntity entity : relation.getEntities())
            {
              // Each entity contributes its own condition; the first becomes " where (...) " and
              // later ones " and (...) ", e.g. conditions a=? and b=? give " where (a=?)  and
              // (b=?) ", with their values added to params in the same entity order.
              String whereSql = filters.doFilters(entity.getColumns(), params);
              
              if (StringUtils.isNotEmpty(whereSql))
              {
                filter.append(filter.length() == 0 ? " where " : " and ");
                filter.append("(" + whereSql + ") ");
              }
            }
          }
        }
        
        // The filter text is appended after the end of the relation SQL exactly as doRelation
        // built it.
        fullSQL += filter.toString();
        System.out.println("添加过滤条件后：" +fullSQL);
        // 全量关联查询结果
        sqlList.add(0, fullSQL);
        
        // 全量提取全量数据集
        int index = 0;
        if (!sqlList.isEmpty())
        {
          database.connect(); 
          
          for (String sql : sqlList)
          {
            if (null == rs)
            {
              rs = queryResultSet(sql, rs, pstmt, dbmeta, connection, database, rule, params);
            }
            if (CollectionUtils.isEmpty(dataRow.getColumns()))
            {
              // Without join clauses only the first entity's columns and table name describe the
              // rows; with clauses the columns of all entities are concatenated in entity order
              // and no parent name is set.
              if (CollectionUtils.isEmpty(relation.getClauses()))
              {
                columns.addAll(relation.getEntities().get(index).getColumns());
                dataRow.setParentName(relation.getEntities().get(index).getTable());
              }
              else
              {
                for (DataQueryEntity entity : relation.getEntities())
                {
                  columns.addAll(entity.getColumns());
                }
              }
              dataRow.setColumns(columns);
            }
            while (rs.next())
            {
              MetaAndRows metaAndRows = DataQueryUtil.getMetaAndRow(rs, columns,dbmeta);
              RowValue rowValue = metaAndRows.getRows().get(0);
              rows.add(rowValue);
              
              if (previewSize == QueryConstants.PUTDATA_SIZE)
              {
                // 下压入库数据量大，现在改为每5000条数据保存1次
                if (!rows.isEmpty() && rows.size() % 5000 == 0)
                {
                  dataRow.setRows(rows);
                  rowValueList.add(dataRow);
                  
                  // 执行下压数据入库操作
                  putSingalData(rowValueList);
                  rows.clear();
                  dataRow.getRows().clear();
                  rowValueList.clear();
                } 
              }
              else if (previewSize == QueryConstants.QUERY_SIZE)
              {
                // 每满5000条数据返回一次
                if (!rows.isEmpty() && rows.size() % 5000 == 0)
                {
                  dataRow.setRows(rows);
                  rowValueList.add(dataRow);
                  return rowValueList;
                  
                }
              }
              else if (previewSize >= 1 && !rows.isEmpty() && rows.size() % previewSize == 0)
              { 
                dataRow.setRows(rows);
                rowValueList.add(dataRow);              
                return rowValueList;
              }
            }
          }
        }   
      }
      // Leftover rows after the cursor is exhausted: for previewSize below PUTDATA_SIZE they are
      // written via putSingalData and cleared, so the returned list is empty; otherwise they are
      // returned. With no rows, the MetaAndRows carrying only its columns is still returned so
      // callers get the metadata.
      if (!rows.isEmpty() && rows.size() > 0)
      {
        if (previewSize < QueryConstants.PUTDATA_SIZE)
        {
          dataRow.setRows(rows);
          rowValueList.add(dataRow);
          
          // 执行下压数据入库操作
          putSingalData(rowValueList);
          rows.clear();
          dataRow.getRows().clear();
          rowValueList.clear();
        }       
        else
        {
          dataRow.setRows(rows);
          rowValueList.add(dataRow);
        } 
      }
      else
      {
        rowValueList.add(dataRow);
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      // 执行完毕后，关闭连接
      if (previewSize == 0)
      {
        if (rows.size() == 0)
        {
          try
          {
            if (pstmt!=null)
            {
              pstmt.close();
            }
            if (connection!=null)
            {
              connection.close();;
              connection = null;
            }
          }
          catch (SQLException e1)
          {
            e1.printStackTrace();
          }   
          DatabaseUtil.closeResultSet(rs);
          rs = null;
        }
      }
      else
      {
        try
        {
          if (pstmt!=null)
          {
            pstmt.close();
          }
          if (connection!=null)
          {
            connection.close();;
            connection = null;
          }
        }
        catch (SQLException e1)
        {
          e1.printStackTrace();
        } 
        DatabaseUtil.closeResultSet(rs);
        rs = null;
      }
      
      try
      {
        // The database handle is disconnected on every exit, including the returns from inside the
        // read loops.
        database.disconnect();
      }
      catch (DatabaseException e)
      {
        e.printStackTrace();
      }
    }
    
    return rowValueList;
  }

  

  /**
   * 按抽取规则处理SQL后执行查询，返回结果集
   */
  private ResultSet queryResultSet(String sql, ResultSet rs, PreparedStatement pstmt, DatabaseMeta dbmeta, Connection connection, Database database, DataExtractRule rule, List<Object> params) throws SQLException
  {
    // The extraction rule may return a rewritten SQL and receives params, so any values it adds
    // are bound below together with the filter values.
    if (null != rule)
    {
      sql = rule.extractData(pstmt, sql, params, null, this);
    }
    
    System.out.println("增量抽取过滤>>>>>>>>>>>>>>>>>>>>>>:::sql::"+sql);
    
    connection = database.getConnection();
    try
    {
      // A forward-only, read-only cursor with fetch size 5000 asks the driver to fetch 5000 rows
      // per round trip rather than the whole result at once; MySQL and PostgreSQL descriptions
      // additionally get a forward fetch direction.
      pstmt = connection.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
      if(dbmeta.getDatabaseMetaInterface() instanceof MySQLDataBaseMeta ||
          dbmeta.getDatabaseMetaInterface() instanceof PostgreSQLDatabaseMeta){
        pstmt.setFetchSize(5000);
        pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
      }else{
        pstmt.setFetchSize(5000);
      }
      // Values are bound in list order, so params must line up with the ? placeholders added by
      // filters and rule in that same order.
      setValues(pstmt, params);
      rs = pstmt.executeQuery();
      return rs;
    }
    catch (SQLException e)
    {
      throw new SQLException(e);
    }
  }
  
  
  /**
   * The only referenced resource is the database resource; a null dbMetaId yields a set containing
   * null.
   */
  @Override
  public Set<String> getReferenceResource()
  {
    return new HashSet(Arrays.asList(new String[] { dbMetaId }));
  }
  
}
