/*
 * Builds, for each data source, a tree of physical tables and caches it; the tree is rooted at a
 * main table and derived from the data source's query relation and logical columns. build makes
 * the first entity the root. It then attaches each remaining entity, in repeated passes, under a
 * tree table that its clauses join to, and numbers every column with a running bit position. The
 * root gathers all columns, and its column count holds the next free position.
 * addDateTableRelation, addCommonDimension and addCustomeDimension extend an existing tree: they
 * continue that numbering from the root's column count and hang new tables under a column's table
 * with left joins.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyJoin;
import visu.platform.analyzer.engineer.rolap.table.PhyMeasure;
import visu.platform.analyzer.engineer.rolap.table.PhyRelation;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.Clause;
import visu.platform.analyzer.model.ClauseExpression;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.JoinTypeEnum;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.support.CommonDimensionHelper;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.DataModelUtil;
import visu.platform.analyzer.model.support.ModelCacheManager;

class RelationTableBuilder {
	/**
	 * Cache of built trees, keyed by ROOT_TABLE_CACHE_SUFFIX_ID followed by the data source id.
	 */
	protected static Map<String, RootPhyTable> map = new ConcurrentHashMap<String, RootPhyTable>();
	/**
	 * Upper bound on placement passes in build; checkMaxIterateCount throws once the pass count
	 * exceeds it.
	 */
	protected static int MAX_WHILE_COUNT = 100;
	protected static String ROOT_TABLE_CACHE_SUFFIX_ID = "ROOT_TABLE_CACHE_ID_";


	ReentrantLock lock = new ReentrantLock();

	/**
	 * Returns the cached tree for the data source, or builds one, stores it under the prefixed key
	 * and returns it.
	 */
	public static RootPhyTable get(String dataSourceId) {

		RootPhyTable root = map.get(ROOT_TABLE_CACHE_SUFFIX_ID + dataSourceId);
		if (null != root) {
			return root;
		}

		RootPhyTable build = build(dataSourceId);
		map.put(ROOT_TABLE_CACHE_SUFFIX_ID + dataSourceId, build);
		return build;

	}

	/**
	 * Evicts the cached tree, so the next get rebuilds it from the current model.
	 */
	public static void remove(String datasourceId) {
		map.remove(ROOT_TABLE_CACHE_SUFFIX_ID + datasourceId);

	}

	/**
	 * Reads the data source from ModelCacheManager and turns its entities and join clauses into a
	 * RootPhyTable whose columns are numbered from 0 in placement order.
	 */
	private static RootPhyTable build(String datasourceId) {
		DataSource dataSource = ModelCacheManager.getInstance()
				.getDataSource(datasourceId);
		DataQueryRelation relation = dataSource.getConnection().getRelation();

		// A copy: the loop below removes the entities it places, and the model must keep its own.
		List<DataQueryEntity> entities = new ArrayList<DataQueryEntity>(relation.getEntities());

		List<Clause> clauses = relation.getClauses();

		List<LogicColumn> logicColumns = dataSource.getModel().getLogicColumns();

		// <logicTable,tableColumn>
		Map<String, Map<String, LogicColumn>> measureTableMap = formatAllTableMeasure(logicColumns);
		// measureTableMap holds only Measure-role columns, while this map holds every logic
		// column; both are keyed by the column's parent name and then by column name.
		Map<String, Map<String, LogicColumn>> dimensionTableMap = formatAllTableDimension(logicColumns);

		Map<String, HashMap<String, String>> memberMap = dataSource.getModel()
				.getMemberMap();

		// Dimension columns by unique name, and their unique names grouped by the resolved
		// database table name; assignDimensionMemberAlias uses both.
		Map<String, LogicColumn> dimensionMap = transferDimensionLogicColumn(logicColumns);
		Map<String, ArrayList<String>> tableContainsLogicMap = getTableContainsLogicMap(
				datasourceId, dimensionMap.values());

		List<PhyTable> findTables = new ArrayList<PhyTable>();
		// Next free bit position; each placed table's columns take consecutive numbers from here,
		// so at the end it equals the total column count.
		int relationBitPosition = 0;

		DataModelUtil.formatMetaColumnMap(entities);

		// 是否是第一张表(根节点默认是主表)
		boolean isFirstTable = true;
		RootPhyTable rootTable = null;

		
		// 循环次数
		int whileCount = 0;
		// Each pass attaches every remaining entity that joins a table already in the tree and
		// removes only the entities it places, so later passes retry the rest; the count check
		// guards against an endless loop.
		while (entities.size() > 0) {

			Iterator<DataQueryEntity> itera = entities.iterator();

			while (itera.hasNext()) {
				DataQueryEntity dataQueryEntity = itera.next();
				String tableName = dataQueryEntity.getTableName();
				PhyTable phyTable = PhyTableBuilder
						.obtainPhyTableByLoicName(datasourceId, tableName);
				Map<String, LogicColumn> measureMap = measureTableMap
						.get(tableName);
				Map<String, LogicColumn> dimensionLogicMap = dimensionTableMap
						.get(tableName);

				// The root is always placed; any other entity is placed only when a join to a tree
				// table is found below.
				boolean placed = isFirstTable;
				if (!isFirstTable) {
					// Tree tables are tried in the order they were added, and the first one that
					// yields a non-empty join becomes the parent. Example: with entities A, C, B,
					// where C joins only B and B joins A, pass 1 makes A the root, skips C and
					// attaches B under A; pass 2 attaches C under B.
					Iterator<PhyTable> treeTable = findTables.iterator();
					while (treeTable.hasNext()) {
						PhyTable parentTable = treeTable.next();
						String parentAlias = parentTable.getLogicName();
						// 是否是子节点
						PhyJoin join = findRelation(tableName, parentAlias,
								clauses, datasourceId);
						// findRelation always returns a join, so an empty relation list is what
						// signals that no clause links the two tables.
						if (null != join && join.getRelations().size() != 0) {
							PhyTable table = phyTable.createRelation(
									parentTable, join);

							// 分配列的位位置
							relationBitPosition = setRelationBitPosition(table,
									relationBitPosition);

							// 计算度量
							assembleMeasure(phyTable, measureMap);
							assembleLogicDataType(table.getColumns(),
									dimensionLogicMap);

							// The root collects the columns of every attached table as well as its
							// own.
							rootTable.addPhyColumns(table.getColumns());
							findTables.add(table);
							parentTable.getChildren().add(table);

							// 分配通用维度的集合值
							assignDimensionMemberAlias(table, memberMap,
									dimensionMap, tableContainsLogicMap);
							placed = true;
							// Stops at the first matching parent, so an entity joined to several
							// tree tables is attached only once.
							break;
						}
					}
				} else {
					// The first entity in list order becomes the root; any entity visited before
					// its parent is attached is retried on a later pass.
					rootTable = RootPhyTable.createRoot(phyTable);
					// 重置列位置
					relationBitPosition = setRelationBitPosition(rootTable,
							relationBitPosition);
					// 计算度量
					assembleMeasure(phyTable, measureMap);
					assembleLogicDataType(rootTable.getColumns(),
							dimensionLogicMap);

					rootTable.addPhyColumns(rootTable.getColumns());
					findTables.add(rootTable);

					// 分配通用维度的集合值
					assignDimensionMemberAlias(rootTable, memberMap,
							dimensionMap, tableContainsLogicMap);

					isFirstTable = false;
				}
				// The entity is kept for a later pass when no parent join was found yet.
				if (placed) {
					itera.remove();
				}

			}

			whileCount++;

			// The check runs after every pass, including one that empties the list, so the
			// exception is thrown at the end of pass 101 in any case.
			checkMaxIterateCount(whileCount);
		}

		// The final running position becomes the column count, which later additions continue
		// from.
		rootTable.setColumnCount(relationBitPosition);
		rootTable.setDataSourceId(datasourceId);

		return rootTable;
	}

	/**
	 * 传递所有逻辑列，有可能有其它表的列
	 */
	private static Map<String, Map<String, LogicColumn>> formatAllTableDimension(
			List<LogicColumn> logicColumns) {
		// Keyed by parent name and then column name; a second column with the same name under the
		// same parent replaces the first.
		Map<String, Map<String, LogicColumn>> allTables = new HashMap<String, Map<String, LogicColumn>>();
		for (LogicColumn logicColumn : logicColumns) {
				Map<String, LogicColumn> tableColumns = allTables.get(logicColumn.getParentName());
				if (tableColumns == null) {
					Map<String, LogicColumn> subLogicColumns = new HashMap<String, LogicColumn>();
					subLogicColumns.put(logicColumn.getName(), logicColumn);
					allTables.put(logicColumn.getParentName(), subLogicColumns);
				} else {
					tableColumns.put(logicColumn.getName(), logicColumn);
				}
		}
		return allTables;
	}
	
	/**
	 * Copies each logic column's data type onto the physical column with the same name; a null map
	 * means the table has no logic columns, so nothing changes.
	 */
	private static void assembleLogicDataType(List<PhyColumn> columns,
			Map<String, LogicColumn> dimensionMap) {
		if (dimensionMap == null) {
			return;
		}

		for (PhyColumn phyColumn : columns) {
			// 传递逻辑维度列的信息
			LogicColumn logicColumn = dimensionMap.get(phyColumn.getName());

			if (logicColumn != null) {
				phyColumn.setDataType(logicColumn.getDataType());
			}
		}
	}

	/**
	 * Gives every column whose name matches a dimension logic column of this table the member
	 * alias map stored under that column's unique name; nothing happens when the model has no
	 * member map.
	 */
	private static void assignDimensionMemberAlias(PhyTable phyTable,
			Map<String, HashMap<String, String>> memberMap,
			Map<String, LogicColumn> dimensionMap,
			Map<String, ArrayList<String>> tableContainsLogicMap) {
		if (memberMap == null || memberMap.size() == 0) {
			return;
		}

		// The lookup key is the physical table name, which matches the resolved names used as keys
		// in getTableContainsLogicMap.
		if (tableContainsLogicMap.containsKey(phyTable.getName())) {
			List<String> logicList = tableContainsLogicMap.get(phyTable
					.getName());
			List<PhyColumn> columns = phyTable.getColumns();

			for (String uniqueName : logicList) {
				LogicColumn logicColumn = dimensionMap.get(uniqueName);

				for (PhyColumn phyColumn : columns) {
					if (phyColumn.getName() != null
							&& phyColumn.getName().equals(logicColumn.getName())) {

						phyColumn
								.setMembersAlias(memberMap
										.get(logicColumn.getUniqueName()));
					}
				}
			}
		}
	}

	/**
	 * Groups unique names by the database table name that DSTableNameSupport resolves from each
	 * column's parent name, so the keys compare with PhyTable names rather than logical names.
	 */
	private static Map<String, ArrayList<String>> getTableContainsLogicMap(
			String dataSourceId, Collection<LogicColumn> logicColumns) {
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

		for (LogicColumn logicColumn : logicColumns) {
			// <databaseTableName,<logicName>>
			String tableName = DSTableNameSupport.getTableName(dataSourceId,
					logicColumn.getParentName());

			if (map.containsKey(tableName)) {
				map.get(tableName).add(logicColumn.getUniqueName());
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(logicColumn.getUniqueName());
				map.put(tableName, list);
			}
		}

		return map;
	}

	/**
	 * Keeps only Dimension-role columns, keyed by unique name; a later duplicate unique name
	 * overwrites an earlier one.
	 */
	private static Map<String, LogicColumn> transferDimensionLogicColumn(
			List<LogicColumn> logicColumns) {
		Map<String, LogicColumn> map = new HashMap<String, LogicColumn>();

		for (LogicColumn logicColumn : logicColumns) {
			if (logicColumn.getRole() == RoleEnum.Dimension) {
				map.put(logicColumn.getUniqueName(), logicColumn);
			}
		}

		return map;
	}

	/**
	 * 计算度量的聚合方式
	 */
	private static void assembleMeasure(PhyTable phyTable,
			Map<String, LogicColumn> measureMap) {
		List<PhyColumn> columns = phyTable.getColumns();
		if (measureMap == null) {
			return;
		}
		// A manual index is kept because the enhanced for loop gives no position; set does not
		// change the list size, so the iteration stays valid.
		int index = 0;
		for (PhyColumn phyColumn : columns) {
			LogicColumn logicColumn = measureMap.get(phyColumn.getName());
			if (null != logicColumn) {
				if (logicColumn.getDefaultPropertiesConfig() == null) {
					PhyMeasure measure = new PhyMeasure(phyColumn,
							AggreationEnum.Count);
					measure.setDataType(logicColumn.getDataType());
					columns.set(index,measure);
				} else {
					PhyMeasure measure = new PhyMeasure(phyColumn,
							logicColumn.getDefaultPropertiesConfig()
									.getAggreation());
					measure.setDataType(logicColumn.getDataType());
					columns.set(index,measure);
				}

			}
			index++;
		}

	}

	/**
	 * 检查最大允许迭代次数
	 */
	private static void checkMaxIterateCount(int i) {
		if (i > MAX_WHILE_COUNT) {
			throw new RuntimeException(
					"found no dependence relation....");
		}
	}

	/**
	 * Collects join conditions between a child table and a parent, both given by logical name,
	 * from every clause whose two sides are these tables. The conditions are oriented with the
	 * child on the left, and the join type comes from the last matching clause.
	 */
	public static PhyJoin findRelation(String tableName, String parentName,
			List<Clause> clauses, String datasourceId) {
		PhyJoin phyJoin = new PhyJoin();

		List<PhyRelation> relations = new ArrayList<PhyRelation>();
		phyJoin.setRelations(relations);

		// A clause qualifies only when both its left and right table names are in this two-name
		// set.
		Set<String> tables = new HashSet<String>();
		tables.add(tableName);
		tables.add(parentName);

		// The join type is taken from the clauses that link the two tables.
		for (Clause clause : clauses) {
			if (!tables.contains(clause.getLeftTableName())
					|| !tables.contains(clause.getRightTableName()))
				continue;
			JoinTypeEnum joinType = clause.getJoinType();
			phyJoin.setJoinType(joinType);

			String sourceLeftTableName = DSTableNameSupport.getTableName(
					datasourceId, clause.getLeftTableName());
			String sourceRightTableName = DSTableNameSupport.getTableName(
					datasourceId, clause.getRightTableName());

			// 查找2表间的关系
			if (tableName.equals(clause.getLeftTableName()))
				assembleCondition(relations, clause, 0, 1,
						sourceLeftTableName, sourceRightTableName);
			else
				assembleCondition(relations, clause, 1, 0,
						sourceRightTableName, sourceLeftTableName);
		}
		return phyJoin;
	}

	/**
	 * Each inner expression of the clause is one comparison: its operator is the relation
	 * operator, and its own inner list holds the two operands in clause order at indexes 0 and 1.
	 * One PhyRelation is added per comparison.
	 */
	private static void assembleCondition(List<PhyRelation> conditions,
			Clause clause, int leftIndex, int rightIndex, String left,
			String right) {
		ClauseExpression clauseExpression =clause.getClauseExpression();
		clauseExpression.getOper();
		List<ClauseExpression> inner = clauseExpression.getInner();

		for (ClauseExpression c : inner) {
			List<ClauseExpression> inner2 = c.getInner();

			PhyRelation relation = new PhyRelation(left, inner2.get(leftIndex)
					.getOper(), c.getOper(), right, inner2.get(rightIndex)
					.getOper());
			conditions.add(relation);
		}
	}

	/**
	 * 传递度量逻辑列，只传递当前表的逻辑列
	 */
	private static Map<String, Map<String, LogicColumn>> formatAllTableMeasure(
			List<LogicColumn> logicColumns) {
		Map<String, Map<String, LogicColumn>> allTables = new HashMap<String, Map<String, LogicColumn>>();
		for (LogicColumn logicColumn : logicColumns) {
			if (logicColumn.getRole().equals(RoleEnum.Measure)) {
				Map<String, LogicColumn> tableColumns = allTables.get(logicColumn.getParentName());
						if (tableColumns == null) {
							Map<String, LogicColumn> subLogicColumns = new HashMap<String, LogicColumn>();
							subLogicColumns.put(logicColumn.getName(),
									logicColumn);
							allTables.put(logicColumn.getParentName(), subLogicColumns);
						} else {
							tableColumns.put(logicColumn.getName(), logicColumn);
						}
			}
		}
		return allTables;
	}

	/**
	 * Numbers the table's columns consecutively from the given position and returns the next free
	 * one; example: a start of 5 with three columns gives 5, 6, 7 and returns 8.
	 */
	public static int setRelationBitPosition(PhyTable table,
			int currentBitPosition) {
		List<PhyColumn> columns = table.getColumns();
		for (PhyColumn phyColumn : columns) {
			phyColumn.setBitPosition(currentBitPosition++);
		}
		return currentBitPosition;
	}

	/**
	 * Creates a date table and appends its columns to the root's numbering and column list. It
	 * joins the table with a left join on the given column's expression equal to the date table's
	 * first column, and adds it as a child of that column's table.
	 */
	public static PhyTable addDateTableRelation(PhyColumn phyColumn,
			boolean isTime) {
		RootPhyTable rootTable = phyColumn.getTable().getRootTable();
		PhyTable table = PhyTableBuilder.createDateTable(
				isTime);
		String leftExpress = phyColumn.getExpression();

		int i = setRelationBitPosition(table, rootTable.getColumnCount());
		rootTable.setColumnCount(i);
		rootTable.addPhyColumns(table.getColumns());

		// 设置关联条件
		PhyJoin phyJoin = new PhyJoin(JoinTypeEnum.LeftJoin);
		PhyRelation phyRelation = new PhyRelation(leftExpress, "=",
				table.getColumns().get(0).getExpression());
		phyJoin.addRelation(phyRelation);
		table.setJoin(phyJoin);
		table.setParent(phyColumn.getTable());

		phyColumn.getTable().addChildren(table);

		return table;
	}

	/**
	 * Adds two tables under the join column's table. The dimension table left-joins on the
	 * column's text form equal to its DATA_VALUE column. The group view table left-joins the
	 * dimension table on DIMENSION_ID and restricts META_ID to the column group's default meta id.
	 * The group view table is returned.
	 */
	public static PhyTable addCommonDimension(LogicColumn logicColumn,
			PhyColumn joinColumn, String dataSoruceId) {
		String metaId = logicColumn.getColumnGroup().getDefaultGroupMetaId();
		RootPhyTable rootTable = joinColumn.getTable().getRootTable();
		PhyTable dimensionTable = PhyTableBuilder.getDimensionTable();
		PhyTable groupTable = PhyTableBuilder.getGroupViewTable(null);

		// Both tables get bit positions after all existing columns before any join is set.
		addToRoot(rootTable, dimensionTable);
		addToRoot(rootTable, groupTable);

		// 设置dimension表关联条件
		PhyJoin dimJoin = new PhyJoin(JoinTypeEnum.LeftJoin);
		dimensionTable.setJoin(dimJoin);
		dimensionTable.setParent(joinColumn.getTable());

		String leftExpress = getJoinExpress(joinColumn);
		String rightExpress = dimensionTable.getColumns()
				.get(CommonDimensionHelper.DimensionColumn.DATA_VALUE.ordinal()).getExpression();
		rightExpress = getDimensionExpress(logicColumn, rightExpress);

		PhyRelation dimRelation = new PhyRelation(leftExpress, "=",
				rightExpress);
		dimJoin.addRelation(dimRelation);
		// This puts the dimension table first in the join column table's child list, keeping the
		// children already there; RolapDataCubeLoader.addJoinLevel reads it as child 0.
		joinColumn.getTable().getChildren().add(0, dimensionTable);

		// 设置bizGroup表关联条件
		PhyJoin dimGroupJoin = new PhyJoin(JoinTypeEnum.LeftJoin);
		PhyRelation dimGroupRelation = new PhyRelation(dimensionTable
				.getColumns().get(CommonDimensionHelper.DimensionColumn.DIMENSION_ID.ordinal())
				.getExpression(), "=", groupTable.getColumns()
				.get(CommonDimensionHelper.GroupViewColumn.DIMENSION_ID.ordinal()).getExpression());
		dimGroupJoin.addRelation(dimGroupRelation);
		PhyRelation groupMetaRelation = new PhyRelation(groupTable.getColumns()
				.get(CommonDimensionHelper.GroupViewColumn.META_ID.ordinal()).getExpression(), "=",
				"'" + metaId + "'");
		dimGroupJoin.addRelation(groupMetaRelation);

		groupTable.setJoin(dimGroupJoin);
		groupTable.setParent(dimensionTable);
		return groupTable;
	}

	// 维度端表达式保持原样
	private static String getDimensionExpress(LogicColumn joinLogicColumn,
			String rightExpress) {
		return rightExpress;
	}

	/**
	 * Numbers the table's columns from the root's current count, stores the new count and
	 * registers the columns on the root.
	 */
	private static void addToRoot(RootPhyTable rootTable, PhyTable table) {
		int i = setRelationBitPosition(table, rootTable.getColumnCount());
		rootTable.setColumnCount(i);
		rootTable.addPhyColumns(table.getColumns());
	}

	/**
	 * Builds a single group view table on the data source's custom table name. It is left-joined
	 * directly to the join column's table, with both the DIMENSION_ID match and the META_ID
	 * literal condition in the same join.
	 */
	public static PhyTable addCustomeDimension(LogicColumn logicColumn,
			PhyColumn joinColumn, String dataSoruceId) {
		String metaId = logicColumn.getColumnGroup().getDefaultGroupMetaId();
		RootPhyTable rootTable = joinColumn.getTable().getRootTable();
		String customeTableName = DSTableNameSupport
				.getCustomeTable(dataSoruceId);
		PhyTable groupView = PhyTableBuilder.getGroupViewTable(customeTableName);
		addToRoot(rootTable, groupView);

		// 设置bizGroup表关联条件
		PhyJoin dimJoin = new PhyJoin(JoinTypeEnum.LeftJoin);

		String leftExpress = getJoinExpress(joinColumn);
		String rightExpress = groupView.getColumns()
				.get(CommonDimensionHelper.GroupViewColumn.DIMENSION_ID.ordinal()).getExpression();
		rightExpress = getDimensionExpress(logicColumn, rightExpress);

		PhyRelation dimRelation = new PhyRelation(leftExpress, "=",
				rightExpress);
		dimJoin.addRelation(dimRelation);
		PhyRelation groupMetaRelation = new PhyRelation(groupView.getColumns()
				.get(CommonDimensionHelper.GroupViewColumn.META_ID.ordinal()).getExpression(), "=",
				"'" + metaId + "'");
		dimJoin.addRelation(groupMetaRelation);

		groupView.setJoin(dimJoin);
		groupView.setParent(joinColumn.getTable());
		return groupView;
	}


	/**
	 * Renders the column as SQL text in which null becomes the string 'NULL', so that null values
	 * can also satisfy the equality join. Dates use a day format, date-times add the time, and
	 * numeric types use a fixed decimal mask; other data types keep the raw expression. Example:
	 * Number column T.AMT becomes decode(T.AMT,NULL,'NULL',to_char(T.AMT,mask)).
	 */
	private static String getJoinExpress(PhyColumn phyColumn) {
		String leftExpress = phyColumn.getExpression();
		switch (phyColumn.getDataType()) {
		case Date:
			leftExpress = "decode(" + leftExpress + ", NULL,'NULL',to_char("
					+ leftExpress + ",'yyyy-MM-dd'))";
			break;
		case DateTime:
			leftExpress = "decode(" + leftExpress + ", NULL,'NULL',to_char("
					+ leftExpress + ",'yyyy-MM-dd HH24:mi:ss'))";
			break;
		case String:
			leftExpress = "nvl(" + leftExpress + ",'NULL')";
			break;
		case Boolean:
			leftExpress = "nvl(" + leftExpress + ",'NULL')";
			break;
		case Double:
		case Number:
		case Integer:
			leftExpress = "decode(" + leftExpress + ",NULL,'NULL',to_char("
					+ leftExpress + ",'99999999999999999999.999999999999999999'))";
			break;
		}
		return leftExpress;
	}


}
