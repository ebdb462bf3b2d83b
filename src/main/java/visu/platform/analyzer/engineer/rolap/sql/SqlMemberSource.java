/*
 * Loads dimension members and member counts for a ROLAP cube through SQL and stores built members
 * in the model's member cache, with one shared instance serving every caller. Counts come from the
 * cache when it has entries, and otherwise from count-distinct queries. Loading a level walks up
 * from the level to the nearest all level or cached ancestor, runs one query that selects every
 * ancestor column from the top down, and rebuilds each row as a chain of members, each linked to
 * its parent. Virtual-column levels read several physical columns and compute their value with the
 * column's Calc. Child lookups query child names and match them against the child level's loaded
 * members.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.ValueMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.Pair;
import visu.platform.analyzer.engineer.rolap.MemberSource;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapDimension;
import visu.platform.analyzer.engineer.rolap.RolapHierarchy;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.RolapUtil;
import visu.platform.analyzer.engineer.rolap.constraint.SqlConstraintFactory;
import visu.platform.analyzer.engineer.rolap.constraint.SqlConstraintUtils;
import visu.platform.analyzer.engineer.rolap.constraint.TupleConstraint;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterEvaluator;
import visu.platform.analyzer.engineer.rolap.table.PhyAttribute;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RolapModel;
import visu.platform.analyzer.engineer.rolap.table.TableHelper;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.util.ColumnMapping;
import visu.platform.analyzer.engineer.rolap.util.MemberCache;
import visu.platform.analyzer.engineer.rolap.util.VirtualColumnCache;
import visu.platform.analyzer.engineer.util.Util;

public class SqlMemberSource implements MemberSource {
	/**
	 * Created eagerly, and the private constructor leaves getInstance as the only way to obtain
	 * it.
	 */
	private static SqlMemberSource memberSource = new SqlMemberSource();

	private SqlMemberSource() {
	}

	public static MemberSource getInstance() {
		return memberSource;
	}

	/**
	 * Sums the count of every level, with an all level adding 1; a hierarchy of an all level, 3
	 * regions and 12 cities gives 16.
	 */
	@Override
	public int getHierarchyMemberCount(RolapHierarchy hierarchy) {
		List<RolapLevel> levels = hierarchy.getLevelList();
		int count = 0;
		for (RolapLevel level : levels) {
			count += getMemberCount(level);
		}

		return count;
	}

	/**
	 * Uses the context-free level constraint, so it only sees members cached without a context; -1
	 * means nothing is cached.
	 */
	private int getCountFromCache(RolapLevel level) {
		TupleConstraint constraint = SqlConstraintFactory.instance()
				.getLevelMembersConstraint(null);
		RolapModel model = level.getCube().getModel();
		List<Member> membersFromCache = model
				.getMembersFromCache(level, constraint);
		if (membersFromCache != null) {
			return membersFromCache.size();
		}

		return -1;
	}

	/**
	 * A physical column is counted with count(DISTINCT) on its table, and a virtual column with no
	 * physical columns counts as 1. With force, the first non-measure level bound to this column
	 * has its members loaded and counted. In every other case the result is Integer.MIN_VALUE.
	 */
	@Override
	public int getColumnCount(Column column, boolean force) {
		if (column instanceof PhyColumn) {
			SqlQuery sqlQuery = makeCountSqlQuery((PhyColumn) column);
			return getCount(sqlQuery);
		} else if (column instanceof VirtualColumn) {
			List<PhyColumn> phyColumns = ((VirtualColumn) column).getPhyColumns();
			if (phyColumns.isEmpty()) {
				return 1;
			}
			if (force) {
				RolapDataCube cube = column.getTable().getRootTable().getCube();
				List<RolapDimension> dimensionList = cube.getDimensionList();
				for (RolapDimension dimension : dimensionList) {
					if (dimension.isMeasures()) {
						continue;
					}
					List<Hierarchy> hierarchyList = dimension.getHierarchyList();
					for (Hierarchy hierarchy : hierarchyList) {
						List<? extends Level> levelList = hierarchy.getLevelList();
						for (Level level : levelList) {
							RolapLevel rolapLevel = (RolapLevel) level;
							if (column.equals(rolapLevel.getColumn())) {
								List<Member> members = getMembersInLevel(rolapLevel);
								// Distinct by name, so two members with the same name under
								// different parents count once.
								Set<String> set = new HashSet<String>();
								for (Member member : members) {
									String name = member.getName();
									set.add(name);
								}
								return set.size();
							}
						}
					}
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	private SqlQuery makeCountSqlQuery(PhyColumn column) {
		// An attribute is counted through its dimension column's expression and table.
		if (column instanceof PhyAttribute) {
			column = ((PhyAttribute) column).getDimension();
		}
		PhyTable table = column.getTable();
		String tableName = table.getName();
		SqlQuery sqlQuery = new SqlQuery();
		sqlQuery.addSelect("count( DISTINCT " + column.getExpression() + ")");
		sqlQuery.addFrom(tableName, table.getAlias());
		return sqlQuery;
	}

	/**
	 * Cache first, then SQL; the all level always has just its default member.
	 */
	@Override
	public int getMemberCount(RolapLevel level) {
		if (level.isAll()) {
			return 1;
		}

		int count = getCountFromCache(level);
		// A cached empty list gives 0 here and still falls through to a SQL count.
		if (count > 0) {
			return count;
		}

		// The builder sets the flag to false, and this method does not read it afterwards.
		boolean[] mustCount = new boolean[1];
		SqlQuery sql = makeLevelMemberCountSql(level, mustCount);

		count = getCount(sql);
		return count;
	}

	/**
	 * Expects one row with one column; reads column 0 of the first row as an integer, and an empty
	 * result makes get(0) throw IndexOutOfBoundsException.
	 */
	private int getCount(SqlQuery sql) {
		List<RowMetaAndData> list = DataBaseOperation.loadRowMetaAndDatas(sql);
		RowMetaAndData rowMetaAndData = list.get(0);
		Object actualValueObject = rowMetaAndData.getRowData()
				.getActualValueObject(0);
		ValueMeta valueMeta = rowMetaAndData.getRowMeta().getValueMeta(0);
		try {
			Long count = valueMeta.getInteger(actualValueObject);
			// Narrowed to int; a conversion failure prints the trace and returns 0.
			return (int) (long) count;
		} catch (CDMPException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private SqlQuery makeLevelMemberCountSql(RolapLevel level,
			boolean[] mustCount) {
		int depth;
		mustCount[0] = false;
		SqlQuery sqlQuery = new SqlQuery();
		depth = level.getDepth();
		// A depth-1 level counts distinct values of its own column alone.
		if (depth == 1) {
			Column column = level.getColumn();
			PhyTable table = column.getTable();
			sqlQuery.addSelect("count( DISTINCT " + column + ")");
			table.addTable(sqlQuery);
			return sqlQuery;
		}

		// Count the distinct combinations of this level and all its non-all ancestors
		StringBuffer sb = new StringBuffer();
		sb.append(" DISTINCT ");
		RolapLevel temp = level;
		// Walks upward until an all level, appending each column followed by " , " and joining
		// that column's table.
		while (temp != null && !temp.isAll()) {
			Column column = temp.getColumn();
			PhyTable table = column.getTable();
			sb.append(column.getExpression());
			sb.append(" , ");
			table.addTable(sqlQuery);
			temp = (RolapLevel) temp.getParentLevel();
		}
		// Deletes the trailing ", ", so " DISTINCT city , region , " becomes " DISTINCT city ,
		// region ".
		sb.delete(sb.length() - 2, sb.length());
		sqlQuery.addSelect(sb.toString());

		// The DISTINCT select becomes a derived table aliased t, so count(*) counts its distinct
		// combinations.
		String inner = "(" + sqlQuery.toSqlString() + ")";

		SqlQuery outer = new SqlQuery();
		outer.addSelect("count(*)");
		outer.addFrom(inner, "t");

		return outer;
	}

	@Override
	public List<Member> getHierarchyMembers(RolapHierarchy hierarchy) {
		makeKeysSql(hierarchy);
		
		return null;
	}

	private SqlQuery makeKeysSql(RolapHierarchy hierarchy) {
		SqlQuery sqlQuery = new SqlQuery();
		List<RolapLevel> levels = hierarchy.getLevelList();
		for (RolapLevel level : levels) {
			if(level.isAll()) {
				
			}
		}
		return sqlQuery;
	}

	/**
	 * True as soon as a level has a physical column or a virtual column with physical columns;
	 * false only when every level is virtual with none, or the list is empty.
	 */
	private boolean needSql(List<RolapLevel> sqlLevels) {
		for (RolapLevel sqlLevel : sqlLevels) {
			Column column = sqlLevel.getColumn();
			if (column instanceof VirtualColumn) {
				if (!((VirtualColumn) column).getPhyColumns().isEmpty()) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * The cache is keyed by level and by the constraint built from the context, so the same level
	 * under different contexts is loaded and cached separately.
	 */
	@Override
	public List<Member> getMembersInLevel(RolapLevel level, Evaluator context) {
		if (level.isAll()) {
			return Collections.singletonList(level.getHierarchy()
					.getDefaultMember());
		}
		TupleConstraint constraint = SqlConstraintFactory.instance()
				.getLevelMembersConstraint(context);
		RolapModel model = level.getCube().getModel();
		List<Member> membersFromCache = model
				.getMembersFromCache(level, constraint);
		if (membersFromCache != null) {
			return membersFromCache;
		}
		RolapLevel temp;
		List<RolapLevel> queryLevels = new ArrayList<RolapLevel>();
		temp = level;
		// Stops at an all level or at an ancestor whose members are cached, and then adds that
		// anchor too. For city, region and a cached country this gives [city, region, country].
		while (temp != null && !temp.isAll()
				&& model.getMembersFromCache(temp, constraint) == null) {
			queryLevels.add(temp);
			temp = (RolapLevel) temp.getParentLevel();
		}
		boolean hasAllLevel = false;
		if (temp.isAll()) {
			hasAllLevel = true;
		}
		queryLevels.add(temp);
		// Cached members of the anchor, used below to find each row's parent when the anchor is
		// not the all level.
		List<Member> existsMembers = model.getMembersFromCache(temp, constraint);
		
		MemberCache memberCache = model.getMemberCache();
		List<RolapLevel> sqlLevels = new ArrayList<RolapLevel>();
		temp = level;

		// Holds every non-all level from the requested one to the top, bottom-up, whatever the
		// cache holds, so the query always selects the full ancestor path.
		while (!temp.isAll()) {
			addLevel(sqlLevels, temp);
			temp = (RolapLevel) temp.getParentLevel();
		}

		PararmterEvaluator evaluator = new PararmterEvaluator();
		
		long l = System.currentTimeMillis();
		System.out.println("<<<<<<lg:获取成员从数据库加载开始");
		// getSqlQuery reads sqlLevels backwards, so the selected columns run from the top level
		// down.
		SqlQuery sqlQuery = getSqlQuery(context, sqlLevels);
		List<RowMetaAndData> list = DataBaseOperation
				.loadRowMetaAndDatas(sqlQuery);
		System.out.println("<<<<<<lg:获取成员从数据库加载结束，共计耗时："
				+ (System.currentTimeMillis() - l) + "ms");
		// Maps the logical column index counted here to the position in the result row.
		Map<Integer, Integer> columnPositionMap = sqlQuery
				.getColumnPositionMap();
		l = System.currentTimeMillis();

		Object actual = null;
		RolapMember rolapMember = null;

		RolapMember parentMember = null;

		int querySize = -1;
		List<Member> members = null;
		// With no rows querySize stays -1, nothing is built, and the answer is whatever the cache
		// already holds for the level.
		if (list.size() > 0) {
			querySize = list.get(0).getRowData().size();
		}
		// A row with no columns records the level as empty in the cache and returns that.
		if (querySize == 0) {
			return memberCache.putNullLevel(level, constraint);
		}

		// After reversing, the anchor is first and the requested level is last.
		Collections.reverse(queryLevels);

		VirtualColumnCache columnCache = model.getVirtualColumnCache();
		// With the all level as anchor, each row builds one member per level from the top down,
		// starting under the hierarchy's default member.
		if (hasAllLevel) {

			for (RowMetaAndData data : list) {
				parentMember = (RolapMember) level.getHierarchy()
						.getDefaultMember();

				Row rowData = data.getRowData();
				int levelIndex = 0;
				for (int index = 0; index < querySize; index++) {
					// The list was reversed to run from the top down. Entry 0 is the all level,
					// which is not in the result set, so level entries start at 1 and advance once
					// per level, however many columns that level takes.
					RolapLevel level1 = queryLevels.get(++levelIndex);
					Pair<Object, Integer> pair = getMemberValue(evaluator,
							columnCache, index, level1, rowData,
							columnPositionMap);
					// The returned index is the last column consumed, so the loop increment lands
					// on the next level's first column: a virtual level of two columns at 0
					// returns 1 and the next level starts at 2.
					index = pair.getValue();
					actual = pair.getKey();

					rolapMember = new RolapMember(parentMember, level1, actual,
							Member.MemberType.REGULAR);

					// The member returned by putMember becomes the parent for the next level in
					// this row.
					parentMember = (RolapMember) memberCache.putMember(
							rolapMember, constraint);
				}
			}
		} else {
			// The anchor is a cached level; startColumns is the number of columns above it. For
			// continent, country (cached), region and city there are 4 columns, queryLevels covers
			// 3, so startColumns is 1.
			for (RowMetaAndData data : list) {
				parentMember = null;
				int startColumns = querySize - getQueryColumn(queryLevels);
				Row rowData = data.getRowData();
				Pair<Object, Integer> pair;
				for (int i = startColumns; i < querySize; i++) {
					RolapLevel level1 = queryLevels.get(i - startColumns);
					// At the anchor's column the row's leading columns are read as its key path
					// and used to look it up among the cached anchor members, without creating a
					// new member.
					if (i == startColumns) {
						Object[] objects = new Object[startColumns + 1];
						int index = 0;
						for (int j = 0; j < startColumns + 1; j++) {
							RolapLevel rolapLevel = sqlLevels.get(sqlLevels
									.size() - index - 1);
							pair = getMemberValue(evaluator, columnCache, j,
									rolapLevel, rowData, columnPositionMap);
							j = pair.getValue();
							actual = pair.getKey();
							// Filled from the end, so objects[0] holds the anchor's own value and
							// later slots hold its ancestors; in the example above it is [country,
							// continent].
							objects[startColumns - index] = actual;
							index++;
						}

						parentMember = (RolapMember) memberCache.getMemberByValue(
								existsMembers, objects);
						continue;
					}
					// Below the anchor each level's value becomes a new member under the previous
					// one from the same row.
					pair = getMemberValue(evaluator, columnCache, i, level1,
							rowData, columnPositionMap);
					i = pair.getValue();
					actual = pair.getKey();

					rolapMember = new RolapMember(parentMember,
							queryLevels.get(i - startColumns), actual,
							Member.MemberType.REGULAR);

					parentMember = (RolapMember) memberCache.putMember(rolapMember,
							constraint);
				}
			}

		}

		// Read back from the cache for this level and constraint; a null result becomes a new
		// empty list.
		members = memberCache.getMembers(level, constraint);
		return members == null ? new ArrayList<Member>() : members;
	}

	/**
	 * A virtual column adds one column per physical column unless SQL translation is on, when it
	 * adds one. Country plus a two-column virtual region gives 3, or 2 with translation.
	 */
	private int getQueryColumn(List<RolapLevel> levels) {
		int size = 0;
		for (RolapLevel level : levels) {
			Column column = level.getColumn();
			if (column instanceof VirtualColumn && !AnaylzerConfig.isSqlTranslator()) {
				size += ((VirtualColumn) column).getPhyColumns().size();
			} else {
				size++;
			}
		}
		return size;
	}

	/**
	 * Returns the level's value with the index of the last column read. A virtual level, when
	 * translation is off, reads one consecutive column per physical column, evaluates its Calc
	 * over them, and caches the value against its column mapping.
	 */
	private Pair<Object, Integer> getMemberValue(Evaluator context,
			VirtualColumnCache columnCache, int index, RolapLevel level,
			Row rowData, Map<Integer, Integer> columnPositionMap) {
		Object actual;
		if (level.isVirtualLevel() && !AnaylzerConfig.sqlTranslator) {
			VirtualColumn column = (VirtualColumn) level.getColumn();
			List<PhyColumn> phyColumnList = column.getPhyColumns();
			ColumnMapping columnMapping = new ColumnMapping();
			Object actualValueObject;
			Map<Integer,Object> params = new HashMap<>();
			for (int j = 0; j < phyColumnList.size(); j++) {
				actualValueObject = rowData.getActualValueObject(columnPositionMap.get(index));
				PhyColumn phyColumn = phyColumnList.get(j);
				// Parameters are keyed by each physical column's bit position, with a SQL null
				// passed as FunUtil.nullValue.
				params.put(phyColumn.getBitPosition(), actualValueObject == null ? FunUtil.nullValue:actualValueObject);
				columnMapping.addValue(phyColumn,  actualValueObject == null ? RolapUtil.sqlNullValue: actualValueObject);
				// The index advances only between columns, so three columns starting at 4 read 4,
				// 5 and 6 and return 6.
				if (j < phyColumnList.size() - 1) {
					index++;
				}
			}
			// The evaluator is shared for the whole load, and each call replaces its parameters.
			context.setParameters(params);
			Calc calc = column.getCalc();
			
			actual = calc.evaluate(context);
			// A null Calc result is stored as the SQL null marker, so cached values use one null
			// form.
			actual = actual == FunUtil.nullValue ? RolapUtil.sqlNullValue : actual;
			columnCache.putVirColumn(column, actual, columnMapping);
		} else {
			actual = rowData.getActualValueObject(columnPositionMap.get(index));
		}
		Pair<Object, Integer> pair = new Pair<Object, Integer>(actual, index);

		return pair;
	}

	private void addLevel(List<RolapLevel> sqlLevels, RolapLevel level) {
		sqlLevels.add(level);
	}

	/**
	 * Adds each level's column from the top down and applies the context constraint unless it is
	 * the default one.
	 */
	private SqlQuery getSqlQuery(Evaluator context, List<RolapLevel> sqlLevels) {
		int size = sqlLevels.size();
		SqlQuery sqlQuery = new SqlQuery();
		RolapLevel query;
		for (int i = size - 1; i > -1; i--) {
			query = sqlLevels.get(i);
			TableHelper.addQuery(sqlQuery, query.getColumn());
		}
		if (!SqlConstraintUtils.isDefaultConstraint(context)) {
			SqlConstraintUtils.addContextConstraint(sqlQuery, context);
		}
		return sqlQuery;
	}

	/**
	 * Same ordering and constraint handling as getSqlQuery, but columns are added through
	 * addVirtualQuery.
	 */
	private SqlQuery getSqlQueryAsVirtual(Evaluator context, List<RolapLevel> sqlLevels) {
		int size = sqlLevels.size();
		SqlQuery sqlQuery = new SqlQuery();
		RolapLevel query;
		for (int i = size - 1; i > -1; i--) {
			query = sqlLevels.get(i);
			TableHelper.addVirtualQuery(sqlQuery, query.getColumn());
		}
		if (!SqlConstraintUtils.isDefaultConstraint(context)) {
			SqlConstraintUtils.addContextConstraint(sqlQuery, context);
		}
		return sqlQuery;
	}

	/**
	 * Loads with a null context, which uses the context-free level constraint.
	 */
	public List<Member> getMembersInLevel(RolapLevel level) {
		return getMembersInLevel(level, null);
	}

	/**
	 * The SQL is restricted on the parent level's column to any of the given parents, and rows are
	 * then matched to loaded child members.
	 */
	@Override
	public List<Member> getMemberChildren(List<Member> parentMembers,
			Level childLevel, Evaluator context) {
		List<RolapMember> rolapMembers = Util.cast(parentMembers);
		SqlQuery sqlQuery = makeChildMemberSql(rolapMembers,
				(RolapLevel) childLevel.getParentLevel(), context);
		List<RowMetaAndData> list = DataBaseOperation
				.loadRowMetaAndDatas(sqlQuery);
		return getMemberChildren((RolapLevel) childLevel, parentMembers, list);
	}

	/**
	 * A leaf level has no children; an all member on the all level has the whole child level as
	 * children, so that level is loaded instead of queried.
	 */
	@Override
	public List<Member> getMemberChildren(Member parentMember, Evaluator context) {
		RolapLevel childLevel = (RolapLevel) parentMember.getLevel()
				.getChildLevel();
		if (childLevel == null) {
			return Collections.emptyList();
		}
		if (parentMember.isAll() && parentMember.getLevel().isAll()) {
			return getMembersInLevel(childLevel, context);
		}
		SqlQuery sqlQuery = makeChildMemberSql((RolapMember) parentMember,
				context);
		List<RowMetaAndData> list = DataBaseOperation
				.loadRowMetaAndDatas(sqlQuery);
		return getMemberChildren(childLevel, Collections.singletonList(parentMember), list);
	}

	@Override
	public Member getMemberParent(Member member) {
		RolapLevel rolapLevel = (RolapLevel) member.getLevel();
		RolapLevel parentLevel = (RolapLevel)rolapLevel.getParentLevel();
		if (rolapLevel == null) {
			return null;
		}

		// Loading the level members links each member to its parent
		getMembersInLevel(rolapLevel);
		return member.getParentMember();
	}

	/**
	 * With an evaluator the restriction goes through the context set to the parent; without one it
	 * is a direct member constraint on the cube.
	 */
	private SqlQuery makeChildMemberSql(RolapMember member, Evaluator evaluator) {
		SqlQuery sqlQuery = new SqlQuery();
		RolapLevel rolapLevel = (RolapLevel) member.getLevel();
		RolapDataCube cube = rolapLevel.getCube();

		if (evaluator != null) {
			addMemberConstraint(sqlQuery, member, evaluator);
		} else {
			SqlConstraintUtils.addMemberConstraint(sqlQuery, cube, member,
					false);
		}
		Column column = rolapLevel.getColumn();

		addSelectAndGroupBy(rolapLevel, sqlQuery, column);
		return sqlQuery;
	}

	public void addMemberConstraint(SqlQuery sqlQuery, RolapMember parent,
			Evaluator evaluator) {
		// Temporarily set the parent member in the evaluator context so the
		// context constraint restricts to it, then restore the previous context.
		if (parent.isCalculated()) {
			// A calculated member is rejected with an internal error before the evaluator is
			// changed.
			throw Util.newInternal("cannot restrict SQL to calculated member");
		}
		// Restoring in finally leaves the caller's evaluator unchanged even when building the
		// constraint throws.
		int savepoint = evaluator.savepoint();
		try {
			evaluator.setContext(parent);
			SqlConstraintUtils.addContextConstraint(sqlQuery, evaluator);
		} finally {
			evaluator.restore(savepoint);
		}
	}

	/**
	 * Applies the whole context first, then restricts the parent level's column to the listed
	 * parents.
	 */
	private SqlQuery makeChildMemberSql(List<RolapMember> parentMembers,
			RolapLevel rolapLevel, Evaluator evaluator) {
		SqlQuery sqlQuery = new SqlQuery();
		rolapLevel.getCube();

		if (evaluator != null) {
			SqlConstraintUtils.addContextConstraint(sqlQuery, evaluator);
		}
		Column column = rolapLevel.getColumn();

		SqlConstraintUtils.addMemberConstraint(sqlQuery, column, parentMembers,
				false);

		addSelectAndGroupBy(rolapLevel, sqlQuery, column);
		return sqlQuery;
	}

	/**
	 * The child expression is the first selected column, which the row matcher reads at position
	 * 0. Ordering and grouping go by parent column and then child column, and the level must have
	 * a child level.
	 */
	private void addSelectAndGroupBy(RolapLevel rolapLevel, SqlQuery sqlQuery,
			Column column) {
		RolapLevel childLevel = (RolapLevel) rolapLevel.getChildLevel();
		Column childColumn = childLevel.getColumn();
		sqlQuery.addSelect(childColumn.getExpression());
		if (column != null) {
			TableHelper.addOrderAndGroup(sqlQuery, column);
		}
		PhyTable table = childColumn.getTable();
		table.addTable(sqlQuery);
		TableHelper.addOrderAndGroup(sqlQuery, childColumn);
	}

	/**
	 * Takes the first level in the list, which yields just the default member when that level is
	 * the all level.
	 */
	@Override
	public List<Member> getHierarchyRootMembers(RolapHierarchy hierarchy) {
		List<Member> members = getMembersInLevel((RolapLevel) hierarchy
				.getLevelList().get(0));
		return members;
	}

	/**
	 * The query comes from SqlBuilder, matched children are appended to the caller's list, and the
	 * child level is used without a null check.
	 */
	@Override
	public void getMemberChildren(Member parentMember, List<Member> children) {
		Level level = parentMember.getLevel();
		Level childLevel = level.getChildLevel();
		RolapLevel rolapLevel = (RolapLevel)childLevel;

		SqlQuery sqlQuery = SqlBuilder.buildChildMemberSql(parentMember);

		List<RowMetaAndData> query = DataBaseOperation
				.loadRowMetaAndDatas(sqlQuery);
		List<Member> members = getMemberChildren(rolapLevel, Collections.singletonList(parentMember), query);
		children.addAll(members);
	}

	@Override
	public void getMemberChildren(List<Member> parentMembers,
			List<Member> children) {
		for (Member member : parentMembers) {
			getMemberChildren(member, children);
		}
	}

	/**
	 * The query rows only give child names; the member objects come from the child level's full
	 * member list, matched by the name in the first column and by a parent among the given ones,
	 * since a name can repeat under other parents. The result follows the level's member order,
	 * and a member is added once for each row that matches it.
	 */
	private List<Member> getMemberChildren(RolapLevel childLevel, List<Member> parents,
			List<RowMetaAndData> rowMetaAndDatas) {
		List<Member> members = new ArrayList<Member>();
		if (rowMetaAndDatas == null || rowMetaAndDatas.size() <= 0) {
			return members;
		}
		// Every loaded member of the child level is compared against every row, so the work grows
		// with members times rows.
		List<Member> levelMembers = getMembersInLevel(childLevel);
		for (Member member1 : levelMembers) {
			for (RowMetaAndData data : rowMetaAndDatas) {
				RowMeta rowMeta = data.getRowMeta();
				List<ValueMeta> valueMetaList = rowMeta.getValueMetaList();
				Object value = data.getRowData().getActualValueObject(0);
				String name;
				try {
					name = valueMetaList.get(0).getString(value);
					if (member1.getName().equals(name) && parents.contains(member1.getParentMember())) {
						members.add(member1);
					}
				} catch (CDMPException e) {
					e.printStackTrace();
				}
			}
		}
		return members;
	}

}
