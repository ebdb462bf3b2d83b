/*
 * Builds a SQL select statement piece by piece and keeps, beside the text, a map from each
 * requested column to its positions in the result row. Callers add select entries, a from table,
 * joins, where clauses with their bound values, having, group by, grouping sets and order by.
 * toSqlString then writes these in fixed SQL order into a buffer and caches the text until refresh
 * is called. A select entry may hold several comma-separated columns, so positions are counted per
 * top-level comma, and megerSameColumn later merges repeated columns and records a flat-to-merged
 * position map. When big tables are registered, preProcess rewrites the from and join parts first,
 * and wrapPageNumber nests the built text in rownum subqueries for paging.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.DataTypeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.aggr.sql.SqlType;
import visu.platform.analyzer.engineer.rolap.table.BigTable;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyMeasure;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.rolap.table.TableHelper;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualMeasure;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.support.DataTypeConvertUtils;

/**
 * Serializable, but queryColumns is transient and the inner QueryColumn classes do not implement
 * Serializable.
 */
public class SqlQuery  implements Serializable {

	private String queryName;

	private static final String WHITE_STRING = " ";
	private static final String COMMA_STRING = ",";
	private static final String CONNECT_STRING = "and";
	/**
	 * Prefix of the aliases wrapPageNumber gives to select columns: c1, c2 and so on.
	 */
	private static final String alias = "c";

	/**
	 * Cached SQL text; null means toSqlString must rebuild it. wrapPageNumber also writes here, so
	 * after paging this holds the wrapped text.
	 */
	private String generateSql = null;
	// select
	StringBuffer sqlBuffer;
	/**
	 * Each entry is one addSelect argument and may hold several columns split by top-level commas,
	 * e.g. "a, count(*)"; column indexes count the split columns, not the entries.
	 */
	List<String> sqlColumn;
	/**
	 * Filled only by the addSelect overloads that take a type, so it lines up one to one with
	 * sqlColumn only if every entry came with a type; guessSqlType checks this.
	 */
	List<DataTypeEnum> selectType;

	transient List<QueryColumn> queryColumns;
	/**
	 * Filled by megerSameColumn while toSqlString runs: the key is the flat column index used in
	 * QueryColumn.queryIndexs, the value is the position in the merged select list.
	 */
	Map<Integer,Integer> columnPositionMap;
	// from
	String fromTable;
	// join
	List<String> joinTable ;
	// 物理表
	List<PhyTable> joinPhyTables;
	// where
	List<String> whereClauses;
	/**
	 * Bound values for the '?' placeholders, in the order their where clauses were added.
	 */
	List<QuestionEntity> questionEntities;
	// having
	List<String> having;
	// group
	Set<String> groupBy;
	// order
	Set<String> orderBy;
	// GROUPING SET
	List<List<String>> groupingSet;
	// 	grouping():函数
	List<String> groupingFunctions;


	/**
	 * Set directly or by preProcess; which preProcess branch runs depends on whether it is set.
	 */
	private RootPhyTable rootTable ;

	/**
	 * Keyed by the exact column text as split from a select entry, spaces included; toSelect
	 * appends the alias after a matching column.
	 */
	private final Map<String, String> columnAliases;
	{//初始化
		sqlBuffer = new StringBuffer();
		sqlColumn = new ArrayList<String>();
		selectType = new ArrayList<DataTypeEnum>();
		queryColumns = new ArrayList<QueryColumn>();
		columnPositionMap = new HashMap<>();
		joinTable = new ArrayList<String>();
		joinPhyTables = new ArrayList<PhyTable>();
		whereClauses = new ArrayList<String>();
		questionEntities = new ArrayList<QuestionEntity>();
		having = new ArrayList<String>() ;
		groupBy = new HashSet<>();
		orderBy = new LinkedHashSet<>();
		groupingSet = new ArrayList<List<String>>();
		groupingFunctions = new ArrayList<String>();
		columnAliases = new HashMap<>();
		filterVirtualColumns = new ArrayList<>();
		filterEntities = new ArrayList<>();
		this.bigTables = new ArrayList<>();
		this.measures = new ArrayList<>();
	}

	public List<ComputeColumn> filterVirtualColumns ;
	public List<QuestionEntity> filterEntities ;
	/**
	 * A non-empty list makes toSqlString run preProcess before writing the clauses.
	 */
	public List<BigTable> bigTables ;
	/**
	 * Passed to TableHelper and BigTable when preProcess builds the grouped root query and the
	 * join text.
	 */
	public List<PhyMeasure> measures ;

	public void setQueryColumns(List<QueryColumn> queryColumns) {
		this.queryColumns = queryColumns;
	}

	/**
	 * Before returning, widens each aggregate column that has a single index other than the last
	 * flat index so it also points to the last one. Example: an AggColumn at index 0 with 3 flat
	 * columns becomes [0, 2]. The stored columns are changed, and a widened column has two
	 * indexes, so later calls leave it alone.
	 */
	public List<QueryColumn> getQueryColumns() {
		for(QueryColumn queryColumn : queryColumns){
			if(queryColumn instanceof AggColumn){
				int [] queryIndexs = queryColumn.getQueryIndexs();
				if(queryIndexs.length == 1 && getCurrentQueryColumnSize()-1 != queryIndexs[0]){
					queryIndexs = new int[]{queryIndexs[0], getCurrentQueryColumnSize()-1};
					queryColumn.setQueryIndexs(queryIndexs);
				}

			}
		}

		return queryColumns;
	}

	public Map<Integer, Integer> getColumnPositionMap() {
		return columnPositionMap;
	}

	/**
	 * True as soon as one compute or virtual aggregate column is found, the two kinds added from
	 * virtual columns.
	 */
	public boolean hasVirtualColumn(){
		for(QueryColumn queryColumn :queryColumns){
			if(queryColumn instanceof ComputeColumn){
				return true;
			}else if (queryColumn instanceof VirAggColumn){
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the built query in rownum subqueries so only rows start+1 to end are kept. Every
	 * select column gets an alias c1, c2 and so on, in order, unless it already has one. The outer
	 * query selects by these aliases. The result is stored in generateSql, so this object now
	 * returns the paged text.
	 */
	public SqlQuery wrapPageNumber(int start, int end){

		// i counts split columns over all entries, so the nth flat column gets cn; a column that
		// already has an alias keeps it, and a repeated column puts its alias into values only
		// once, matching the merge toSelect does.
		int i=0;
		Collection<String> values = new ArrayList<String>();
		for(String select : sqlColumn){
			for(String column : getSelectLists(select)){
				i++;
				if(! columnAliases.containsKey(column)){
					columnAliases.put(column, alias+i);
				}
				String columnAlias = columnAliases.get(column);
				if(! values.contains(columnAlias)){
					values.add(columnAlias);
				}
			}
		}

		// The inner text is built only now, after the aliases are set, so its select list carries
		// them and the outer queries can select by them. Example: start 10, end 20 gives select
		// c1.. from (select c1.., rownum rn from (inner) where rownum<=20) where rn>10.
		SqlQuery sqlQueryMax = SqlQuery.newQuery("page<");

		String table = " ( " + toSqlString() + " ) ";
		sqlQueryMax.addFrom(table, null);
		for(String select : values){
			sqlQueryMax.addSelect(select);
		}

		sqlQueryMax.addWhere("rownum<=" + end );

		// With no lower bound the single rownum filter is enough and no rn column is selected.
		if(start <=0 ){
			generateSql = sqlQueryMax.toSqlString();
			return this;
		}

		// rownum is kept as rn so the outermost query filters on the numbers already assigned at
		// this level.
		sqlQueryMax.addSelect("rownum", "rn");
		String maxTable = " ( "+ sqlQueryMax.toSqlString() + " ) ";


		SqlQuery sqlQueryMin = SqlQuery.newQuery("page>");
		for(String column:values){
			sqlQueryMin.addSelect(column);
		}


		sqlQueryMin.addFrom(maxTable,null);
		sqlQueryMin.addWhere(" rn>" + start );

		generateSql = sqlQueryMin.toSqlString();
		return this;

	}

	public List<QuestionEntity> getQuestionEntities(){
		return questionEntities;
	}


	public RootPhyTable getRootTable() {
		return rootTable;
	}

	public void setRootTable(RootPhyTable rootTable) {
		this.rootTable = rootTable;
	}

	/**
	 * Keeps the join text and its table in two parallel lists.
	 */
	public SqlQuery addJoin(String join, PhyTable table){
		joinPhyTables.add(table);
		joinTable.add(join);
		return this;
	}

	public List<PhyTable> getJoinPhyTables(){
		return joinPhyTables;
	}

	/**
	 * Virtual columns are expanded into their physical parts unless the SQL translator setting is
	 * on; then their expression is selected like a plain column.
	 */
	public SqlQuery addSelect( Column column){
		if(column instanceof VirtualColumn && ! AnaylzerConfig.isSqlTranslator()){
			addSelectVColumn( (VirtualColumn)column );
		}else{
			addSelect(column.getExpression(),column.getDataType());
		}
		return this;
	}

	/**
	 * Reserves one flat index per physical column from the current column count; e.g. 2 physical
	 * columns with 3 columns already selected give indexes 3 and 4. No type is added to selectType
	 * here.
	 */
	private void addSelectVColumn(VirtualColumn column){
		if(column instanceof VirtualMeasure){
			addSelectVMeasure((VirtualMeasure)column);
		}else{
			Calc calc = column.getCalc();
			int size = column.getPhyColumns().size();
			String expression =  column.getExpression();
			int start = getCurrentQueryColumnSize();
			int[] mappingIndexs = new int[size];

			List<PhyColumn> phyColumns = column.getPhyColumns();
			for (int i=0;i<size ;i++){
				mappingIndexs[i] = start+i;
			}
			ComputeColumn computeColumn = new ComputeColumn(column.getName(),mappingIndexs,phyColumns);
			computeColumn.setCalc(calc);
			// An empty expression adds no select entry, yet the compute column still holds its
			// reserved indexes.
			if(StringUtils.isNotEmpty(expression)) {
				sqlColumn.add(expression);
			}
			queryColumns.add(computeColumn);

			List<PhyColumn> phyColumnList = column.getPhyColumns();
			// Each physical column's table is handed this query through addTable.
			for(PhyColumn phyColumn : phyColumnList){
				phyColumn.getTable().addTable(this);
			}
		}

	}

	/**
	 * The index is taken before the entry is added, so it is the entry's first flat position; a
	 * multi-column entry still gets only that one index.
	 */
	public SqlQuery addSelect(String select){
		QueryColumn column = new QueryColumn(select, new int[]{getCurrentQueryColumnSize()});
		queryColumns.add(column);
		sqlColumn.add(select);
		return this;
	}


	public SqlQuery addSelect(String select, DataTypeEnum typeEnum){
		addSelect(select);
		selectType.add(typeEnum);
		return this;
	}


	/**
	 * Registers an aggregate column at the next flat index; name labels it while select is the SQL
	 * text written.
	 */
	public SqlQuery addSelect(String name,String select,DataTypeEnum typeEnum,AggreationEnum aggreationEnum) {
		AggColumn column= new AggColumn(name,new int[]{getCurrentQueryColumnSize()},aggreationEnum);
		queryColumns.add(column);
		sqlColumn.add(select);
		selectType.add(typeEnum);
		return this;
	}

	/**
	 * Selects the measure's expression plus a trailing count(*) and groups by the expression, so
	 * each row is one distinct combination with its row count. Indexes run from the current size
	 * over the physical columns plus one; e.g. 2 columns at start 3 give [3,4,5], with 5 the
	 * count. With an empty expression only count(*) is selected, yet the index array still spans
	 * columns plus one.
	 */
	private SqlQuery addSelectVMeasure(VirtualMeasure measure){
		List<PhyColumn> columns = measure.getPhyColumns();
		AggreationEnum aggreationEnum = measure.getAggreationEnum();
		Calc calc = measure.getCalc();
		String expression =  measure.getExpression();
		int start = getCurrentQueryColumnSize();
		int total = columns.size() + 1;
		int[] mappingIndexs = new int[total];
		for (int i=0;i<total ;i++){
			mappingIndexs[i] = start+i;
		}
			VirAggColumn column = new VirAggColumn(measure.getName(),mappingIndexs,aggreationEnum,calc,columns,measure.getDataType());
			queryColumns.add(column);

		String select = null;
		if(StringUtils.isNotEmpty(expression)) {
			select = expression + ", count(*)";
		}else{
			select = "count(*)";
		}
		sqlColumn.add(select);
		if(StringUtils.isNotEmpty(expression)){
			addGroupBy(expression);
		}
		selectType.add(measure.getDataType());

		return this;
	}

	/**
	 * Returns the last flat index when any compute or virtual aggregate column is present, else
	 * -1.
	 */
	public int getCountIndex(){
		for(QueryColumn queryColumn :queryColumns){
			if(queryColumn instanceof VirAggColumn || queryColumn instanceof ComputeColumn){
				return getCurrentQueryColumnSize()-1;
			}
		}
		return -1;
	}

	/**
	 * Counts flat columns over all entries; called before an entry is appended, so it gives that
	 * entry's first index.
	 */
	private int getCurrentQueryColumnSize(){
		int size=0;

		for( String select : sqlColumn){
			int length = analyerSelect(select);
			size+= length;
		}

		return size;
	}

	/**
	 * Drops text inside parentheses, then splits the rest on commas. Example: "sum(a,b), c" leaves
	 * "sum, c", so 2. Parentheses must be balanced, since a stray ')' pops an empty Stack and
	 * throws EmptyStackException; String.split drops trailing empty parts, so a trailing comma
	 * adds nothing.
	 */
	private int analyerSelect(String select){
		StringBuffer sb = new StringBuffer();

		if(select.indexOf("(") != -1){
			Stack stack = new Stack();
			int length = select.length();
			for( int i=0 ; i<length ;i++){
				char c = select.charAt(i);
				if(c=='('){
					stack.push(c);
				}else if (c==')'){
					stack.pop();
				}else if(stack.empty()){
					sb.append(c);
				}
			}
			return sb.toString().split(",").length;
		}
		return select.toString().split(",").length;
	}


	/**
	 * The alias is keyed on the whole select text while toSelect looks it up per split column, so
	 * it only appears when the entry is a single column.
	 */
	public SqlQuery addSelect(String select,String alias){
		addSelect(select);
		columnAliases.put(select,alias);
		return this;
	}

	/**
	 * Replaces any earlier from table rather than adding one.
	 */
	public SqlQuery addFrom(String table,String alias){

		if(StringUtils.isNotEmpty(alias)){
			fromTable = table+" "+alias;
		}else{
			fromTable = table ;
		}
		return this;
	}

	public String getFromTable(){
		return fromTable;
	}

	public SqlQuery addBigTable(BigTable bigTable){
		this.bigTables.add(bigTable);
		return this;
	}

	/**
	 * Null or empty clauses are skipped; the rest are joined with and.
	 */
	public SqlQuery addWhere(String whereClause){
		if(StringUtils.isNotEmpty(whereClause)) {
			whereClauses.add(whereClause);
		}
		return this;
	}

	/**
	 * Unlike addWhere, no empty check is made.
	 */
	public SqlQuery addHaving(String havingClause){
		having.add(havingClause);
		return this;
	}

	/**
	 * The clause and its single bound value go in together so placeholders and values stay in
	 * step; an empty clause drops the value too.
	 */
	public SqlQuery addWhere(String questionMake,DataTypeEnum dataTypeEnum,Object value){

		if(StringUtils.isNotEmpty(questionMake)) {
			whereClauses.add(questionMake);
			questionEntities.add(new QuestionEntity(dataTypeEnum, value));
		}
		return this;
	}

	/**
	 * Adds one bound value per list item, in list order, so the clause needs one placeholder per
	 * value.
	 */
	public SqlQuery addWhereIn(String questionMake,DataTypeEnum dataTypeEnum,List<Object> value){
		if(StringUtils.isNotEmpty(questionMake)) {
			whereClauses.add(questionMake);
			for(Object v : value){
				questionEntities.add(new QuestionEntity(dataTypeEnum, v));
			}
		}
		return this;
	}


	/**
	 * Types are paired with values by position, so dataTypeEnums needs at least as many items as
	 * values or get throws IndexOutOfBoundsException; the clause is added without an empty check.
	 */
	public SqlQuery addWhereIn(String questionMake,List<DataTypeEnum> dataTypeEnums,List<Object> values){
		whereClauses.add(questionMake);

		int i=0;
		for( Object v: values){
			questionEntities.add(new QuestionEntity(dataTypeEnums.get(i), v));
			i++;
		}
		return this;
	}

	/**
	 * Group keys sit in a HashSet, so duplicates collapse and their output order is not fixed.
	 */
	public SqlQuery addGroupBy(String group){
		if(StringUtils.isNotEmpty(group)) {
			groupBy.add(group);
		}
		return this;
	}

	/**
	 * The order column is grouped as well as ordered; a null order is skipped by both calls.
	 */
	public SqlQuery addOrderAndGroup(String group,String order,boolean asc){
		 addOrderBy(order,asc);
		addGroupBy(group);
		addGroupBy(order);
		return this;
	}

	/**
	 * Each entry becomes a grouping(x) as gN column in toGrouping, numbered from g0 in insertion
	 * order.
	 */
	public SqlQuery addGroupingFunction(String grouping){
		groupingFunctions.add(grouping);
		return this;
	}

	public SqlQuery addGroupingSet(List<String> groupSet){
		groupingSet.add(groupSet);
		return this;
	}

	/**
	 * The LinkedHashSet keeps keys in call order and drops an exact repeat of column and
	 * direction; one column with both directions yields two keys.
	 */
	public SqlQuery addOrderBy(String order,boolean ascending){
		if(order==null){
			return this;
		}
		orderBy.add(order+(ascending?" asc":" desc"));
		return this;
	}


	/**
	 * The calls below write the clauses in SQL order; toGrouping must follow toSelect because it
	 * extends the select list. The text is cached, so later add calls show only after refresh.
	 */
	public String toSqlString(){
		if(generateSql == null) {
			if(!bigTables.isEmpty()){
				preProcess();
			}

			toSelect();
			toGrouping();
			toFrom();
			toJoin();
			toWhere();
			toHaving();
			toGroupBy();
			toGroupSet();
			toOrderBy();
			generateSql =  sqlBuffer.toString();
		}
		return generateSql;
	}

	/**
	 * With no root table, one big table becomes the from table by name and alias, while several
	 * make the root of the first table's first master group column the from table and join every
	 * big table to it. With a root table set, every big table is joined and the from part becomes
	 * a grouped subquery over the root, built from the last big table's master group columns.
	 */
	private void preProcess(){
		if(this.rootTable == null){
			if(bigTables.size() == 1){
				BigTable bigTable = bigTables.get(0);
				fromTable = bigTable.getName() + " "+ bigTable.getAlias();
			}else{
				BigTable bigTable = bigTables.get(0);
				List<PhyColumn> masterGroupColumns = bigTable.getMasterGroupColumns();
				PhyColumn phyColumn = masterGroupColumns.get(0);
				RootPhyTable rootTable = phyColumn.getTable().getRootTable();
				setRootTable(rootTable);
				TableHelper.toGroupSql(rootTable,masterGroupColumns,measures);
				addFrom(rootTable.getName() , rootTable.getAlias());
				// Clears earlier join text before the joins are added again.
				joinTable.clear();
				for(BigTable table : bigTables){
					String joinSql = table.getJoinSql(rootTable,measures);
					addJoin(joinSql,table);
				}
			}
		}else{
			List<PhyColumn> masterColumns = null;
			joinTable.clear();
			for(BigTable bigTable :bigTables){
				masterColumns = bigTable.getMasterGroupColumns();
				String joinSql = bigTable.getJoinSql(rootTable, measures);
				addJoin(joinSql,bigTable);
			}
			String groupSql = TableHelper.toGroupSql(rootTable,masterColumns,measures);
			addFrom("("+groupSql+") ",rootTable.getAlias());
		}


	};

	/**
	 * Only the cache and buffer are reset; all added parts stay, so the next toSqlString rebuilds
	 * from them and runs preProcess again. columnPositionMap entries are overwritten by flat
	 * index.
	 */
	public void refresh(){
		generateSql = null;
		sqlBuffer = new StringBuffer();

	}

	/**
	 * Each clause is followed by " and"; removeLastCONNECT then cuts the last four characters, the
	 * final " and".
	 */
	private void toHaving(){
		if(having.size()>0){
			sqlBuffer.append(" having  ");
			for(String have:having){
				addPropertyConnect(have);
			}
			removeLastCONNECT();
		}
	}

	/**
	 * One SqlType per select entry, or null when the entry and type counts differ.
	 */
	public List<SqlType> guessSqlType(){
		if(sqlColumn.size() == selectType.size()){
			List<SqlType> sqlTypes = new ArrayList<SqlType>();
			for(DataTypeEnum typeEnum : selectType){
				SqlType sqlType = SqlType.getSqlType(typeEnum);
				sqlTypes.add(sqlType);
			}
			return sqlTypes;
		}
		return null;
	}

	/**
	 * Fills the first remaining '?' with the next bound value's text, left to right, for display;
	 * the cached text is left as it was. A '?' inside a literal is filled too.
	 */
	public String printString(){
		if(generateSql == null ){
			toSqlString();
		}
		String temp = generateSql;
		for(QuestionEntity entity : questionEntities){
			temp = StringUtils.replace(temp,"?", entity.toString(),1);
		}
		return temp;
	}

	// join
	private void toJoin(){



		for(String join : joinTable){
			sqlBuffer.append(" "+join+" ");
		}
	}

	/**
	 * Writes group by grouping sets( (a , b ) , ( ) ); the comma after the last set is cut before
	 * the closing parenthesis.
	 */
	private void toGroupSet(){
		if(groupingSet.size()>0){
			sqlBuffer.append(" group by ");
			sqlBuffer.append(" grouping sets( ");
			for(List<String> grouping:groupingSet){
				toSubGroupSet(grouping);
				sqlBuffer.append(COMMA_STRING);
			}
			removeLastCOMMA();
			sqlBuffer.append(" ) ");

		}
	}

	/**
	 * Example: functions x and y add , grouping(x) as g0 , grouping(y) as g1 to the end of the
	 * select list.
	 */
	private void toGrouping(){
		if(groupingFunctions.size()>0){
			int n=0;
			sqlBuffer.append(" , ");
			for( String groupFunction:groupingFunctions){
				sqlBuffer.append(" grouping("+groupFunction+") as "+ "g" + (n++) +" " + COMMA_STRING);
			}
			removeLastCOMMA();

		}
	}

	/**
	 * NULLS LAST is written once after the final key, so it applies to that key only.
	 */
	private void toOrderBy(){
		if(orderBy.size()>0){
			sqlBuffer.append(" order by ");
			for(String order : orderBy){
				addProperty(order);
			}
			removeLastCOMMA();
			sqlBuffer.append(" NULLS LAST ");
		}
	}

	/**
	 * Skipped when grouping sets exist, because toGroupSet writes its own group by.
	 */
	private void toGroupBy(){

		if(groupingSet.size()>0){
			return;
		}

		if(groupBy.size()>0){
			sqlBuffer.append(" group by ");
			for(String group:groupBy){
				addProperty(group);
			}
			removeLastCOMMA();
		}

	}

	private void toWhere(){
		if(whereClauses.size()>0){
			sqlBuffer.append(" where ");
			for(String where:whereClauses){
				addPropertyConnect(where);
			}
			removeLastCONNECT();
		}
	}

	/**
	 * fromTable comes from addFrom or preProcess; string concatenation would write a null one as
	 * the text null.
	 */
	private void toFrom(){
		sqlBuffer.append(" from ");
		addProperty(fromTable);
		removeLastCOMMA();
	}

	private void toBigFrom(){
		sqlBuffer.append(" from ");
		if(fromTable.isEmpty()){
			BigTable bigTable = bigTables.get(0);
			fromTable = bigTable.getName() + " " + bigTable.getAlias();
		}
		addProperty(fromTable);
		removeLastCOMMA();
	}

	private void toSelect(){
		List<String> columns = megerSameColumn();
		sqlBuffer.append("select ");
		for(String column : columns){
			String alias = columnAliases.get(column);
			if(alias!=null){
				column = column+" "+alias;
			}
			addProperty(column);
		}
		removeLastCOMMA();
	}

	/**
	 * Splits every entry into columns, keeps each distinct text once and records for each flat
	 * index its merged position. Example: entries "a, b" and " b" give ["a", " b"] and the map
	 * {0:0, 1:1, 2:1}; "b" without the space would count as a new column.
	 */
	private List<String> megerSameColumn(){
		List<String> queryColumn = new ArrayList<>();
		Map<String,Integer> columnMap = new HashMap<>();

		int index=0;
		for(String select:sqlColumn){
			List<String> selectLists = getSelectLists(select);
			for(String column:selectLists){
				Integer position = columnMap.get(column);
				if(position == null){
					position = queryColumn.size();
					queryColumn.add(column);
					columnMap.put(column,position);
				}
				columnPositionMap.put(index++,position);
			}
		}
		return queryColumn;
	}


	/**
	 * Splits on commas outside parentheses, keeping parenthesised text and surrounding spaces.
	 * Example: "nvl(a,0), b" gives ["nvl(a,0)", " b"].
	 */
	private List<String> getSelectLists(String select){
		List<String> selectes = new ArrayList<>();
		if(select.indexOf("(") != -1){
			Stack stack = new Stack();
			int length = select.length();
			StringBuffer sb = new StringBuffer();
			for( int i=0 ; i<length ;i++){
				char c = select.charAt(i);
				if(c=='('){
					stack.push(c);
					sb.append(c);
				}else if (c==')'){
					stack.pop();
					sb.append(c);
				}else if (c==','&& stack.empty()){
					selectes.add(sb.toString());
					sb.delete(0,sb.length());
				}else{
					sb.append(c);
				}
			}
			if (sb.length()!=0){
				selectes.add(sb.toString());
			}
			return selectes;
		}

		String[] split = select.split(",");
		for(String column:split){
			selectes.add(column);
		}

		return selectes;
	}

	/**
	 * Cuts the last two characters, the " ," that addProperty and the grouping writers leave.
	 */
	private void removeLastCOMMA(){
		sqlBuffer.delete(sqlBuffer.length()-COMMA_STRING.length()-1, sqlBuffer.length());
	}

	private void removeLastCONNECT(){
		sqlBuffer.delete(sqlBuffer.length()-CONNECT_STRING.length()-1, sqlBuffer.length());
	}

	private void toSubGroupSet(List<String> subGroupSet){
		sqlBuffer.append( " ( ");
		if(subGroupSet.size()>0){

			for(String set : subGroupSet){
				addProperty(set);
			}
			removeLastCOMMA();
		}
		sqlBuffer.append( " ) ");

	}

	/**
	 * Writes each item as " x ,", the form removeLastCOMMA expects.
	 */
	private void addProperty(String column){
		sqlBuffer.append(WHITE_STRING+column+WHITE_STRING+COMMA_STRING);
	}

	private void addPropertyConnect(String column){
		sqlBuffer.append(WHITE_STRING+column+WHITE_STRING+CONNECT_STRING);
	}

	/**
	 * Joins the three parts as given, with no quoting or parentheses added.
	 */
	public String caseWhenElse( String cond, String val1, String val2 ) {
		return " CASE WHEN " + cond + " THEN " + val1 + " ELSE " + val2 + " END";
	}



	public static SqlQuery newQuery(String queryName){
		SqlQuery query = new SqlQuery();
		query.queryName = queryName;
		return query;
	}

	public  void addMeasure(PhyMeasure phyMeasure) {
		measures.add(phyMeasure);
	}


	/**
	 * An inner non-static class, so each entity refers to its SqlQuery; when no type is given, the
	 * type is derived from the value.
	 */
	public class QuestionEntity implements Serializable{
		DataTypeEnum dataType;
		Object value;

		public QuestionEntity(DataTypeEnum dataType, Object value) {
			if(dataType == null){
				int dataType1 = DataTypeUtil.getDataType(value);
				this.dataType = DataTypeEnum.fromValueMeta(new ValueMeta("", dataType1));
			}else {
				this.dataType = dataType;
			}
			this.value = value;
		}

		/**
		 * Formats by the value's own runtime type, not by dataType.
		 */
		public String toString(){
			return DataTypeConvertUtils.getString(value, DataTypeUtil.getDataType(value));
		}

		public DataTypeEnum getDataType() {
			return dataType;
		}

		public void setDataType(DataTypeEnum dataType) {
			this.dataType = dataType;
		}

		/**
		 * Date and DateTime values are converted with objectToDate, and the converted value
		 * replaces the stored one.
		 */
		public Object getValue() {
			if(dataType==DataTypeEnum.Date||dataType == DataTypeEnum.DateTime){
				value = DataTypeConvertUtils.objectToDate(value);
			}
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * Holds the flat select indexes for one requested column; columnPositionMap turns them into
	 * positions in the merged select list.
	 */
	public class QueryColumn{
		private String queryName;
		private int[] queryIndexs;

		public QueryColumn(String queryName,int[] queryIndexs){
			this.queryName = queryName;
			this.queryIndexs = queryIndexs;
		}

		public String getQueryName() {
			return queryName;
		}

		public void setQueryName(String queryName) {
			this.queryName = queryName;
		}

		public int[] getQueryIndexs() {
			return queryIndexs;
		}

		public void setQueryIndexs(int[] queryIndexs) {
			this.queryIndexs = queryIndexs;
		}
	}
	/**
	 * Carries the calc and the physical columns, with one index per physical column in order.
	 */
	public class ComputeColumn extends QueryColumn{

		private Calc calc;
		private List<PhyColumn> phyColumns;

		public ComputeColumn(String queryName, int[] queryIndexs,List<PhyColumn> phyColumns) {
			super(queryName, queryIndexs);
			this.phyColumns = phyColumns;
		}

		public Calc getCalc() {
			return calc;
		}

		public void setCalc(Calc calc) {
			this.calc = calc;
		}

		public List<PhyColumn> getPhyColumns() {
			return phyColumns;
		}
	}

	/**
	 * getQueryColumns may widen a single index to include the last flat index.
	 */
	public class AggColumn extends QueryColumn{


		private AggreationEnum aggreationEnum;

		public AggColumn(String queryName, int[] queryIndexs,AggreationEnum aggreationEnum) {
			super(queryName, queryIndexs);
			this.aggreationEnum = aggreationEnum;

		}

		public AggreationEnum getAggreationEnum() {
			return aggreationEnum;
		}


	}
	/**
	 * Indexes list the measure's physical columns followed by the count(*) index.
	 */
	public class VirAggColumn extends  AggColumn{
		Calc calc;
		List<PhyColumn> columns;
		DataTypeEnum dataType;

		public VirAggColumn(String queryName, int[] queryIndexs, AggreationEnum aggreationEnum,Calc calc,
				List<PhyColumn> columns, DataTypeEnum dataType) {
			super(queryName, queryIndexs, aggreationEnum);
			this.calc = calc;
			this.columns = columns;
			this.dataType = dataType;
		}

		public Calc getCalc() {
			return calc;
		}

		public List<PhyColumn> getColumns() {
			return columns;
		}

		public DataTypeEnum getDataType() {
			return dataType;
		}


	}


}
