/*
 * Turns a DataQueryRelation (a list of table entities plus join clauses) into SQL SELECT text, and
 * adds filter conditions through DataExtractFiltersHelper, which also fills the shared params
 * list. Each entity gets the alias "biEntity" plus its list index, and getTableAliasMap rebuilds
 * that same mapping keyed by upper-cased table name so that clauses can find an alias by table
 * name. getTableRelationSql joins related tables into one query, gives each unrelated table its
 * own query, and records the selected columns in the caller's list. The same filters and params
 * objects are passed through every call, so params fills in the order the SQL fragments are
 * generated.
 */
package visu.platform.analyzer.model.query.support;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.model.Clause;
import visu.platform.analyzer.model.ClauseExpression;
import visu.platform.analyzer.model.DataExtractFilters;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.JoinTypeEnum;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.sql.parser.SelectBuilder;

/**
 * Kept as a lazily created shared instance; it holds no state of its own, so each method depends
 * only on its arguments.
 */
public class DataQueryRelationHelper {
	private static DataQueryRelationHelper helper;
	
	public static DataQueryRelationHelper getInstance(){
		if(helper==null){
			helper=new DataQueryRelationHelper();
		}
		return helper;
	}
	
	/**
	 * Prefix for generated table aliases; the entity's position in the list is appended, giving
	 * biEntity0, biEntity1 and so on.
	 */
	public final static String tableAliasNameSign="biEntity";
	
	/**
	 * Keys are upper-cased table names, so later lookups must upper-case too. Example: entities
	 * [emp, dept] give {EMP=biEntity0, DEPT=biEntity1}. If two entities share a table name, the
	 * later index wins.
	 */
	public Map<String,String> getTableAliasMap(List<DataQueryEntity> entities){
		Map<String,String> aliasMap=Maps.newHashMap();
		for (int j = 0; j < entities.size(); j++) {
			DataQueryEntity queryEntity=entities.get(j);
			String tableAliasNameStr=tableAliasNameSign+j;
			String queryTableName = queryEntity.getTableName().toUpperCase();
			aliasMap.put(queryTableName, tableAliasNameStr);
		}
		return aliasMap;
	}
	
	/**
	 * Builds one filtered SELECT per entity and keys each by its upper-cased table name. A null
	 * relation or an empty entity list gives an empty map, and any failure is rethrown wrapped in
	 * a plain Exception.
	 */
	public Map<String,String> getDoFilterSQL(DataQueryRelation queryRelation, DataExtractFilters filters,List<Object> params) throws Exception {
		Map<String,String> sqlMap=Maps.newHashMap();
		if(null==queryRelation){
			return sqlMap;
		}
		try{
			List<DataQueryEntity> entities = queryRelation.getEntities();
			if(CollectionUtils.isNotEmpty(entities)){
				for (int i = 0; i < entities.size(); i++) {
					DataQueryEntity queryEntity=entities.get(i);
					String tableAliasNameStr=tableAliasNameSign+i;
					String queryTableName = queryEntity.getTableName().toUpperCase();
					SelectBuilder builder=new SelectBuilder();
					// The alias comes from the loop index, so it matches the alias in
					// getTableAliasMap for the same entity.
					builder.from(queryTableName+" "+tableAliasNameStr);
					List<MetaColumn> columns=queryEntity.getColumns();
					for (MetaColumn column : columns) {
						String columnName=column.getRemoteName();
						builder.column(tableAliasNameStr+"."+columnName);
					}
					// May append bind values to params; the returned condition is added only when
					// it is non-empty, so an entity with no matching filters gets an unfiltered
					// query.
					String whereSql = DataExtractFiltersHelper.doFilterSQL(filters, queryTableName,queryEntity.getColumns(), params);
					if(StringUtils.isNotEmpty(whereSql)){
						builder.where(whereSql);
					}
					sqlMap.put(queryTableName, builder.toString());
				}
			}
			return sqlMap;
		}catch(Exception e){
			throw new Exception(e);
		}
	}
	
	/**
	 * Returns a list of SQL strings. With clauses, every unrelated table gets its own query, and
	 * the joined query is added last; without clauses, there is one query per entity. The columns
	 * argument is mutated: it receives the columns that the result sets will carry.
	 */
	public List<String> getTableRelationSql(DataQueryRelation queryRelation, DataExtractFilters filters,List<MetaColumn> columns,List<Object> params) throws Exception {
		List<String> sqlList=Lists.newArrayList();
		try{
			List<DataQueryEntity> entities = queryRelation.getEntities();
			if(CollectionUtils.isNotEmpty(entities)){
				List<Clause> clauses = queryRelation.getClauses();
				List<String> noRelationTableList=Lists.newArrayList();
				Map<String, String> tableNameAliasMap = getTableAliasMap(entities);
				// When clauses exist, all related entities go into one builder, and the first
				// entity in the list becomes the FROM table.
				if(CollectionUtils.isNotEmpty(clauses)){
					SelectBuilder builder=new SelectBuilder();
					for (int i = 0; i < entities.size(); i++) {
						DataQueryEntity queryEntity=entities.get(i);
						String tableAliasNameStr=tableAliasNameSign+i;
						String queryTableName = queryEntity.getTableName().toUpperCase();
						if(i==0){
							builder.from(queryTableName+" "+tableAliasNameStr);
						}
						final String queryTableNameStr=queryTableName;
						// Finds the first clause whose right-hand table is this entity, comparing
						// in upper case; this decides whether the entity is reached through a
						// join.
						Clause clause = (Clause) CollectionUtils.find(clauses, new Predicate() {
							public boolean evaluate(Object element) {
								Clause tableClause=(Clause) element;
								String rightTableName = tableClause.getRightTableName().toUpperCase();
								if(rightTableName.equals(queryTableNameStr)){
									return true;
								}
								return false;
							}
						});
						if(clause!=null){
							// The left alias is looked up by table name, while the ON condition
							// uses the loop alias for the right side; the two agree because both
							// derive from the list index.
							String leftTableAliasName = tableNameAliasMap.get(clause.getLeftTableName().toUpperCase());
							String rightTableAliasName = tableNameAliasMap.get(clause.getRightTableName().toUpperCase());
							StringBuffer joinTable=new StringBuffer();
							joinTable.append(clause.getRightTableName()+" "+rightTableAliasName);
							// Example: an expression pairing ID with DEPT_ID, with left EMP at
							// index 0 and this entity at index 1, yields
							// biEntity0.ID=biEntity1.DEPT_ID.
							String whereSql = getOptColumnName(clause.getClauseExpression(),leftTableAliasName,tableAliasNameStr);
							if(StringUtils.isNotEmpty(whereSql)){
								joinTable.append(" on "+whereSql);
							}
							// Produces text such as "<join words> DEPT biEntity1 on ..."; the ON
							// part is left off when the clause has no column pairs.
							builderJoinOpt(builder, clause.getJoinType(), clause.getJoinType().toSqlWords()+" "+joinTable.toString());
							// The joined table's filters are merged into the shared WHERE of the
							// joined query.
							String where = DataExtractFiltersHelper.doFilterSQL(filters, queryTableName,queryEntity.getColumns(), params);
							if(StringUtils.isNotEmpty(where)){
								builder.where(where);
							}
						}else{
							// An entity that is not a right-hand table may still be a left-hand
							// table (typically the FROM table); only one mentioned by no clause is
							// treated as unrelated.
							Clause clause2 = findnoRelationTableName(clauses, queryTableNameStr);
							if(clause2==null){
								queryTableName=queryTableName.toUpperCase();
								// Recording the name here keeps its columns out of the joined
								// query's select list in builderTableColumnAliasName.
								noRelationTableList.add(queryTableName);
								String noRelationTableAliasName = tableNameAliasMap.get(queryTableName);
								SelectBuilder builder2=new SelectBuilder();
								builder2.from(queryTableName+" "+noRelationTableAliasName);
								String whereSql = DataExtractFiltersHelper.doFilterSQL(filters, queryTableName,queryEntity.getColumns(), params);
								if(StringUtils.isNotEmpty(whereSql)){
									builder2.where(whereSql);
								}
								// Unrelated queries are added during the loop, so they come before
								// the joined query in the result.
								sqlList.add(builder2.toString());
							}else{
								// A table that only appears on the left of clauses still
								// contributes its filters to the joined query.
								String where = DataExtractFiltersHelper.doFilterSQL(filters, queryTableName,queryEntity.getColumns(), params);
								if(StringUtils.isNotEmpty(where)){
									builder.where(where);
								}
							}
						}
					}
					// Column selection is added only after the loop, once the set of unrelated
					// tables is known.
					builderTableColumnAliasName(entities,noRelationTableList,builder,columns);
					sqlList.add(builder.toString());
				}else{
					for (int i = 0; i < entities.size(); i++) {
						DataQueryEntity queryEntity=entities.get(i);
						String tableAliasNameStr=tableAliasNameSign+i;
						SelectBuilder builder=new SelectBuilder();
						String tableName = queryEntity.getTableName();
						// Unlike the branch with clauses, the table name is not upper-cased here;
						// the alias still follows the list index.
						builder.from(tableName+" "+tableAliasNameStr);
						String whereSql = DataExtractFiltersHelper.doFilterSQL(filters, queryEntity.getTableName(),queryEntity.getColumns(), params);
						if(StringUtils.isNotEmpty(whereSql)){
							builder.where(whereSql);
						}
						sqlList.add(builder.toString());
						// The entity's own MetaColumn objects are added as they are, with no alias
						// prefix, because each table has its own query.
						columns.addAll(queryEntity.getColumns());
					}
				}
			}
			return sqlList;
		}catch(Exception e){
			throw new Exception(e);
		}
	}
	
	@Deprecated
	public List<String> getRelationSql(DataQueryRelation queryRelation, DataExtractFilters filters,List<Object> params) throws Exception {
		List<String> sqlList=Lists.newArrayList();
		try{
			StringBuffer relationSb=new StringBuffer("select ");
			List<DataQueryEntity> entities = queryRelation.getEntities();
			if(CollectionUtils.isNotEmpty(entities)){
				StringBuffer tableAliasName=new StringBuffer();
				StringBuffer joinTable=new StringBuffer();
				StringBuffer noRelationTable=new StringBuffer();
				List<Clause> clauses = queryRelation.getClauses();
				List<String> noRelationTableList=Lists.newArrayList();
				Map<String, String> tableNameAliasMap = getTableAliasMap(entities);
				StringBuffer whereSqlSb=new StringBuffer();
				if(CollectionUtils.isNotEmpty(clauses)){
					for (int i = 0; i < entities.size(); i++) {
						DataQueryEntity queryEntity=entities.get(i);
						String tableAliasNameStr=tableAliasNameSign+i;
						String queryTableName = queryEntity.getTableName().toUpperCase();
						if(joinTable.length()==0){
							joinTable.append(queryTableName+" "+tableAliasNameStr);
						}
						final String queryTableNameStr=queryTableName;
						Clause clause = (Clause) CollectionUtils.find(clauses, new Predicate() {
							public boolean evaluate(Object element) {
								Clause tableClause=(Clause) element;
								String leftTableName = tableClause.getLeftTableName().toUpperCase();
								if(leftTableName.equals(queryTableNameStr)){
									return true;
								}
								return false;
							}
						});
						if(clause!=null){
							tableAliasName.append(","+tableAliasNameStr+".*");
							String rightTableAliasName = tableNameAliasMap.get(clause.getRightTableName().toUpperCase());
							joinTable.append(" "+clause.getJoinType().toSqlWords()+" "+clause.getRightTableName()+" "+rightTableAliasName);
							String onSql = getOptColumnName(clause.getClauseExpression(),tableAliasNameStr,rightTableAliasName);
							if(StringUtils.isNotEmpty(onSql)){
								joinTable.append(" on "+onSql);
							}
							String where = DataExtractFiltersHelper.doFilterSQL(filters, queryTableName,queryEntity.getColumns(), params);
							whereSqlSb.append(where);
						}else{
							Clause clause2 = findnoRelationTableName(clauses, queryTableNameStr);
							if(clause2==null){
								queryTableName=queryTableName.toUpperCase();
								noRelationTableList.add(queryTableName);
								String noRelationTableAliasName = tableNameAliasMap.get(queryTableName);
								String sql = "select * from " + queryTableName + " " + noRelationTableAliasName;
								String whereSql = DataExtractFiltersHelper.doFilterSQL(filters, queryTableName,queryEntity.getColumns(), params);
								if(StringUtils.isNotEmpty(whereSql)){
									sql=sql+" where "+whereSql;
								}
								sqlList.add(sql);
							}
						}
					}
					// Drops the leading comma that the append loop put before the first alias
					// entry.
					tableAliasName.delete(0, 1);
					// The select list is the aliased columns of every table that is part of a
					// relation.
					relationSb.append(getTableColumnAliasName(entities,noRelationTableList));
					relationSb.append(" from ");
					relationSb.append(noRelationTable.toString());
					relationSb.append(joinTable.toString());
					if(whereSqlSb.length()>0){
						relationSb.append(" where "+whereSqlSb.toString());
					}
					sqlList.add(relationSb.toString());
				}else{
					for (int i = 0; i < entities.size(); i++) {
						DataQueryEntity queryEntity=entities.get(i);
						String tableAliasNameStr=tableAliasNameSign+i;
						String sql = "select * from "+queryEntity.getTableName()+" "+tableAliasNameStr;
						String whereSql = DataExtractFiltersHelper.doFilterSQL(filters, queryEntity.getTableName(),queryEntity.getColumns(), params);
						if(StringUtils.isNotEmpty(whereSql)){
							sql=sql+" where "+whereSql;
						}
						sqlList.add(sql);
					}
				}
			}
			return sqlList;
		}catch(Exception e){
			throw new Exception(e);
		}
	}
	
	/**
	 * Returns the first clause that names the table on either side, or null. The caller must pass
	 * an upper-case name, because only the clause side is upper-cased before comparing.
	 */
	public Clause findnoRelationTableName(List<Clause> clauses,final String queryTableName){
		Clause clause2 = (Clause) CollectionUtils.find(clauses, new Predicate() {
			public boolean evaluate(Object element) {
				Clause tableClause=(Clause) element;
				String rightTableName = tableClause.getRightTableName().toUpperCase();
				String leftTableName = tableClause.getLeftTableName().toUpperCase();
				if(rightTableName.equals(queryTableName)||leftTableName.equals(queryTableName)){
					return true;
				}
				return false;
			}
		});
		return clause2;
	}
	
	/**
	 * Comma-joined select list of the form alias.COL as alias_COL, covering each entity not in
	 * noRelationTableList. The alias_COL naming keeps same-named columns from different tables
	 * distinct; for example, biEntity1.ID becomes biEntity1_ID. If no columns qualify, the result
	 * is an empty string.
	 */
	public String getTableColumnAliasName(List<DataQueryEntity> entities,List<String> noRelationTableList){
		StringBuffer columnsStr=new StringBuffer();
		Map<String, String> tableNameAliasMap = getTableAliasMap(entities);
		for (DataQueryEntity queryEntity : entities) {
			String queryEntityName = queryEntity.getTableName();
			queryEntityName=queryEntityName.toUpperCase();
			if(finaNoRelationTableName(noRelationTableList, queryEntityName)){
				String tableAliasName = tableNameAliasMap.get(queryEntityName);
				List<MetaColumn> columns = queryEntity.getColumns();
				for (MetaColumn column : columns) {
					String columnName=column.getRemoteName();
					columnsStr.append(","+tableAliasName+"."+columnName+" as "+tableAliasName+"_"+columnName);
				}
			}
		}
		// Removes the comma placed before the first column; on an empty buffer this removes
		// nothing.
		columnsStr.delete(0,1);
		return columnsStr.toString();
	}
	
	/**
	 * Builder form of getTableColumnAliasName: it adds each aliased column to the builder and
	 * appends a copy of its MetaColumn to dataColumns, with parentName set to the upper-cased
	 * table name.
	 */
	public void builderTableColumnAliasName(List<DataQueryEntity> entities,List<String> noRelationTableList,SelectBuilder builder,List<MetaColumn> dataColumns){
		Map<String, String> tableNameAliasMap = getTableAliasMap(entities);
		for (DataQueryEntity queryEntity : entities) {
			String queryEntityName = queryEntity.getTableName();
			queryEntityName=queryEntityName.toUpperCase();
			if(finaNoRelationTableName(noRelationTableList, queryEntityName)){
				String tableAliasName = tableNameAliasMap.get(queryEntityName);
				List<MetaColumn> columns = queryEntity.getColumns();
				for (MetaColumn column : columns) {
					String columnName=column.getRemoteName();
					builder.column(tableAliasName+"."+columnName+" as "+tableAliasName+"_"+columnName);
					MetaColumn dataColumn=new MetaColumn();
					try {
						// The column is copied so that setting parentName below leaves the
						// entity's own MetaColumn unchanged. Copy errors are only printed, and the
						// possibly partly filled copy is still added.
						BeanUtils.copyProperties(dataColumn, column);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					dataColumn.setParentName(queryEntityName);
					dataColumns.add(dataColumn);
				}
			}
		}
	}
	
	/**
	 * The join keyword is already part of joinStr, so the whole string goes to the builder's join
	 * as it is.
	 */
	public SelectBuilder builderJoinOpt(SelectBuilder builder,JoinTypeEnum joinType,String joinStr){
		builder.join(joinStr);
		return builder;
	}
	
	/**
	 * Despite the name, returns true when the table is NOT in the unrelated list, meaning its
	 * columns belong in the joined select. The comparison is exact, so both sides must already be
	 * upper-cased.
	 */
	public boolean finaNoRelationTableName(List<String> noRelationTableList,final String queryEntityName){
		String tableName = (String)CollectionUtils.find(noRelationTableList, new Predicate() {
			public boolean evaluate(Object object) {
				String name=(String) object;
				if(name.equals(queryEntityName)){
					return true;
				}
				return false;
			}
		});
		if(StringUtils.isEmpty(tableName)){
			return true;
		}
		return false;
	}
	
	

	/**
	 * Each inner expression is expected to hold at least two inner operands, first the left column
	 * and then the right column; each pair becomes one alias.column=alias.column condition. A null
	 * or empty expression leaves the builder with no conditions, and the caller then omits the ON
	 * part.
	 */
	private String getOptColumnName(ClauseExpression clauseExpression,String leftTableAlias,String righTableAlias){
		SelectBuilder builder=new SelectBuilder();
		if(null != clauseExpression){	
			List<ClauseExpression> listclauseExpression = clauseExpression.getInner();
			if(CollectionUtils.isNotEmpty(listclauseExpression)){
				for (ClauseExpression expression : listclauseExpression) {
					ClauseExpression leftExpression = (ClauseExpression) expression.getInner().get(0);
					ClauseExpression rightExpression = (ClauseExpression) expression.getInner().get(1);
					builder.where(leftTableAlias+"."+leftExpression.getOper()+"="+righTableAlias+"."+rightExpression.getOper());
				}
			}
		}
		return builder.getWherePartSql();
	}
	
	
	
	public List<MetaAndRows> queryData(ResultSet rs, ResultSetMetaData rm,DatabaseMeta dbmeta){ 
		List<MetaAndRows> dataList=Lists.newArrayList();
		return dataList;
		
	}
	
}
