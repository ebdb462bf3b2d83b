/*
 * A physical table is a node in a tree: each non-root table points to its parent and holds the
 * join that links it to that parent. Methods that build SQL walk up this parent chain to the root,
 * then replay it root-first, so the FROM clause comes before the joins in parent-to-child order.
 * The chain must end at a table with no parent, or these walks never return. Measures are read out
 * of the column list once and cached. accept walks children, then columns, then the table itself,
 * and returns the first non-null result.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

public class PhyTable implements Serializable{
	String name;
	String alias;
	String logicName;

	List<PhyColumn> columns = new ArrayList<PhyColumn>();
	/**
	 * A null parent marks the root; isRootTable, getDepth, getRootTable and the SQL builders all
	 * depend on this.
	 */
	private PhyTable parent;//父
	protected List<PhyTable> children = new ArrayList<PhyTable>();//子
	/**
	 * In this class the join is read only for non-root tables, through getJoinSql.
	 */
	protected PhyJoin join;

	/**
	 * Filled on the first call to getAllMeasures; columns added after that call are not picked up.
	 */
	private List<PhyMeasure> measures;


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public List<PhyColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<PhyColumn> columns) {
		this.columns = columns;
	}

	/**
	 * Counts the parent hops to the root: the root gives 0, its child 1 and a grandchild 2.
	 */
	public int getDepth() {

		int depth = 0;
		PhyTable searchTable = this;
		while (true) {
			if (isRootTable(searchTable)) {
				return depth;
			}
			depth++;
			searchTable = searchTable.getParent();
		}
	}

	public boolean isRootTable() {
		if (parent == null) {
			return true;
		}
		return false;

	}

	/**
	 * Tests the table passed in rather than this one, so the upward walks can check each table
	 * they step through.
	 */
	public boolean isRootTable(PhyTable phyTable) {
		if (phyTable.parent == null) {
			return true;
		}
		return false;

	}

	public void findParent(PhyTable table, List<String> fromTable){

		String parentName = getParent().getName();
		if (parentName == null) {
			return;
		}
		for(String tableName : fromTable){
			if (tableName.equals(parentName)) {
				return;
			}
		}
	}

	/** @name - 获取当前表之前的表，包括本身; */
	public void addCurrentTable(SqlQuery sqlQuery, boolean needJoin){

		// The ancestors are collected without this table, nearest first: for C→B→A(root) the list
		// is [B, A]. Reading it backwards puts A in FROM, joins B if needJoin, and then joins C.
		List<PhyTable> allParentTables = new ArrayList<PhyTable>();
		PhyTable searchTable = this;
		while (true) {
			if (isRootTable(searchTable)) {
				break;
			}
			searchTable = searchTable.getParent();
			allParentTables.add(searchTable);
		}
		//只有一张表
		if (allParentTables.size() == 0) {
			sqlQuery.addFrom(this.getName(), this.getAlias());
			return;
		}
		// With one ancestor, that ancestor is the root, so it only goes into FROM; this table is
		// joined below.
		if (allParentTables.size() == 1) {
			PhyTable table= allParentTables.get(0);
			String leftAlias = table.getAlias();
			sqlQuery.addFrom(table.getName(), leftAlias);
		}else {
			//超过一张表
			for(int i = allParentTables.size() - 1; i > -1; i--){
				PhyTable table = allParentTables.get(i);
				if (table.isRootTable()) {
					sqlQuery.addFrom(table.getName(), table.getAlias());
				} else if (needJoin) {
					String joinSql = table.getJoinSql();
					sqlQuery.addJoin(joinSql, table);
				}
			}
		}
		//最后join表
		if (needJoin) {
			String joinSql = this.getJoinSql();
			sqlQuery.addJoin(joinSql, this);
		}
	}

	/** @name - 获取当前表之前的表，包括本身; */
	public void addTable(SqlQuery sqlQuery){
		// The list holds this table first and the root last, so the reversed loop starts from the
		// root.
		List<PhyTable> allParentTables = this.getAllParentTables();
		for(int i = allParentTables.size() - 1; i > -1; i--){
			PhyTable table= allParentTables.get(i);
			if (table.addCurrentSql(sqlQuery)) {

			}
		}
	}

	/**
	 * For the root, only the first call on a query sets the query's root table and FROM; later
	 * calls change nothing. For any other table, a join is added unless an equal table is already
	 * joined, so ancestors shared by several columns are joined only once. Returns true only when
	 * a join was added.
	 */
	private boolean addCurrentSql(SqlQuery sqlQuery){
		if (isRootTable()) {
			if (sqlQuery.getRootTable() == null) {
				RootPhyTable rootTable = getRootTable();
				sqlQuery.setRootTable(rootTable);
				sqlQuery.addFrom(rootTable.getName(), rootTable.getAlias());
			}
			return false;
		}
		//join表，即关联方式， 查询是否在已有的表之中
		List<PhyTable> joinPhyTables = sqlQuery.getJoinPhyTables();
		for(PhyTable table : joinPhyTables){
			if (table.equals(this)) {
				return false;
			}
		}
		String joinSql = this.getJoinSql();
		sqlQuery.addJoin(joinSql, this);
		return true;
	}

	/**
	 * With an alias, the join is rendered with the parent's name and alias and this table's name
	 * and alias; without one, only this table's name is passed. Needs join to be set, and a parent
	 * when there is an alias.
	 */
	protected String getJoinSql(){
		String joinSql = null;
		if (StringUtils.isNotEmpty(getAlias())) {
			//this -> join
			joinSql = join.toSqlString(getParent().getName(), getParent().getAlias(), this.getName(), this.getAlias());
		}else {
			joinSql =join.toSqlString(this.getName());
		}
		return joinSql;
	}

	/**
	 * For C→B→A(root) this gives [C, B, A].
	 */
	private List<PhyTable> getAllParentTables(){
		List<PhyTable> phyTables = new ArrayList<PhyTable>();
		PhyTable searchTable = this;
		while (true) {
			if (isRootTable(searchTable)) {
				break;
			}
			phyTables.add(searchTable);
			searchTable = searchTable.getParent();
		}
		phyTables.add(searchTable);
		return phyTables;
	}
	/**
	 * The cast needs the top of the chain to be a RootPhyTable; any other PhyTable there throws
	 * ClassCastException.
	 */
	public RootPhyTable getRootTable(){
		PhyTable rootTable = this;
		while (true) {
			if (isRootTable(rootTable)) {
				break;
			}
			rootTable = rootTable.getParent();
		}
		return (RootPhyTable)rootTable;
	}

	/**
	 * Removes every space, so "t 1" becomes "t1"; a null alias stays null.
	 */
	public String getAlias() {
		return StringUtils.replace(alias, " ", "");
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public PhyTable getParent() {
		return parent;
	}
	public void setParent(PhyTable parent) {
		this.parent = parent;
	}
	public List<PhyTable> getChildren() {
		return children;
	}
	public void setChildren(List<PhyTable> children) {
		this.children = children;
	}
	public PhyJoin getJoin() {
		return join;
	}
	public void setJoin(PhyJoin join) {
		this.join = join;
	}

	public String getLogicName() {
		return logicName;
	}
	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}
	public void addChildren(PhyTable table) {
		children.add(table);
	}

	/**
	 * Sets only the upward link; the parent's children list changes only through addChildren.
	 */
	public PhyTable createRelation(PhyTable parent, PhyJoin phyJoin) {
		this.parent = parent;
		this.join = phyJoin;
		return this;
	}

	public List<PhyMeasure> getAllMeasures() {
		if (measures == null) {
			measures = new ArrayList<PhyMeasure>();
			for(PhyColumn column : columns){
				if (column instanceof PhyMeasure) {
					measures.add((PhyMeasure)column);
				}
			}
		}
		return measures;
	}

	/**
	 * The first non-null result from a child or a column stops the walk, so visit(this) runs only
	 * when nothing below returned a value.
	 */
	public Object accept(TableVisitor visitor){
		for (PhyTable table : children) {
			Object accept = table.accept(visitor);
			if (accept != null) {
				return accept;
			}
		}
		for (PhyColumn table : columns) {
			Object accept = table.accept(visitor);
			if (accept != null) {
				return accept;
			}
		}
		return visitor.visit(this);
	}

}
