/*
 * Static helpers fill a SqlQuery. toGroupSql builds a grouped query over a single table. addQuery
 * and addVirtualQuery add one column's select, its tables and joins, and its group and order
 * terms.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.util.List;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;

public class TableHelper{

	/** @name - 把表生成group sql语句;
	 *
	 * 带上所有的列; */
	public static String toGroupSql(PhyTable table, List<PhyColumn> phyColumns, List<PhyMeasure> measures){
		// Columns are matched to the group and measure lists by bit position. Group columns select
		// and group on their expression, measures select their aggregate, and any other column is
		// wrapped in max() so it is valid under GROUP BY. Example: region(bit 0) grouped,
		// amount(bit 1) a measure and note(bit 2) gives region, the aggregate of amount, and
		// max(note), grouped by region.
		SqlQuery sqlQuery = new SqlQuery();
		List<PhyColumn> columns = table.getColumns();
		for(PhyColumn column : columns){
			PhyMeasure currentMeasure = null;
			for(PhyMeasure measure : measures){
				if (measure.getBitPosition() == column.getBitPosition()) {
					//是度量
					currentMeasure = measure;
					break;
				}
			}
			try{
				boolean isGroup = false;
				for(PhyColumn pcolumn : phyColumns){
					if (pcolumn.getBitPosition() == column.getBitPosition()) {
						isGroup = true;
					}
				}
				if (isGroup) {
					sqlQuery.addSelect(column.getExpression() + " as " + column.aliasName());
					sqlQuery.addGroupBy(column.getExpression());
				}else {
					if (currentMeasure != null) {
						sqlQuery.addSelect(currentMeasure.getAggExpression() + " as " + column.aliasName());
					}else {
						//其他列，取出一个最大或者最小
						sqlQuery.addSelect("max(" + column.getExpression() +")" + " as " + column.aliasName());
					}
				}
			}catch(Exception e){
				System.out.println("aa");
			}
		}
		String name = table.getName();
		// FROM holds only this table; no joins are added.
		sqlQuery.addFrom(name, table.getAlias());
		return sqlQuery.toSqlString();
	}

	/** @name - 同时添加排序和group;
	 *  存在Join的时候可能需要需要添加分组的; */
	public static void addOrderAndGroup(SqlQuery sqlQuery, Column column){
		// Attributes group by their group-by field and sort by their sort field; dimensions group
		// by their expression; any other column uses its expression for both.
		if (column instanceof PhyAttribute) {
			String groupBy =  ((PhyAttribute)column).getGroupBy();
			String sortField =  ((PhyAttribute)column).getSortField();
			sqlQuery.addOrderAndGroup(groupBy, sortField, true);
		}else if (column instanceof PhyDimension) {
			String groupBy =  ((PhyDimension)column).getExpression();
			String sortField =  ((PhyDimension)column).getSortField();
			sqlQuery.addOrderAndGroup(groupBy, sortField, true);
		}else {
			String groupBy =  column.getExpression();
			sqlQuery.addOrderAndGroup(groupBy, groupBy, true);
		}
	}

	public static void addQuery(SqlQuery sqlQuery, Column column){
		boolean needJoin = true;

		if (column instanceof BigColumn) {
			needJoin = false;
		}
		// With the translator off, a virtual column is split, recursively, into its physical
		// columns, and each is added as its own select with its own tables. With the translator
		// on, the virtual column's translated expression is selected once, and the tables of all
		// its physical columns are joined.
		if (column instanceof VirtualColumn && !AnaylzerConfig.isSqlTranslator()) {
			List<PhyColumn> phyColumnList = ((VirtualColumn)column).getPhyColumns();
			for (PhyColumn phyColumn : phyColumnList) {
				addQuery(sqlQuery, phyColumn);
			}
		}else {
			sqlQuery.addSelect(column.getExpression());
			column.getTable().addTable(sqlQuery);
			if (column instanceof VirtualColumn) {
				List<PhyColumn> phyColumns = ((VirtualColumn)column).getPhyColumns();
				for (PhyColumn phyColumn1 : phyColumns) {
					phyColumn1.getTable().addTable(sqlQuery);
				}
			}
			addOrderAndGroup(sqlQuery, column);
		}
	}

	public static void addVirtualQuery(SqlQuery sqlQuery, Column column){
		boolean needJoin = true;

		if (column instanceof BigColumn) {
			needJoin = false;
		}
		// Unlike addQuery, this splits virtual columns whatever the translator flag is set to.
		if (column instanceof VirtualColumn) {
			List<PhyColumn> phyColumnList = ((VirtualColumn)column).getPhyColumns();
			for (PhyColumn phyColumn : phyColumnList) {
				addQuery(sqlQuery, phyColumn);
			}
		}else {
			sqlQuery.addSelect(column.getExpression());
			column.getTable().addTable(sqlQuery);
			if (column instanceof VirtualColumn) {
				List<PhyColumn> phyColumns = ((VirtualColumn)column).getPhyColumns();
				for (PhyColumn phyColumn1 : phyColumns) {
					phyColumn1.getTable().addTable(sqlQuery);
				}
			}
			addOrderAndGroup(sqlQuery, column);
		}
	}


}
