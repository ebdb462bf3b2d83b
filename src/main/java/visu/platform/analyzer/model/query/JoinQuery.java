/*
 * Builds one joined result from several child DataQuery objects described by the inherited
 * relation. query passes the relation, filters and rule to query2, which first gives every
 * AbstractDataQuery child the join's data source. It then takes one of three routes. When every
 * child is a plain SQLQuery on the same database, the whole relation runs as one SQL query. When
 * there is a single entity, that entity's query runs alone. Otherwise each entity is fetched
 * separately, the results are joined by the relation, filtered, extracted by rule and cut to the
 * preview size. makeDataConnection splits the filters and rule per table and leaves the rest in
 * the otherFilters and otherRule fields, so those fields hold only the last call's leftovers.
 */
package visu.platform.analyzer.model.query;

import com.techstar.framework.components.cdmp.support.BeanCopyUtils;
import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import visu.platform.analyzer.model.Clause;
import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataExtractFilter;
import visu.platform.analyzer.model.DataExtractFilters;
import visu.platform.analyzer.model.DataExtractRule;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;
import visu.platform.analyzer.model.query.excel.ExcelQuery;
import visu.platform.analyzer.model.query.support.CollectionOperateUtils;

@SerializableClass
public class JoinQuery extends AbstractPullQuery{

    static Logger logger = Logger.getLogger(JoinQuery.class);

	private static final long serialVersionUID = 1L;

	/** 关联query **/
	private List<DataQuery> queryList;

	/**
	 * Holds the indicator columns that getRuleByName did not assign to the requested tables; it is
	 * replaced on every call.
	 */
	private DataExtractRule otherRule;
	
	/**
	 * Receives the filters that getFiltersByName did not match; it is created on first use and its
	 * list is replaced on each call.
	 */
	private DataExtractFilters otherFilters;

	public List<DataQuery> getQueryList() {
		return queryList;
	}

	public void setQueryList(List<DataQuery> queryList) {
		this.queryList = queryList;
	}

    @Override
    public List<MetaAndRows> query(int presize) {
        DataQueryRelation relation = this.getRelation();
        DataExtractFilters filters=this.getFilters();
        DataExtractRule rule=this.getRule();
        return query2(relation, filters, rule, presize);
    }
    @Override
    public List<MetaColumn> loadMetaColumn(String parentName) {
        // Gathers columns in entity order by asking the child named by each entity for that
        // entity's table; parentName is not used.
        List<MetaColumn> list=new ArrayList<MetaColumn>();
        List<MetaColumn> columns=new ArrayList<MetaColumn>();
        List<DataQueryEntity> entities = this.getRelation().getEntities();
        for(DataQueryEntity entity:entities){
            DataQuery query = getQueryByName(entity.getName());
            columns = query.loadMetaColumn(entity.getTable());
            list.addAll(columns);
        }
        return list;
    }
	/**
	 * queryList must be non-empty, since headQueryInOneDBNum reads its first element before any
	 * other check.
	 */
	public List<MetaAndRows> query2(DataQueryRelation relation,
			DataExtractFilters filters, DataExtractRule rule, int presize) {
		
	    // Must run before any child is queried, so that every AbstractDataQuery child uses this
	    // join's data source.
	    this.initQueryOfDataSource();
	    List<MetaAndRows> resultlist = new ArrayList<MetaAndRows>();

	    MetaAndRows result = new MetaAndRows();

	    int number = this.headQueryInOneDBNum();
	    // number counts the leading children that are SQLQuery with no custom SQL and the first
	    // child's dbMetaId. For example, three such children give 3 == size 3, so the database
	    // performs the whole join in one statement.
	    if (number > 0 && number == queryList.size()) {
	        resultlist = this.SQLQueryByRelation(presize);
	        return resultlist;
	    } else {
	        List<DataQueryEntity> entities = relation.getEntities();
	        if (entities.size() == 1) {
	            DataQuery dataQuery = this.getQueryByName(entities.get(0).getName());
	            // With one entity and a leading plain same-database SQL child,
	            // doHeadInCommonDbQuery builds a relation from the first number entities, which
	            // here is just this one.
	            if (number > 0 && (dataQuery instanceof SQLQuery)) {
	                resultlist = doHeadInCommonDbQuery(relation, filters, rule, number);
	            } else if ((dataQuery instanceof ExcelQuery)) {
	                List<MetaAndRows> tempList = new ArrayList<MetaAndRows>();
	                // The Excel query returns one MetaAndRows per sheet; the one whose parent name
	                // equals the entity table is kept.
	                tempList = dataQuery.query(presize);
	                MetaAndRows metaAndRows = getMetaAndRowsByEntity(tempList, entities.get(0));
	                metaAndRows.setEntityIndex(entities.get(0).getDataQueryEntityIndex());
	                resultlist.add(metaAndRows);
	            } else if (dataQuery instanceof SQLQuery) {
	                List<String> names = new ArrayList<String>();
	                names.add(entities.get(0).getTable());
	                // This connection carries only this table's filters and rule and a relation
	                // holding only this entity. The query runs without a row limit and only its
	                // first result set is used.
	                DataConnection conn = this.makeDataConnection(names);
	                DataQueryRelation rela = this.makeRelationByIndex(relation, 0);
	                conn.setRelation(rela);
	                ((SQLQuery) dataQuery).setDataSource(ds);
	                ((SQLQuery) dataQuery).setConnection(conn);
	                MetaAndRows metaAndRows = dataQuery.query(Integer.MAX_VALUE).get(0);
	                metaAndRows.setEntityIndex(entities.get(0).getDataQueryEntityIndex());
	                resultlist.add(metaAndRows);
	            }
	            return resultlist;
	        }
	        // Excel children that share a resource id are merged so each merged query runs once.
	        // The keys are queryList positions, but the loop below reads them by entity position,
	        // so both lists are expected in the same order.
	        Map<Integer,ExcelQuery> excelQueryMap=megerExcelQuery();
	        Map<Integer,MetaAndRows> excelResult=getExcelResult(relation, excelQueryMap, presize);
	        for (int i = 0; i < entities.size(); i++) {
	            DataQuery dataQuery = this.getQueryByName(entities.get(i).getName());
	            // SQL entities are fetched in full, so the join sees every row; presize is applied
	            // only after the join.
	            if (dataQuery instanceof SQLQuery) {
	                List<String> names = new ArrayList<String>();
	                names.add(entities.get(i).getTable());
	                DataConnection conn = this.makeDataConnection(names);
	                DataQueryRelation rela = this.makeRelationByIndex(relation, i);
	                conn.setRelation(rela);
	                ((SQLQuery) dataQuery).setDataSource(ds);
	                ((SQLQuery) dataQuery).setConnection(conn);
	                MetaAndRows metaAndRows = dataQuery.query(Integer.MAX_VALUE).get(0);
	                metaAndRows.setEntityIndex(entities.get(i).getDataQueryEntityIndex());
	                resultlist.add(metaAndRows);
	            } else if ((dataQuery instanceof ExcelQuery)) {
	                MetaAndRows metaAndRows=excelResult.get(i);
	                DataQueryEntity entity=relation.getQueryEntityByName(dataQuery.getQueryName());
	                metaAndRows.setEntityIndex(entity.getDataQueryEntityIndex());
	                // Columns come from the entity definition and replace those read from the
	                // sheet.
	                metaAndRows.setColumns(entity.getColumns());
	                resultlist.add(metaAndRows);
	            }
	        }

	        long curentTimes=System.currentTimeMillis();
	        result = relation.doRelation(resultlist);
	        logger.debug("process join consum time : 【"+(System.currentTimeMillis()-curentTimes)+"毫秒】");
	        System.out.println("======================原始数据集========================");
	        CollectionOperateUtils.showMetaAndRows(result);
	        // These filters act on the joined set, in addition to the per-table filters already
	        // pushed into each SQL connection.
	        if(filters != null){
	        	filters.doFilter(result);
	        }
	        System.out.println("======================过滤后数据========================");
	        CollectionOperateUtils.showMetaAndRows(result);
	        System.out.println("======================增量后数据========================");
			result=CollectionOperateUtils.doExtract(result, rule,this);
			CollectionOperateUtils.showMetaAndRows(result);
			List<MetaAndRows> tempResult = new ArrayList<MetaAndRows>();
	        // A presize of zero, a negative presize or Integer.MAX_VALUE means no limit. Otherwise
	        // rows are cut to min(rows, presize): 250 rows with presize 100 keep 100, and 40 rows
	        // keep all 40.
	        if(presize==Integer.MAX_VALUE||presize<=0){
	        	tempResult.add(result);
	        }else{
	            MetaAndRows data  = result;
	            int size = data.getRows().size()<presize?data.getRows().size():presize;
	            // subList returns a view backed by the joined row list.
	            List<RowValue> rows = data.getRows().subList(0, size);
	            data.setRows(rows);
	            tempResult.add(data);
	        }
	        return tempResult;
	    }
	}

    /**
     * 获取 有重复excelQuery的关系的结果集，excel文件内的不同sheet页只查一次（符合多次关联）
     * @param relation 查询关系
     * @param excelQueryMap 合并后excel查询命令
     * @param presize 预览条数
     * @return 查询获得结果集
     */
    private Map<Integer, MetaAndRows> getExcelResult(DataQueryRelation relation,
            Map<Integer, ExcelQuery> excelQueryMap, int presize) {
        // Inverts the position-to-query map into query-to-positions, so a merged query shared by
        // several entities runs once. For example, positions 1 and 3 mapping to one merged query
        // give {query:[1,3]}.
        Map<ExcelQuery, List<Integer>> excelQueryIndexs = new HashMap<ExcelQuery, List<Integer>>();
        Iterator<Integer> iterator = excelQueryMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            ExcelQuery query = excelQueryMap.get(next);
            if (excelQueryIndexs.containsKey(query)) {
                List<Integer> indexs = excelQueryIndexs.get(query);
                indexs.add(next);
            } else {
                List<Integer> indexs = new ArrayList<Integer>();
                indexs.add(next);
                excelQueryIndexs.put(query, indexs);
            }
        }
        Map<Integer, MetaAndRows> result = new  HashMap<Integer, MetaAndRows>();
        List<DataQueryEntity> entities = relation.getEntities();
        Iterator<ExcelQuery> iterator1 = excelQueryIndexs.keySet().iterator();
        while (iterator1.hasNext()) {
            ExcelQuery next = iterator1.next();
            // Each merged query runs once with presize, and each position picks its sheet result
            // by its entity's table name.
            List<MetaAndRows> queryList = next.query(presize);
            List<Integer> indexs = excelQueryIndexs.get(next);
            for (Integer i : indexs) {
                MetaAndRows metaAndRows = this.getMetaAndRowsByEntity(queryList, entities.get(i));
                metaAndRows.setEntityIndex(entities.get(i).getDataQueryEntityIndex());
                result.put(i, metaAndRows);
            }
        }
        return result;
    }

	/**构造数据库连接实例
	 *@param names 数据库表名列表
	 **/
	private DataConnection makeDataConnection(List<String> names) {
		// Only filters and indicator columns tied to the given table names go into the connection;
		// the rest are stored in otherFilters and otherRule as a side effect.
		DataExtractFilters filter = getFiltersByName(getFilters(), names);
		DataExtractRule rule = getRuleByName(getRule(), names);
		DataConnection conn = new DataConnection();
		conn.setFilters(filter);
		conn.setRule(rule);
		return conn;
	}

	/**获取query种类
	 *@param name 查询实例名称
	 */
	private String getQueryTypeByName(String name){
		// Returns the text before the first underscore: sqlquery_table gives sqlquery, and a name
		// with no underscore comes back whole.
		String[] strs = name.split("_");
		return strs[0];
	}

	/**设置query查询的数据源
	 */
	private void initQueryOfDataSource(){
		// queryList must be set before this runs; children that are not AbstractDataQuery keep
		// their own data source.
		for(DataQuery query:queryList){
			if(query instanceof AbstractDataQuery){
				((AbstractDataQuery)query).setDataSource(getDataSource());
			}
		}
	}

	/**根据查询名称获取query实例
	 *@param name 查询实例名称
	 */
	private DataQuery getQueryByName(String name){
		// The first child whose query name equals name wins; a null name or no match gives null.
		if(name != null){
			for(DataQuery query:queryList){
				if(name.equals(query.getQueryName())){
					return query;
				}
			}
		}
		return null;
	}

	/**根据num值构造相应的relation实例
	 */
	private DataQueryRelation getRelationByNum(int num){

		List<DataQueryEntity> entities=this.getRelation().getEntities();
		List<Clause> clauses=this.getRelation().getClauses();
		DataQueryRelation rela=new DataQueryRelation();
		List<Clause> clau=new ArrayList<Clause>();
		// The first num entities (at most all of them) and the clauses between them are copied.
		// The num==1 branch is never reached.
		int count=Math.min(num, entities.size());
		for(int i=0;i<count-1&&i<clauses.size();i++){
			if(num==1){
				clau.add(new Clause());
			}else
			    clau.add(clauses.get(i));
		}
		List<DataQueryEntity> enti=new ArrayList<DataQueryEntity>();
		for(int i=0;i<count;i++){
			enti.add(entities.get(i));
		}
		rela.setClauses(clau);
		rela.setEntities(enti);
		return rela;
	}

	/**
	 * 按查询下标取relation中的一个查询Entity放入新relation中
	 * @param relation 当前查询关系
	 * @param index 下标
	 * @return 新的查询关系
	 */
	private DataQueryRelation makeRelationByIndex(DataQueryRelation relation,int index){

		// A negative index yields an empty relation. The result has no clauses because a single
		// entity has nothing to join with.
		DataQueryRelation rela=new DataQueryRelation();
		if (index < 0) {
            return rela;
        }
		
		DataQueryEntity entity=relation.getEntities().get(index);

		List<Clause> clau=new ArrayList<Clause>();
		List<DataQueryEntity> enti=new ArrayList<DataQueryEntity>();
		enti.add(entity);
		rela.setClauses(clau);
		rela.setEntities(enti);
		return rela;
	}




	private DataExtractFilters getFiltersByName(DataExtractFilters filters,List<String> names){
		if(filters == null)
			return null;
		DataExtractFilters newfilter = new DataExtractFilters();
		List<DataExtractFilter> list = new ArrayList<DataExtractFilter>();
		/**其他非本实体的过滤器**/
		List<DataExtractFilter> others = new ArrayList<DataExtractFilter>();
		// A filter is kept when its table name equals one of names; each comparison against a name
		// it does not equal adds it to others.
		for(DataExtractFilter filter: filters.getFilters() ){
			for(String name : names){
				if(name.equals(filter.getTableName())){
					list.add(filter);
				}else{
					others.add(filter);
				}
			}
		}
		newfilter.setFilters(list);
		// The instance is created once and then reused, and only its list is swapped.
		if(otherFilters == null){
			otherFilters = new DataExtractFilters();
		}
		otherFilters.setFilters(others);
		return newfilter;
	}

	private DataExtractRule getRuleByName(DataExtractRule rule,List<String> names){
		if(rule == null)
			return null;
		DataExtractRule extractRule = new DataExtractRule();
		List<MetaColumn> columns = new ArrayList<MetaColumn>();
		//其他字段
		List<MetaColumn> others=new ArrayList<MetaColumn>();
		for(MetaColumn column: rule.getIndicatorFieldNames() ){
			for(String name : names){
				// Columns with a null parent name never match and so always land in others.
				if(column.getParentName()!=null&&column.getParentName().equals(name)){
					columns.add(column);
				}
				else{
					others.add(column);
				}
			}
		}
		extractRule.setIndicatorFieldNames(columns);
		// The update rule and the increment flag are copied unchanged; only the indicator columns
		// are split.
		extractRule.setDataUpdateRule(rule.getDataUpdateRule());
		extractRule.setIncrementExtract(rule.isIncrementExtract());
		this.otherRule=new DataExtractRule();
		this.otherRule.setIndicatorFieldNames(others);
		return extractRule;
	}
	@Override
	public void setQueryName(String queryName){
		// The argument is ignored; the name is JoinQuery_ followed by the current Date's text, so
		// it changes with the time of the call.
		this.queryName = "JoinQuery_"+new Date();
	}

	/**
	 * 取excelsheet页部分查询结果
	 * @param list excel查询所有查询结果集
	 * @param entity 查询关系列表对应的实体
	 * @return 指定实体对应excel查询结果
	 */
	private MetaAndRows getMetaAndRowsByEntity(List<MetaAndRows> list, DataQueryEntity entity){
		String name = entity.getTable();
		// A null table or an empty list gives null; otherwise the first result whose parent name
		// equals the table is returned, or null if none does.
		if((name == null)||((list.size()==0))){
			return null;
		}else{
			for(MetaAndRows result : list){
				if(name.equals(result.getParentName())){
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * TODO 在多关联同一个数据库的表操作中，多表的时候怎么做？
	 * 该方法仅在排除下列情况的前提下适用：1：一个query中只有一个DBMeta表。2：仅在多个数据库
	 * @return 返回集合
	 */
	private List<MetaAndRows> SQLQueryByRelation(int previewSize){

		// The first child's dbMetaId stands for all of them, which holds because
		// headQueryInOneDBNum matched every child against it. The full relation, filters and rule
		// go to one new SQLQuery limited to previewSize.
		String dbmetaid = ((SQLQuery)queryList.get(0)).getDbMetaId();
		SQLQuery sqlquery = new SQLQuery();
		sqlquery.setDbMetaId(dbmetaid);

		DataConnection conn = new DataConnection();
		conn.setRelation(this.getRelation());
		conn.setFilters(this.getFilters());
		conn.setRule(this.getRule());

		sqlquery.setDataSource(ds);
		sqlquery.setConnection(conn);

		List<MetaAndRows> result = sqlquery.query(previewSize);
		return result;
	}


	/**
	 * 判断是否是JoinQuery的查询是否是map,redduce中的第一步即符合条件：同DB，是SQLquery同时无自定义SQL语句
	 * @return 返回顺藤摸瓜的个数
	 */
	private int headQueryInOneDBNum(){
		// Counts from the start and stops at the first child that is not a SQLQuery, has custom
		// SQL, or has a different dbMetaId. [SQL on A, SQL on A, Excel, SQL on A] gives 2; a first
		// child that is not plain SQL gives 0.
		int flag = 0;
		String dbmetaid ="";
		if((queryList.get(0) instanceof SQLQuery)){
			dbmetaid = ((SQLQuery)queryList.get(0)).getDbMetaId();
			String customSQL=((SQLQuery)queryList.get(0)).getCustomSQL();
			if(customSQL!=null&&!"".equals(customSQL)){
				return 0;
			}
		}else{
			return 0;
		}
		flag++;
		for( int i = 1 ; i < queryList.size();i++){
			if(!(queryList.get(i) instanceof SQLQuery)){
				return flag;
			}
			String currentDBMetaId= ((SQLQuery)queryList.get(i)).getDbMetaId();
			String customSQL =((SQLQuery)queryList.get(i)).getCustomSQL();
			if((customSQL==null||"".equals(customSQL)) && dbmetaid.equals(currentDBMetaId)){
				flag++;
			}else{
				return flag;
			}
		}
		return flag;
	}

	/**
	 * 获取整合后的ExcelQuery
	 * @return Map<查询命令顺序 , 合并后的ExcelQuery>
	 */
	public Map<Integer,ExcelQuery> megerExcelQuery ()  { 
		 
		// The first Excel child for each resource id is copied with BeanCopyUtils.copyBean. Later
		// children with the same resource id append their sheets to that copy and map their
		// position to the same instance. For example, children 0 and 2 on one workbook both map to
		// one query holding both sheet lists.
		Map<Integer,ExcelQuery> excelQueryMap = new HashMap<Integer,ExcelQuery>();
		
		for(int i=0;i<queryList.size();i++){
			DataQuery  dataQuery=queryList.get(i);
			if(dataQuery instanceof ExcelQuery){
				//查询excelQuery 的sheet列表中存不存在和当前ExcelQuery相同的Query
				Collection<ExcelQuery> values = excelQueryMap.values();
				boolean hasSameQuery=false;
				for(ExcelQuery query: values){
					if(((ExcelQuery)dataQuery).getResourceId().equals(query.getResourceId())){
						query.getExcelSheets().addAll(((ExcelQuery) dataQuery).getExcelSheets());
						excelQueryMap.put(i, query);
						hasSameQuery=true;
						break;
					}
				}
				//不存在就加到Map里面
				if(!hasSameQuery){
					ExcelQuery copyExcel =(ExcelQuery) BeanCopyUtils.copyBean(dataQuery);
					excelQueryMap.put(i, copyExcel);
				}
			}
		}
		return excelQueryMap;
	}

	/**
	 * 获得只有sqlquery的关联查询的结果集
	 * @return 查询结果集
	 */
	private List<MetaAndRows>  doHeadInCommonDbQuery(DataQueryRelation relation,DataExtractFilters filters, DataExtractRule rule,int num){
		// Runs the leading same-database entities as one SQL join: getRelationByNum supplies the
		// first num entities and their clauses, and makeDataConnection supplies the matching
		// filters and rule. No row limit is applied here.
		List<MetaAndRows> resultlist=new ArrayList<MetaAndRows>();
		List<DataQueryEntity> entities = relation.getEntities();
		String dbmetaid = ((SQLQuery)queryList.get(0)).getDbMetaId();
		DataQueryRelation rela=getRelationByNum(num);
		String name = "";
		List<String> names=new ArrayList<String>();
		// Only the first num entity tables (at most all of them) are collected, matching the
		// entities that getRelationByNum puts into the relation.
		for(int n=0;n<Math.min(num, entities.size());n++){
			name=entities.get(n).getTable();
			names.add(name);
		}
		SQLQuery sqlquery = new SQLQuery();
		sqlquery.setDbMetaId(dbmetaid);
		DataConnection conn = makeDataConnection(names);
		conn.setRelation(rela);
		sqlquery.setDataSource(ds);
		sqlquery.setConnection(conn);
		resultlist=sqlquery.query(Integer.MAX_VALUE);
		return resultlist;
	}

	public static void main(String[] args) {
		JoinQuery query = new JoinQuery();
		query.getClass();
		// Prints sqlquery, the part before the first underscore.
		String name="sqlquery_table";
		System.out.println(query.getQueryTypeByName(name));
	}

    @Override
    public Set<String> getReferenceResource() {
        // Returns the union of every child's referenced resource ids, so duplicates across
        // children collapse; a null queryList gives an empty set.
        Set<String> refeids=new HashSet<String>();
        if(queryList==null){
            return refeids;
        }
        for(DataQuery query:queryList){
            refeids.addAll(query.getReferenceResource());
        }
        return refeids;
    }


}
