/*
 * Keeps physical tables in the biDataSource database that mirror a DataSource's query columns, and
 * fills them with rows plus derived values. createTable groups the source columns by parent name,
 * together with columns that mergeLogicColumn generates from physical-expression logic columns.
 * For each group, updateOrAddTable either creates the missing table or adds the missing columns
 * and back-fills them through updateColumnData. insertData and insertDataDirected load rows,
 * evaluating formulas through ExpressCalContext when calculated columns exist. Every path appends
 * time-dimension columns with addTimeDimension and later the matching values with
 * insertTimeDimension, so the index list must be applied to the column order it was computed from.
 * A static set of upper-cased table names answers every existence check.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.support.BeanCopyUtils;
import com.techstar.framework.components.cdmp.support.Constants;
import com.techstar.framework.components.taskmgr.helper.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.RowValue;
import visu.platform.analyzer.model.RowValueCollection;
import visu.platform.analyzer.model.query.JoinQuery;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.support.DataQueryUtil;
import visu.platform.support.DataBaseUtils;
import visu.platform.support.ParameterParse;

public class MetaTableUtils {


	/**
	 * Upper-cased names of tables in biDataSource. The static block seeds it, putToCache grows it,
	 * and updateOrAddTable trims it when a create fails. isTableExist reads only this set and
	 * never the database.
	 */
	private static Set<String>tableCache = new HashSet<String>();
	
	private static int BATCH_UPDATE_SIZE = 0;
	static
	{
		Database currDatabase = DataBaseUtils.getAvailableDatabase("biDataSource");
		// Both the upper- and lower-case prefix patterns are queried and every hit is upper-cased,
		// so a table is found in the cache whatever case the database reports it in.
		List<String>tables = DataBaseUtils.getAllTable(currDatabase,"X_%");
		List<String>tables2 = DataBaseUtils.getAllTable(currDatabase,"X_".toLowerCase()+"%");
		for( String tableName:tables ){
			tableCache.add(tableName.toUpperCase());
		}
		
		for( String tableName:tables2 ){
			tableCache.add(tableName.toUpperCase());
		}
		
		BATCH_UPDATE_SIZE=3000;
	}
	
	/**
	 * 是否存在该表
	 * @return
	 */
	public static boolean isTableExist(String table){
		// A null name counts as absent rather than failing on toUpperCase.
		if( table ==null ){
			return false;
		}
		// Matching ignores case because stored and probed names are both upper-cased; e.g. "x_abc"
		// matches a cached "X_ABC".
		return tableCache.contains(table.toUpperCase());
	}
	
	/**
	 * 将表名加入到缓存中
	 * @param table
	 */
	public static void putToCache(String table)
	{
		if( table==null )
		{
			return;
		}
		
		// Stored upper-cased to match isTableExist; adding the same name twice is harmless because
		// the cache is a set.
		tableCache.add(table.toUpperCase());
		
	}
	
	
	/**
	 * 组装 表名________元数据
	 * @param metaColumns
	 * @return
	 */
	public static Map<String,List<MetaColumn>>getMetaColumnMap( List<MetaColumn> metaColumns )
	{
		// Groups columns by parent name and keeps their input order within each group; a null
		// parent name becomes its own key.
		Map<String,List<MetaColumn>>    metaMaps = new HashMap<String,List<MetaColumn>>();
		for(   MetaColumn  metaColumn : metaColumns )
		{
			List<MetaColumn>   list = metaMaps.get(metaColumn.getParentName());
			if( list==null )
			{
				list = new ArrayList<MetaColumn>();
				metaMaps.put(metaColumn.getParentName(), list);
			}
			list.add(metaColumn);
		}
		
		return metaMaps;
		
	}
	
	
	/**
	 * 组装表名_________索引
	 * @param metaColumns
	 * @return
	 */
	public static Map<String,List<Integer>>getMetaIndexMap( List<MetaColumn> metaColumns )
	{
		Map<String,List<Integer>>    metaMaps = new HashMap<String,List<Integer>>();
		for(   MetaColumn  metaColumn : metaColumns )
		{
			List<Integer>   list = metaMaps.get(metaColumn.getParentName());
			if( list==null )
			{
				list = new ArrayList<Integer>();
				metaMaps.put(metaColumn.getParentName(), list);
			}
			// Collects ordinals instead of the columns, with the same grouping and order as
			// getMetaColumnMap.
			list.add(metaColumn.getOrdinal());
		}
		
		return metaMaps;
		
	}

	
	/**
	 * 重新创建数据表
	 * @param  dataSource
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	public static boolean createTable( DataSource  dataSource ) throws  DatabaseException,SQLException
	{
		// Returns false without touching the database when the source, its model or its connection
		// is absent. Otherwise it returns true, even when no table was created.
		if( dataSource==null || dataSource.getModel()==null || dataSource.getConnection()==null ){
			return false;
		}
		List<DataQueryEntity>  entities =dataSource.getConnection().getRelation().getEntities();
		
		List<MetaColumn>  metaColumns = new ArrayList<MetaColumn>();
		for( DataQueryEntity entity:entities ){
			metaColumns.addAll(entity.getColumns());
		}
		// mergeLogicColumn below appends generated columns to metaColumns and removes entries from
		// logicColumns; both lists are the ones returned by copyBean.
		metaColumns =(List<MetaColumn>) BeanCopyUtils.copyBean(metaColumns);

		List<LogicColumn> logicColumns = dataSource.getModel().getLogicColumns();
		logicColumns=(List<LogicColumn>) BeanCopyUtils.copyBean(logicColumns);
		//剔除表达式中的逻辑列，设置成实际的表名
		Map<String, String> calMap = mergeLogicColumn(logicColumns, metaColumns);
		Map<String, List<MetaColumn>>  tableColumnMap = new HashMap<String, List<MetaColumn>>();
		if( metaColumns!=null ){
			for( MetaColumn column:metaColumns ){
				// Same grouping as getMetaColumnMap, done inline; insertion order within each
				// table is kept.
				List<MetaColumn> subMetaColumns = tableColumnMap.get(column.getParentName());
				if( subMetaColumns == null ){
					subMetaColumns = new ArrayList<MetaColumn>();
				}
				subMetaColumns.add(column);
				tableColumnMap.put(column.getParentName(), subMetaColumns);
			}
		}
		Set<String> keySet = tableColumnMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		while( iterator.hasNext() ){
			String parentName = iterator.next();
			List<MetaColumn> columns = tableColumnMap.get(parentName);
			// Whether a table belongs to a data market is decided from its first column alone, and
			// that flag feeds the table-name lookup.
			boolean belongMarket = belongDataMarket(columns.get(0),dataSource);
			String tableName = DSTableNameSupport.getTableName(dataSource.getId(),parentName,belongMarket);
			//保存表字段
			List<ValueMeta> valueMetas = MetaDataConvertUtils.convertMetaColumns(columns);
			// calMap is passed whole; updateOrAddTable keeps only the formulas of columns it
			// actually adds.
			updateOrAddTable( calMap,tableName, valueMetas);
		}
		return true;
	}

	/**
	 * 判断该字段的来源表是否属于数据市场
	 * @param metaColumn
	 * @param dataSource
	 * @return
	 */
	private static boolean belongDataMarket(MetaColumn metaColumn,
			DataSource dataSource) {
		DataConnection connection = dataSource.getConnection();
		DataQuery query = connection.getQuery();
		// For a join, the sub-query whose name equals the column's entity name decides: an
		// SQLQuery is checked by its dbMetaId, and any other query type counts as not market.
		// False is also returned when no sub-query matches, or when the top-level query is neither
		// a join nor SQL.
		if( query instanceof JoinQuery ){
			List<DataQuery> querys = ((JoinQuery) query).getQueryList();
			for( DataQuery temp:querys ){
				if( metaColumn.getEntityName().equals(temp.getQueryName()) ){
					if( temp instanceof SQLQuery ){
						return DataQueryUtil.isDataMarketOfConnResource(((SQLQuery) temp).getDbMetaId());
					}
					else{
						return false;
					}
				}
			}
		}
		else if( query instanceof  SQLQuery ){
			return DataQueryUtil.isDataMarketOfConnResource(((SQLQuery) query).getDbMetaId());
		}
		else{
			return false;
		}
		return false;
	}

	/**
	 * 更新或创建数据表
	 * @param calMap
	 * @param tableName
	 * @param valueMetas
	 * @throws DatabaseException
	 * @throws SQLException
	 */
			
	private static  void updateOrAddTable(  Map<String,String>  calMap,String  tableName,List<ValueMeta>  valueMetas ) throws DatabaseException,SQLException
	{
		Database  database = DataBaseUtils.getAvailableDatabase("biDataSource");
		boolean  need2CacheRemove = false ;
	    try
	    {
			// The cache, not the database, decides which branch runs, so a table dropped outside
			// this class is still treated as existing.
			if( !isTableExist(tableName))
			{
				database.connect();
				// Appends time-dimension columns to valueMetas itself so the created table
				// contains them. The returned index list is not needed here because no rows are
				// written.
				addTimeDimension(valueMetas); //加入时间维度字段
				// The name is cached before createTable and need2CacheRemove is set, so the catch
				// block can remove the entry again if creation fails.
				putToCache(tableName);
				need2CacheRemove=true;
				database.createTable(tableName, valueMetas);
			}
			else
			{
				database.connect();
				// valueMetas is cut down in place to the columns the table lacks; virtualColumn is
				// that same list.
				List<ValueMeta> virtualColumn = getVirtualColumn(database, valueMetas, tableName);
				List<ValueMeta> copyColummn=(List<ValueMeta>)BeanCopyUtils.copyBean(virtualColumn);
				// addColumn appends time-dimension columns to the copy and adds all of them, which
				// leaves virtualColumn with only the plain new columns that updateColumnData
				// expects.
				List<ValueMeta>  addedColumn =  addColumn(database, copyColummn, tableName);  //新增列
				if( addedColumn.size()>0 )
				{
					try
					{
						// Only formulas of newly added columns are kept; an added column with no
						// formula gets no entry.
						Map<String, String> currentCalMap = new HashMap<String, String>();
						for (ValueMeta valueMeta : addedColumn) {
							if (calMap.get(valueMeta.getName()) != null) {
								currentCalMap.put(valueMeta.getName(), calMap.get(valueMeta.getName()));
							}
						}
						// A CDMPException during back-filling is printed and swallowed, so the new
						// columns stay with whatever data was written; other failures reach the
						// outer catch.
						updateColumnData(virtualColumn, currentCalMap, tableName);//并且对新增列刷新数据
					}
					catch(CDMPException cdmpException )
					{
						cdmpException.printStackTrace();
					}
				}
			}
		}
	    catch(Exception e )
	    {
	    	e.printStackTrace();
	    	if ( need2CacheRemove )
	    	{
	    		tableCache.remove(tableName);
	    	}
	    	// DatabaseException, SQLException and runtime exceptions are rethrown unchanged;
	    	// anything else is wrapped in a RuntimeException.
	    	if ( e instanceof DatabaseException ) throw (DatabaseException) e;
	    	if ( e instanceof SQLException ) throw (SQLException) e;
	    	if ( e instanceof RuntimeException ) throw (RuntimeException) e;
	    	throw new RuntimeException(e);
	    }
		finally
		{
			// Runs on both branches and on failure; each branch calls connect before any database
			// work.
			database.disconnect();
		}
	};



/**
 * 加入时间维度字段
 * @param valueMetas
 */
private static List<Integer> addTimeDimension(List<ValueMeta> valueMetas) {

	// For each column of type code 4 or 3, records its position in the original list twice;
	// insertTimeDimension reads the first copy as a date value and the second as a time value.
	// E.g. types [1, 4, 2, 3] give [1, 1, 3, 3].
	List<Integer>list = new ArrayList<Integer>();
	int i=0;
	// The loop runs over the copyBean result while generated columns are appended to valueMetas
	// itself, so it never visits the new columns.
	List<ValueMeta> copyBean = (List<ValueMeta>)BeanCopyUtils.copyBean(valueMetas);
	for ( Iterator<ValueMeta> iterator = copyBean.iterator(); iterator.hasNext(); ) {
		ValueMeta valueMeta = iterator.next();
		if (valueMeta.getType() == 4
				|| valueMeta.getType() == 3) {
			List<ValueMeta> timeDC = TimeDimensionHelper
					.genTimeDimensionColumn(valueMeta);
			valueMetas.addAll(timeDC); //把新增的字段添加到列中否则生成新表的时候不知道需要生成这些字段
			list.add(i);
			list.add(i);

		}
		i++;
	}
	return list;
}
/**
 * 元数据以及物理表达式的关联
 */
public static Map<String, String> mergeLogicColumn(List<LogicColumn> logicColumns, List<MetaColumn> metaColumns) {
	// Formulas are taken from physical-expression logic columns of any role; transLogicColumn does
	// not touch this map.
	Map<String, String> calMap = new HashMap<String, String>();
	if(logicColumns!=null) {
		for(LogicColumn logicColumn : logicColumns) {
			if(logicColumn.getType()==LogicColumnType.phycialExp)
				calMap.put(logicColumn.getName(), logicColumn.getFormula());
		}
	}
	Map<String, String> metaMap = new HashMap<String, String>();
	for(MetaColumn column:metaColumns){
		// Maps a column's remote name to its table; when two tables share a remote name, the later
		// column wins.
		metaMap.put(column.getRemoteName(), column.getParentName());
	}
	// Called for its side effects: logicColumns loses entries and metaColumns gains generated
	// columns.
	transLogicColumn(metaColumns,logicColumns, metaMap);
	return calMap;
}

/**
 * 将驱动表的物理表达式存储到表中
 */
public static void transLogicColumn(List<MetaColumn> metaColumns, List<LogicColumn> remainCols,
		Map<String, String> metaMap) {
	// Each pass drops every entry that is not a dimension with a physical expression and lets
	// parseLogicColumn resolve or drop the rest. Another pass runs only when this one removed
	// something, so columns resolved now, which are then in metaMap, can unblock formulas that
	// refer to them. It stops on an empty list or a pass that removes nothing.
	if(remainCols==null||remainCols.size()==0) return;
	Iterator<LogicColumn> iterator = remainCols.iterator();
	// Must start false on every pass, since it alone decides whether to recurse.
	boolean removed = false;
	while(iterator.hasNext()) {
		LogicColumn logicColumn = iterator.next();
		if(logicColumn.getType()==LogicColumnType.phycialExp&&logicColumn.getRole()==RoleEnum.Dimension) {
			removed = parseLogicColumn(metaColumns, metaMap, iterator, removed,
					logicColumn);
			
		}
		else {
			removed = true;
			iterator.remove();
		}
	}
	if(!removed) return;
	transLogicColumn(metaColumns,remainCols,metaMap);
}

/**
 * 将驱动表的物理表达式存储到表中
 * @return
 */
private static boolean parseLogicColumn(List<MetaColumn> metaColumns,
		Map<String, String> metaMap, Iterator<LogicColumn> iterator, boolean removed,
		LogicColumn logicColumn) {
	// Parameters are checked in the set's iteration order. A "this."/"this_" parameter whose
	// column is in metaMap creates a generated column in that table and removes the logic column.
	// One not yet in metaMap is skipped, so a later parameter or pass may resolve it. The first
	// parameter without that prefix, or an empty parameter set, removes the logic column without
	// generating anything.
	Set<String> set = ParameterParse.parseParameters(logicColumn.getFormula());
	if(CollectionUtils.isNotEmpty(set)){
		for (String str : set) {
			if(str.startsWith("this.")||str.startsWith("this_")){
				// Both prefixes are five characters long, so "this.price" yields "price".
				String columnName = str.substring(5);
				String tableName = metaMap.get(columnName);
				if(StringUtils.isNotEmpty(tableName)){
					creatMetaColumn(metaColumns, logicColumn, tableName);
					// Registering the logic column's own name lets formulas in later passes refer
					// to it as this.<name>.
					metaMap.put(logicColumn.getName(), tableName);
					removed = true;
					iterator.remove();
					break;
				}
			}else {
				removed = true;
				iterator.remove();
				break;
			}
		}
	}else {
		removed = true;
		iterator.remove();
	}
	// True when this column was removed; otherwise the flag passed in is returned unchanged.
	return removed;
}

/**
 * 创建物理列
 * @param metaColumns
 * @param logicColumn
 * @param tableName
 */
private static void creatMetaColumn(List<MetaColumn> metaColumns, LogicColumn logicColumn,
		String tableName) {
	MetaColumn metaColumn = new MetaColumn();
	// The generated column takes the logic column's name as its remote name and lands in the table
	// of the referenced source column. Only String and DateTime get a default length; other types
	// leave it unset.
	metaColumn.setParentName(tableName);
	metaColumn.setRemoteName(logicColumn.getName());
	metaColumn.setRemoteType(logicColumn.getDataType());
	if(logicColumn.getDataType() == DataTypeEnum.String) {
		metaColumn.setLength(MetaColumn.DEFAULT_STRING_LENGTH);
	}
	else if(logicColumn.getDataType()==DataTypeEnum.DateTime) {
		metaColumn.setLength(MetaColumn.DEFAULT_TIME_LENGTH);
	}
	metaColumns.add(metaColumn);
}

	/**
	 * 获取数据表内的虚拟列
	 * @param database
	 * @param valueMetas
	 * @param tableName
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	private static List<ValueMeta> getVirtualColumn(Database database, List<ValueMeta> valueMetas, String tableName)
			throws DatabaseException, SQLException {
		// A table whose fields cannot be read is an error rather than an empty column list.
		RowMeta tableFields = database.getTableFields(tableName);
		if( tableFields == null ){
			throw new RuntimeException("不能获取到表【"+tableName+"】的字段！！");
		}
		List<ValueMeta> valueMetaList = tableFields.getValueMetaList();
		// Removes in place from valueMetas every column the table already has, comparing names
		// ignoring case, and returns that same list. E.g. wanted [A, b, C] against table fields
		// [a, B] leaves [C].
		for (Iterator<ValueMeta> iterator = valueMetas.iterator(); iterator.hasNext();) {
			ValueMeta next = (ValueMeta) iterator.next();
			for (Iterator<ValueMeta> iterator2 = valueMetaList.iterator(); iterator2.hasNext();) {
				ValueMeta meta = (ValueMeta) iterator2.next();
				if (meta.getName().equalsIgnoreCase(next.getName())) { //忽略大小写匹配
					iterator.remove();
					break;
				}
			}
		}
		return valueMetas;
	}
	/**
	 * 为数据表新增列
	 * @param database
	 * @param valueMetas
	 * @param tableName
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	private static List<ValueMeta> addColumn(Database database, List<ValueMeta> valueMetas, String tableName)
			throws DatabaseException, SQLException {
			// An empty list adds nothing and skips addTimeDimension. Otherwise the list grows by
			// its time-dimension columns, every entry is added to the table, and the grown list is
			// returned.
			if( valueMetas.size()>0 )
			{
				addTimeDimension(valueMetas); //先加时间列
				for (Iterator<ValueMeta> iterator2 = valueMetas.iterator(); iterator2.hasNext();) {
					ValueMeta meta = iterator2.next();	
					database.addTableColumn(tableName, meta);
				}
		}
		return valueMetas;
	}

	/**
	 * 执行计算表达式，将计算出来的列的值更新到表中
	 * @param valueMetas
	 * @param calMap
	 * @param tableName
	 * @throws CDMPException 
	 * @throws SQLException 
	 */
	private static String updateColumnData(List<ValueMeta> valueMetas,
			Map<String, String> calMap, String tableName) throws CDMPException, SQLException {

		// virtualColumn is taken before the time columns are appended and holds only the columns
		// to calculate. valueMetas then holds those plus the time columns, in the order used by
		// both the SET clause and the value array.
		List<ValueMeta> virtualColumn = (List<ValueMeta>) BeanCopyUtils.copyBean(valueMetas);
		List<Integer>   list = addTimeDimension(valueMetas); //先加时间列
		
		Database db = DataBaseUtils.getAvailableDatabase("biDataSource");

		try {
			db.connect();
			// Every row of the table is read and updated individually, each with its own
			// statement.
			ResultSet resultSet = db.getResultSet("select * from " + tableName, null, null, -1);
			StringBuffer updateCaluse = getUpdateCaluse(valueMetas, tableName); //获取表达式
			RowMeta rowMeta = new RowMeta();
			List<ValueMeta> updateMetas = new ArrayList<ValueMeta>();
			updateMetas.addAll(valueMetas);
			rowMeta.setValueMetaList(updateMetas);

			while (resultSet.next()) {
				RowMeta copyRowMeta = (RowMeta) BeanCopyUtils.copyBean(rowMeta);
				RowMetaAndData rowMetaAndData = db.getRowMetaAndData(resultSet);
				Row rowData = rowMetaAndData.getRowData();
				List<Object> updateList = new ArrayList<Object>();
				List<ValueMeta> valueMetaList = rowMetaAndData.getRowMeta().getValueMetaList();
				// Columns whose current value is null are left out of the WHERE clause, so the
				// newly added, still-null columns never take part. copyRowMeta gains a meta for
				// each kept column after the SET metas, so it describes all parameters in order.
				StringBuffer sb = getWhereCaluse(copyRowMeta, rowData, updateList, valueMetaList); //获取where条件
				Map<String, String> copMap = (Map<String, String>) BeanCopyUtils.copyBean(calMap);
				List<ValueMeta> calMetas = (List<ValueMeta>) BeanCopyUtils.copyBean(virtualColumn);
				Object[] objects = getUpdateValue(list, rowMetaAndData, updateList, copMap, calMetas); //执行计算，获取计算结果
				// E.g. new column C on a row with A=1 and B null gives UPDATE T SET C = ? WHERE A
				// = ?, with parameters [calculated C, 1].
				String updateSql = updateCaluse.toString() + sb.toString();
				DataBaseOperateUtils.updateData(updateSql, copyRowMeta, objects);//执行更新
			}
		}
		finally {
			db.disconnect();
		}
		// Always returns null; the work is done through the per-row updates.
		return null;
	}

	/**
	 * 组装update语句
	 * @param valueMetas
	 * @param tableName
	 * @return
	 */
	private static StringBuffer getUpdateCaluse(List<ValueMeta> valueMetas, String tableName) {
		StringBuffer updateSQL = new StringBuffer();
		// For names [C, D] this yields UPDATE T, SET C = ?, then ",   D = ?", each followed by
		// Constants.CR, and it ends with "  WHERE " so getWhereCaluse's conditions can follow.
		updateSQL.append("UPDATE " + tableName + Constants.CR);
		updateSQL.append("SET ");
		boolean comma = false;
		for (int i = 0; i < valueMetas.size(); i++) {
			if (comma) {
				updateSQL.append(",   ");
			}
			else {
				comma = true;
			}
			updateSQL.append(valueMetas.get(i).getName());
			updateSQL.append(" = ? " + Constants.CR);
		}
		updateSQL.append("  WHERE ");
		return updateSQL;
	}

	/**
	 * 获取where语句
	 * @param copyRowMeta
	 * @param rowData
	 * @param updateList
	 * @param valueMetaList
	 * @return
	 */
	private static StringBuffer getWhereCaluse(RowMeta copyRowMeta, Row rowData, List<Object> updateList,
			List<ValueMeta> valueMetaList) {
		StringBuffer sb = new StringBuffer();
		int size = valueMetaList.size();
		boolean first = true;
		for (int i = 0; i < size; i++) {
			// Index i reads rowData and valueMetaList in step, so both must describe the same
			// select * row.
			Object actualValueObject = rowData.getActualValueObject(i);
			if (actualValueObject != null) {
				if (!first) {
					sb.append(" and ");
				}
				else {
					first = false;
				}
				copyRowMeta.addValueMeta(valueMetaList.get(i));
				sb.append(valueMetaList.get(i).getName());
				sb.append(" = ?");
				updateList.add(actualValueObject);
			}
		}
		return sb;
	}

	/**
	 * 获取Update的值，该值包含计算列、时间列以及where条件的值
	 * @param list
	 * @param rowMetaAndData
	 * @param updateList
	 * @param copMap
	 * @param calMetas
	 * @return
	 * @throws CDMPException
	 */
	private static Object[] getUpdateValue(List<Integer> list, RowMetaAndData rowMetaAndData, List<Object> updateList,
			Map<String, String> copMap, List<ValueMeta> calMetas) throws CDMPException {

		// Parameter order is calculated values, then time-dimension values, then WHERE values,
		// which matches the SET columns followed by the WHERE columns. E.g. one calculated date
		// column with value d and list [0, 0] gives [d, date id of d, time id of d, w1, w2, ...].
		Object[] objects = calcuateColumn(calMetas, copMap, rowMetaAndData);
		List<Object>result = Arrays.asList(objects);
		List<Object> objectList = new ArrayList<Object>();
		objectList.addAll(result);
		// The list indices point into the calculated values, which sit at the front of objectList
		// in virtualColumn order.
		insertTimeDimension(list, objectList);//插入时间列
		objectList.addAll(updateList);
		objects=new Object[objectList.size()];
		for (int i = 0; i < objectList.size(); i++) {
			objects[i]=objectList.get(i);
		}
		return objects;

	}

	/**
	 * 执行整个计算过程
	 * @param valueMetas
	 * @param calMap
	 * @param rowMetaAndData
	 * @throws CDMPException
	 */
	private static Object[] calcuateColumn(List<ValueMeta> valueMetas, Map<String, String> calMap,
			RowMetaAndData rowMetaAndData) throws CDMPException {
		// The formula map is copied into a fresh map before ExpressCalContext sees it. Results are
		// looked up by column name, and a column without a result becomes null.
		Map<String, String> map = new HashMap<String, String>();
		map.putAll(calMap);
		ExpressCalContext calContext = new ExpressCalContext(valueMetas, map, rowMetaAndData);
		Map<String, Object>  calculator = calContext.calculator();
		int updateSize = valueMetas.size();
		Object[] objects = new Object[updateSize];
		for (int i = 0; i < updateSize; i++) {
			objects[i]=calculator.get(valueMetas.get(i).getName());
		}
		return objects;
	}
	/**
	 * 获取表名
	 * @param dataSource
	 *
	 * @return
	 */
	public static List<String> getTableNames( DataSource dataSource){
		List<String> tables = new ArrayList<String>();
		// Produces one table name per result the query returns, derived from its parent name;
		// unlike createTable, no data-market flag is passed.
		List<MetaAndRows> metaAndRowsList = dataSource.getConnection().getQuery().query(0);
		for( MetaAndRows metaAndRows:metaAndRowsList ){
			String tableName = DSTableNameSupport.getTableName(dataSource.getId(),metaAndRows.getParentName());
			tables.add(tableName);
		}
		return tables;
	}

	/**
	 * 获取表名
	 * @param tablePrefix 表前缀
	 * @param parentName  元数据父名字
	 */
	public static String getTableName(String tablePrefix, String parentName)
	{
		// Plain concatenation with no separator, e.g. ("P_", "T1") gives "P_T1"; a null argument
		// becomes the text "null".
		return tablePrefix + parentName;
	}






	/**
	 * 插入数据到表中
	 * @param dataSource
	 * @param metaAndRows
	 * @param logicColumns 逻辑列，标示了其表达式
	 * @param calMap 计算公式
	 * @throws CDMPException
	 */
	public static void insertData( DataSource dataSource,MetaAndRows metaAndRows,List<MetaColumn> logicColumns,Map<String, String> calMap) throws CDMPException {
		//logicColumn 根据表达式组装的逻辑列数据列
		if( logicColumns==null || logicColumns.size()==0 ){  // 没有表达式
			insertDataDirected(dataSource, metaAndRows);
		}
		else{
			List<ValueMeta> calValueMetas = MetaDataConvertUtils.convertMetaColumns(logicColumns);
			List<RowMetaAndData> result = new ArrayList<RowMetaAndData>();
			List<RowValue> rows = metaAndRows.getRows();
			RowMeta rowMeta = new RowMeta();
			// beforeRowMeta describes only the source columns, which is what each raw row holds.
			// rowMeta ends up as source columns, then calculated columns, then time columns.
			RowMeta beforeRowMeta = new RowMeta();
			RowMeta calRowMeta = new RowMeta();
			List<ValueMeta> valueMetas = MetaDataConvertUtils.convertMetaColumns(metaAndRows.getColumns());
			List<ValueMeta> beforeMetas = (List<ValueMeta>)BeanCopyUtils.copyBean(valueMetas);
			beforeRowMeta.setValueMetaList(beforeMetas);
			valueMetas.addAll(calValueMetas);
			List<ValueMeta> calMetas = (List<ValueMeta>)BeanCopyUtils.copyBean(valueMetas);
			calRowMeta.setValueMetaList(calMetas);
			List<Integer>   list = addTimeDimension(valueMetas); //插入时间维度需要计算，$_TIME_10 = $cola + 1;插入的$cola需要加入表达式计算
			// This single rowMeta instance is set on every result row.
			rowMeta.setValueMetaList(valueMetas);
			for( RowValue rowValue:rows ){
				// 先插入非表达式
				RowMeta copyMetas = (RowMeta)BeanCopyUtils.copyBean(beforeRowMeta);
				RowMetaAndData data = new RowMetaAndData(copyMetas, MetaDataConvertUtils.convertRowValue(rowValue));
				Map<String, String> copyMap=(Map<String, String>)BeanCopyUtils.copyBean(calMap);
				// ExpressCalContext evaluates the calculated columns from the row's source values.
				// Its result row is relabelled with the full rowMeta before the time values are
				// appended.
				ExpressCalContext calContext = new ExpressCalContext(calValueMetas, copyMap, data);
				RowMetaAndData rowMetaAndData = calContext.getRowMetaAndData();
				rowMetaAndData.setRowMeta(rowMeta);
				// The Row variant makes no Date check, so each indexed value goes straight to
				// TimeDimensionHelper.
				insertTimeDimension(list,rowMetaAndData.getRowData());//插入时间列
				result.add(rowMetaAndData);
			}
			List<MetaColumn> insertMetaColumns = MetaDataConvertUtils.convertValueMetas(rowMeta.getValueMetaList(),metaAndRows.getParentName());
			String tableName = DSTableNameSupport.getTableName(dataSource.getId(), metaAndRows.getParentName());
			//数据市场的不需要存表
			if( !tableName.startsWith("M_") )
			{
				// Tables with the M_ prefix are skipped only on this path; insertDataDirected
				// writes whatever the prefix.
				DataBaseOperateUtils.insertMetaData(tableName,result,insertMetaColumns);
			}
		}

	}


	/**
	 * 没有计算列时直接插入数据
	 * @param dataSource
	 * @param metaAndRows
	 */
	private static void insertDataDirected(DataSource dataSource, MetaAndRows metaAndRows) {
		List<RowMetaAndData> result =new ArrayList<RowMetaAndData>();
		List<RowValue> rows = metaAndRows.getRows();
		RowMeta rowMeta = new RowMeta();

		List<ValueMeta> valueMetas = MetaDataConvertUtils.convertMetaColumns(metaAndRows.getColumns());
		List<Integer>  list = addTimeDimension( valueMetas );
		rowMeta.setValueMetaList(valueMetas);
		for( RowValue rowValue:rows ){
			// Time values are appended to the list returned by getValues before the row is
			// converted, so the converted row includes them.
			insertTimeDimension(list, rowValue.getValues());
			Row row = MetaDataConvertUtils.convertRowValue(rowValue);
			// All result rows share the one rowMeta.
			RowMetaAndData rowMetaAndData = new RowMetaAndData(rowMeta, row);
			result.add(rowMetaAndData);
		}
		List<MetaColumn> insertMetaColumns = MetaDataConvertUtils.convertValueMetas(rowMeta.getValueMetaList(),metaAndRows.getParentName());
		DataBaseOperateUtils.insertMetaData(DSTableNameSupport.getTableName(dataSource.getId(), metaAndRows.getParentName()),result,insertMetaColumns);
	}

	/**
	 * 插入时间维度数据
	 * @param list
	 * @param row
	 */
	private static void insertTimeDimension(List<Integer> list, Row row) {
		// A repeated index reuses the value read for its first occurrence to get a time id, while
		// a new index reads the row's value and gets a date id. Unlike the List variant, no null
		// or type check is made.
		int previousIndex=-1;
		Object previousObj=null;
		for (Integer index : list) {
			if(index==previousIndex) {
				long id = TimeDimensionHelper.mappingTimeColumnId(previousObj);
				row.addValue(new Value(id));
			}
			else{
				previousObj = row.getActualValueObject(index);
				Date id = TimeDimensionHelper.mappingDateColumnId(previousObj);
				row.addValue(new Value(id));
			}
			previousIndex = index;
		}
	}

	/**
	 * 插入时间维度数据
	 * @param list
	 * @param values
	 */
	private static void insertTimeDimension(List<Integer> list, List<Object> values) {
		int previousIndex=-1;
		Object previousObj=null;
		for (Integer index : list) {
			// Non-Date values give null in both slots. E.g. list [0, 0] with values [null] appends
			// null; previousObj is then reset to null, so the second occurrence rechecks the value
			// and appends null again, giving [null, null, null]. With values [d] it gives [d, date
			// id, time id].
			if(index==previousIndex &&  isDate(previousObj)) {
				long id = TimeDimensionHelper.mappingTimeColumnId(previousObj);
				values.add(id);
			}
			else if( isDate(values.get(index)) ){
				previousObj = values.get(index);
				Date id = TimeDimensionHelper.mappingDateColumnId(previousObj);
				values.add(id);
			}
			else{
				previousObj = null;
				values.add(null);
			}
			previousIndex = index;
		}
	}
	
	private static boolean isDate(Object obj)
	{
		boolean result=false;
		if( obj !=null &&  obj instanceof Date )
		{
			result=true;
		}
		return result;
	}

	/**
	 * 转换成元数据和行
	 * @param collection
	 * @return
	 */
	public static MetaAndRows convertToMetaAndRows(RowValueCollection collection){
		// Places the collection's column and row lists into a new MetaAndRows without any
		// conversion.
		List<MetaColumn> columns = collection.getColumns();
		List<RowValue> values = collection.getValues();
		MetaAndRows metaAndRows = new MetaAndRows();
		metaAndRows.setColumns(columns);
		metaAndRows.setRows(values);
		return metaAndRows;
	}
}
