/*
 * Reads data back from the warehouse copies of a data source's tables through the "biDataSource"
 * database. Physical table names come from DSTableNameSupport, with the data source id as the
 * prefix. revertDsData builds one SELECT from three parts: the column list, a FROM clause that
 * joins tables by walking the relation clauses outward from the main table, and an optional GROUP
 * BY. Each query connects, runs and disconnects in a finally block, and a database or SQL failure
 * returns an empty list instead of throwing.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.support.BeanCopyUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import visu.platform.analyzer.model.Clause;
import visu.platform.analyzer.model.ClauseExpression;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.support.DataBaseUtils;

public class LocalWarehouseQueryHelper {
	/**
	 * Returns the distinct values of one column by grouping on it in the table of the column's
	 * parent entity; a missing data source or id gives an empty list.
	 */
	public static List<RowMetaAndData> querySingleValues(LogicColumn logicColumn, DataSource ds) {
		if (ds == null || ds.getId() == null)
			return new ArrayList<RowMetaAndData>();
		String tableName = DSTableNameSupport.getTableName(ds.getId(), logicColumn.getParentName());
		String sql = "select " + logicColumn.getName() + " from " + tableName + " group by "
				+ logicColumn.getName();
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		List<RowMetaAndData> rowMetaAndDatas = null;
		
		try {
			database.connect();
			rowMetaAndDatas = database.getRowMetaAndDatas(sql);
		} catch (DatabaseException e) {
			return new ArrayList<RowMetaAndData>();
		} catch (SQLException e) {
			return new ArrayList<RowMetaAndData>();
		} finally {
			try {
				// Disconnect errors are ignored, so the result or empty list chosen above is still
				// returned.
				database.disconnect();
			} catch (DatabaseException e) {
			}
		}
		return rowMetaAndDatas;
	}

	/**
	 * When isGroup is set, a GROUP BY over the non-date columns is added even if no date column is
	 * present.
	 */
	public static List<RowMetaAndData> revertDsData(List<MetaColumn> metaColumns, DataSource ds,boolean isGroup){
		if (ds == null || ds.getId() == null)
			return new ArrayList<RowMetaAndData>();
		DataQueryRelation relation = ds.getConnection().getRelation();
		String dataSourceId = ds.getId();
		String sql = assembleSql(metaColumns, relation, dataSourceId,isGroup);
		Database database = DataBaseUtils
				.getAvailableDatabase("biDataSource");
		List<RowMetaAndData> rowMetaAndDatas = null;
		try {
			database.connect();
			rowMetaAndDatas = database.getRowMetaAndDatas(sql);
		} catch (DatabaseException e) {
			return new ArrayList<RowMetaAndData>();
		} catch (SQLException e) {
			return new ArrayList<RowMetaAndData>();
		} finally {
			try {
				database.disconnect();
			} catch (DatabaseException e) {
			}
		}
		return rowMetaAndDatas;
	}
	/**
	 * Queries every column of every entity in the data source's relation, without forced grouping.
	 */
	public static List<RowMetaAndData> revertDsData(DataSource ds){
		List<MetaColumn> metaColumns = getAllMetaColumnOfDataSource(ds);
		return revertDsData(metaColumns, ds,false);
	}

	private static List<MetaColumn> getAllMetaColumnOfDataSource(DataSource ds) {
		List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();
		if (ds == null)
			return metaColumns;
		List<DataQueryEntity> entities = ds.getConnection().getRelation()
				.getEntities();
		for (DataQueryEntity entity : entities) {
			metaColumns.addAll(entity.getColumns());
		}
		return metaColumns;
	}

	
	
	private static String assembleSql(List<MetaColumn> metaColumns,DataQueryRelation relation ,String dataSourceId,boolean isGroup) {
		List<MetaColumn> groupBy = new ArrayList<MetaColumn>();
		StringBuffer sb = assembleSelectSql(metaColumns, dataSourceId ,groupBy);
		sb.append(assembleRelationSql(relation, dataSourceId));
		// Grouping is added when there is at least one non-date column and either the caller asks
		// for it or a date column was wrapped in max(). Example, with T as the prefixed table:
		// columns a (String) and d (Date) give select T.a, max(T.d) from T group by T.a.
		if(!groupBy.isEmpty()&&(isGroup||groupBy.size()<metaColumns.size())){
			sb.append(assembleGroupSql(groupBy, dataSourceId));
		}
		return sb.toString();
	}

	private static StringBuffer assembleSelectSql(List<MetaColumn> metaColumns,
			String tablePrefix,List<MetaColumn> groupBy) {
		StringBuffer sb = new StringBuffer();
		sb.append(" select ");
		int i = 0;
		int length = metaColumns.size();
		for (MetaColumn column : metaColumns) {
			//日期类型取max,不参与group by
			if(column.getLocalType()==DataTypeEnum.Date||column.getLocalType()==DataTypeEnum.DateTime){
				sb.append(" max("+DSTableNameSupport.getTableName(tablePrefix, column.getParentName()) + "." + column.getRemoteName()+")");
			}else{
				sb.append(" "+DSTableNameSupport.getTableName(tablePrefix, column.getParentName()) + "." + column.getRemoteName());
				// Every non-date column is also collected in groupBy, which the caller reads after
				// this method returns.
				groupBy.add(column);
			}
			
			// A comma follows every column except the last.
			if (++i != length)
				sb.append(",");
		}

		sb.append(" from ");
		return sb;
	}

	private static StringBuffer assembleGroupSql(List<MetaColumn> metaColumns,
			String tablePrefix) {
		StringBuffer sb = new StringBuffer();
		sb.append(" group by  ");
		int i = 0;
		int length = metaColumns.size();
		for (MetaColumn column : metaColumns) {
			sb.append(" "+DSTableNameSupport.getTableName(tablePrefix, column.getParentName()) + "." + column.getRemoteName());
			if (++i != length)
				sb.append(",");
		}

		return sb;
	}
	
	public static StringBuffer assembleRelationSql(
			DataQueryRelation relation, String tablePrefix) {
		// 第一步，找到主表名
		StringBuffer sb = new StringBuffer();
		List<Clause> clauses = relation.getClauses();
		// Without clauses, the FROM part is only the first entity's table.
		if (clauses == null) {
			DataQueryEntity entity = (DataQueryEntity) relation.getEntities().get(0);
			if(entity!=null){
				String tableName = entity.getTableName();
				sb.append(DSTableNameSupport.getTableName(tablePrefix, tableName));
			}
			return sb;
		}
		String mainTable = findMainTable(relation);
		String mainTableName = DSTableNameSupport.getTableName(tablePrefix, mainTable);
		sb.append(" " + mainTableName);

		// 第二步 ,开始递归
		List<Clause> copyClause = (List<Clause>) BeanCopyUtils.copyBean(clauses);
		Set<String> tableSet = new HashSet<String>();
		tableSet.add(mainTable);
		recursionJoin(tablePrefix, sb, tableSet, copyClause);

		return sb;
	}

	/**
	 * Each pass emits every clause whose left table has already been reached and adds its right
	 * table to tableSet. Example, main table A with clauses B-C then A-B: pass 1 skips B-C and
	 * joins B, and pass 2 joins C. The walk stops when no clauses remain or a pass joins none, so
	 * clauses that can't be reached from the main table are left out.
	 */
	private static void recursionJoin(String tablePrefix,
			StringBuffer sb, Set<String> tableSet , List<Clause> copyClause) {
		if (copyClause.size() == 0)
			return;
		Iterator<Clause> iterator = copyClause.iterator();
		boolean removed = false;
		while(iterator.hasNext()){
			Clause next = iterator.next();
			// 如果已经处理过的表包含此次join的左表
			if (tableSet.contains(next.getLeftTableName())) {
				assembleJoinSql(tablePrefix, sb, next, tableSet);
				iterator.remove();
				removed = true;
			}
		}
		if(!removed){
			return;
		}
		recursionJoin(tablePrefix, sb, tableSet, copyClause);
	}
	
	private static void assembleJoinSql(String tablePrefix,
			StringBuffer sb, Clause clause, Set<String> tableSet) {
		String leftTable = DSTableNameSupport.getTableName(tablePrefix, clause.getLeftTableName());
		String rightTable = DSTableNameSupport.getTableName(tablePrefix, clause.getRightTableName());
		tableSet.add(clause.getRightTableName());
		sb.append(" ");
		sb.append(" " + clause.getJoinType().toSqlWords());
		sb.append(" " + rightTable);

		sb.append(" on ");
		List<ClauseExpression> inner = clause.getClauseExpression().getInner();
		int i = 0;
		int length = inner.size();
		for (ClauseExpression expression : inner) {
			List<ClauseExpression> sub = expression.getInner();
			// Each on-expression holds two operands: the first names the left table's column and
			// the second the right table's.
			sb.append(" " + leftTable + "." + sub.get(0).getOper());
			sb.append(" = ");
			sb.append(" " + rightTable + "." + sub.get(1).getOper());
			if (++i != length) {
				sb.append(" and ");
			}
		}
	}

	/**
	 * The entity with ordinal 0 is the main table; if there is none, an empty name is returned.
	 */
	private static String findMainTable(DataQueryRelation relation) {
		List<DataQueryEntity> entities = relation.getEntities();
		for (DataQueryEntity entity : entities) {
			if (entity.getOrdinal() == 0)
				return entity.getTableName();
		}
		return "";
	}
}
