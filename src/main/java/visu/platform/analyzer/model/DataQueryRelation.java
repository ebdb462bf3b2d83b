/*
 * Describes how several query entities are joined by clauses, and either merges their
 * already-fetched result sets in memory or builds one SQL join statement from them. Both paths may
 * call reOrderRelation, which walks the clauses depth-first from the entity with ordinal 0. It
 * then replaces entities and clauses, so that clause i-1 joins entity i to the chain built so far.
 * The temp lists are the working buffers of that walk and become the same objects as entities and
 * clauses. The SQL path then swaps each entity table for its data-source-specific name.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.CollectionUtils;

import visu.platform.analyzer.model.query.sql.parser.SelectBuilder;
import visu.platform.analyzer.model.query.support.CollectionOperateUtils;
import visu.platform.analyzer.model.support.DSTableNameSupport;

@SerializableClass
public class DataQueryRelation implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Clause> clauses;
	public List<DataQueryEntity> entities;

	public List<Clause> clausesTemp;
	public List<DataQueryEntity> entitiesTemp;

	public List<Clause> getClauses() {
		return clauses;
	}

	public void setClauses(List<Clause> clauses) {
		this.clauses = clauses;
	}

	public List<DataQueryEntity> getEntities() {
		return entities;
	}

	public void setEntities(List<DataQueryEntity> entities) {
		this.entities = entities;
	}

	/**
	 * Linear search that returns the first entity whose name equals the argument, or null when
	 * none matches.
	 */
	public DataQueryEntity getQueryEntityByName(String name) {
		for (DataQueryEntity entity : entities) {
			if (entity.getName().equals(name)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * 按关联关系合并多个查询结果集
	 * 
	 * @param list
	 *            查询的结果集
	 */
	public MetaAndRows doRelation(List<MetaAndRows> list) {
		// Empty input yields an empty MetaAndRows rather than null, so callers can use the result
		// directly.
		if (CollectionUtils.isEmpty(list)) {
			return new MetaAndRows();
		}
		if (CollectionUtils.isEmpty(entities)) {
			return new MetaAndRows();
		}
		int size = entities.size();
		MetaAndRows result = getMetaAndRowsByEntity(list, entities.get(0).getDataQueryEntityIndex());
		// A single entity needs no join, so its own result set is returned as is, which is null
		// when no list entry matches it.
		if (size == 1) {
			return result;
		}
		reOrderRelation();
		// Fetched again because reordering may move a different entity, the one with ordinal 0, to
		// the front.
		result = getMetaAndRowsByEntity(list, entities.get(0).getDataQueryEntityIndex());

		System.out.println("========doRelation============1==========");
		CollectionOperateUtils.showMetaAndRows(result);
		System.out.println("========doRelation============1==========");
		if (entities.size() - clauses.size() != 1) {
			return new MetaAndRows();
		}
		for (int i = 1; i < size; i++) {
			DataQueryEntity entity = entities.get(i);
			MetaAndRows next = getMetaAndRowsByEntity(list, entity.getDataQueryEntityIndex());
			System.out.println("======doRelation====" + (i + 1) + "========================");
			CollectionOperateUtils.showMetaAndRows(next);
			System.out.println("======doRelation====" + (i + 1) + "========================");
			// Clause i-1 attaches entity i to the accumulated result, which relies on the order
			// reOrderRelation produced; a join type other than the four checked leaves the result
			// unchanged for this step.
			Clause clause = clauses.get(i - 1);
			if (clause.getJoinType() == JoinTypeEnum.Inner) {
				result = CollectionOperateUtils.innerJoin(result, next, clause);
			}
			if (clause.getJoinType() == JoinTypeEnum.LeftJoin) {
				result = CollectionOperateUtils.leftJoin(result, next, clause);
			}
			if (clause.getJoinType() == JoinTypeEnum.RightJoin) {
				result = CollectionOperateUtils.rightJoin(result, next, clause);
			}
			if (clause.getJoinType() == JoinTypeEnum.Outer) {
				result = CollectionOperateUtils.outerJoin(result, next, clause);
			}
		}
		System.out.println("========doRelation============result=================");
		CollectionOperateUtils.showMetaAndRows(result);
		System.out.println("========doRelation============result=================");
		return result;
	}

	/**
	 * 生成关联查询的SQL语句
	 * 
	 * @param dataSourceId
	 *            数据源ID
	 */
	public String doRelation(String dataSourceId) {
		// 重组关系
		if (!CollectionUtils.isEmpty(clauses)) {
			// Reordering runs only with more than one clause and more than two entities; otherwise
			// the stored order is used as is.
			if (clauses.size() > 1) {
				if (entities.size() > 2) {
					reOrderRelation();
				}
			}
		}
		String sql = generateSQL();
		// Without a data source id the generated SQL is returned with the entity table names
		// unchanged.
		if (dataSourceId == null || "".equals(dataSourceId)) {
			return sql;
		}
		// 判断是否数仓
		Map<String, String> mapWS = getEntityMapingWareHouse(dataSourceId);
		for (String table : mapWS.keySet()) {
			if (sql.contains(table)) {
				// The \b anchors replace whole words only, so a table ORDERS is left alone inside
				// ORDERS_HIS; quoteReplacement keeps any $ or \ in the mapped name literal.
				sql = sql.replaceAll("\\b" + Pattern.quote(table) + "\\b", Matcher.quoteReplacement(mapWS.get(table)));
			}
		}
		return sql;
	}

	/**
	 * Uses the first entity as the FROM table and adds each entity's columns as
	 * "tableName.remoteName". Each clause string is then appended as a join in list order, so
	 * entities must be non-empty and ordered so each join builds on tables already named.
	 */
	private String generateSQL() {

		SelectBuilder builder = new SelectBuilder();
		// 添加from主表
		builder.from(entities.get(0).getTableName());
		// 添加列信息
		for (DataQueryEntity entity : entities) {
			for (MetaColumn column : entity.getColumns()) {
				builder.column(entity.getTableName() + "." + column.getRemoteName());
			}
		}
		// 添加关联条件的表与ON条件
		if (!CollectionUtils.isEmpty(clauses)) {
			for (Clause clause : clauses) {
				builder.join(clause.getClauseString());
			}
		}
		return builder.toString();

	}

	/**
	 * 判断表是否落仓
	 * 
	 * @param dataSourceId
	 */
	private Map<String, String> getEntityMapingWareHouse(String dataSourceId) {
		// Maps each entity's table to the name the data source resolves for it; entities sharing a
		// table collapse into one entry.
		Map<String, String> map = new HashMap<String, String>();
		for (DataQueryEntity entity : entities) {
			String tableNameInWS = DSTableNameSupport.getTableName(dataSourceId, entity.getTable());
			map.put(entity.getTable(), tableNameInWS);
		}
		return map;
	}

	/**
	 * 关系重新排序，使之关系链表正确
	 */
	public void reOrderRelation() {
		// Entities not reachable through clauses from the primary entity, and clauses whose left
		// entity is never visited, are dropped from both lists.
		clausesTemp = new ArrayList<Clause>();
		entitiesTemp = new ArrayList<DataQueryEntity>();
		DataQueryEntity primaryEntity = getPrimaryEntity();
		entitiesTemp.add(primaryEntity);
		preProcess(primaryEntity);
		entities = entitiesTemp;
		clauses = clausesTemp;
	}

	/**
	 * Depth-first: each clause's whole subtree is appended before the next sibling clause. For
	 * example, clauses A→B, A→C and B→D yield entities A, B, D, C and clauses A→B, B→D, A→C.
	 */
	private void preProcess(DataQueryEntity primaryEntity) {
		List<Clause> tempList = getClausesByLeftEntity(primaryEntity);
		for (Clause clause : tempList) {
			DataQueryEntity nextEntity = getEntityByRightIndex(clause);
			clausesTemp.add(clause);
			entitiesTemp.add(nextEntity);
			preProcess(nextEntity);
		}
	}

	/**
	 * The primary entity is the first one with ordinal 0, or null when none has it.
	 */
	private DataQueryEntity getPrimaryEntity() {
		for (DataQueryEntity entity : entities) {
			if (entity.getOrdinal() == 0) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * 获取以传入实体作为左关联实体的关联条件
	 * 
	 * @param entity
	 * @return
	 */
	private List<Clause> getClausesByLeftEntity(DataQueryEntity entity) {
		List<Clause> tempList = new ArrayList<Clause>();
		for (Clause clause : clauses) {
			if (clause.getLefIndex().equals(entity.getDataQueryEntityIndex())) {
				tempList.add(clause);
			}
		}
		return tempList;
	}

	/**
	 * 获取右关联实体
	 * 
	 * @param clause
	 * @return
	 */
	private DataQueryEntity getEntityByRightIndex(Clause clause) {
		for (DataQueryEntity entity : entities) {
			if (clause.getRightIndex().equals(entity.getDataQueryEntityIndex())) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Returns the first list entry whose entity index equals the given one, or null for a null
	 * index or no match.
	 */
	private MetaAndRows getMetaAndRowsByEntity(List<MetaAndRows> list, DataQueryEntityIndex entityIndex) {
		if (entityIndex == null) {
			return null;
		}
		for (MetaAndRows result : list) {
			// Rows pushed over an endpoint carry no entity index; they match by table.
			if (entityIndex.equals(result.getEntityIndex())
					|| (result.getEntityIndex() == null && entityIndex.getTable() != null && entityIndex.getTable().equals(result.getParentName()))) {
				return result;
			}
		}
		return null;
	}

	public List<Clause> getClausesTemp() {
		return clausesTemp;
	}

	public void setClausesTemp(List<Clause> clausesTemp) {
		this.clausesTemp = clausesTemp;
	}

	public List<DataQueryEntity> getEntitiesTemp() {
		return entitiesTemp;
	}

	public void setEntitiesTemp(List<DataQueryEntity> entitiesTemp) {
		this.entitiesTemp = entitiesTemp;
	}

}
