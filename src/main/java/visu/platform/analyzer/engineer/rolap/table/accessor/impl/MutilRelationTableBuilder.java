/*
 * Builds, caches and searches the merged root relation table for a multi-source data source. get
 * returns the cached table or builds one by taking the master source's relation table, turning it
 * and each slave's into big tables, and left-joining every slave to the master on its paired
 * columns. The cache is the map inherited from RelationTableBuilder, keyed with a prefix, and
 * remove evicts an entry so the next get rebuilds it. getPhyColumnByMapping walks the built tree
 * with a visitor to find the physical column behind a logic column.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.table.BigColumn;
import visu.platform.analyzer.engineer.rolap.table.BigTable;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyJoin;
import visu.platform.analyzer.engineer.rolap.table.PhyRelation;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.rolap.table.TableVisitor;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataSourceRelation;
import visu.platform.analyzer.model.JoinTypeEnum;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnRelation;
import visu.platform.analyzer.model.MutilDataSource;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.ModelCacheManager;

/**
 * 多表关系管理器
 */
class MutilRelationTableBuilder extends RelationTableBuilder{

		
	/**
	 * A hit returns the same instance each time, so changes callers make to it persist until
	 * remove is called.
	 */
	public static RootPhyTable get(String dataSourceId){
		Object ob = map.get(ROOT_TABLE_CACHE_SUFFIX_ID+dataSourceId);
		if(ob!= null){
			return (RootPhyTable) ob;
		}		
		RootPhyTable build = build(dataSourceId);
		map.put(ROOT_TABLE_CACHE_SUFFIX_ID+dataSourceId, build);
		return build;
	}
	
	
	private static RootPhyTable build(String dataSourceId){
		
		MutilDataSource mutilDataSource = ModelCacheManager.getInstance().getMutilDataSource(dataSourceId);		
		
		return getMutilTable(mutilDataSource);
		
	}
	
	public static void remove(String datasourceId){		
		map.remove(ROOT_TABLE_CACHE_SUFFIX_ID+datasourceId);
	}
	
	
	/**
	 * 获取多表关系根节点表
	 * @param mutilDataSource
	 * @return root_table
	 */
	private static RootPhyTable getMutilTable(MutilDataSource mutilDataSource){
		
		// Counter threaded through setRelationBitPosition for the master and then each slave in
		// order; its final value is stored as the column count.
		int bitPosition=0;
		//获取master数据源对应的关系表		
		String masterDsId = mutilDataSource.getMasterDsId();
		RootPhyTable rootTable = RelationTableBuilder.get(masterDsId);	
		// The master's relation table is turned into a big root table; its own columns are
		// registered as physical columns, and it takes the multi source's id.
		RootPhyTable masterBigTable = PhyTableBuilder.createBigRootTable(rootTable);		
		masterBigTable.addPhyColumns(masterBigTable.getColumns());	
		masterBigTable.setDataSourceId(mutilDataSource.getId());		
		bitPosition = setRelationBitPosition(masterBigTable, bitPosition);
		
		
		List<PhyColumn> masterColumns = masterBigTable.getColumns();
		List<DataSourceRelation> dataSourceRelations = mutilDataSource.getDataSourceRelations();
		for(DataSourceRelation dataSourceRelation: dataSourceRelations){				
			
			String slaveDsId = dataSourceRelation.getSlaveDsId();
			
			RootPhyTable salverTable = RelationTableBuilder.get(slaveDsId);	
			// This sets the id on the object RelationTableBuilder.get returned, not on a copy.
			salverTable.setDataSourceId(slaveDsId);
			
			BigTable slaveBigTable = PhyTableBuilder.createBigBigTable(salverTable);			
			List<PhyColumn> slaveColumns = slaveBigTable.getColumns();
			List<LogicColumnRelation> columnRelations = dataSourceRelation.getColumnRelations();
			
			// One left join per slave; each column pair adds one equality, so a relation with two
			// pairs yields a join holding two PhyRelation conditions.
			PhyJoin join = new PhyJoin(JoinTypeEnum.LeftJoin);		
			
			List<PhyRelation> relations = new ArrayList<PhyRelation>();
			
			for(LogicColumnRelation columnRelation : columnRelations){
				
				// Both sides must resolve to big columns of their tables; otherwise getPhyColumn
				// throws, and the whole build fails.
				PhyColumn masterPhyColumn = 
						getPhyColumn(masterDsId,masterColumns,columnRelation.getMasterColumn());
				
				PhyColumn slaverPhyColumn =
						getPhyColumn(slaveDsId,slaveColumns,columnRelation.getSlaverColumn());				
						
				
				PhyRelation phyRelation = new PhyRelation(masterPhyColumn.getExpression(),"=",slaverPhyColumn.getExpression());			
				relations.add(phyRelation);
				
				slaveBigTable.addGroupColumn(masterPhyColumn, slaverPhyColumn);
				
			}			
			join.setRelations(relations);			
			slaveBigTable.setJoin(join);			
			slaveBigTable.setParent(masterBigTable);
			masterBigTable.addChildren(slaveBigTable);
			// The master also collects every slave's columns, so its column list spans all joined
			// sources.
			masterBigTable.addPhyColumns(slaveBigTable.getColumns());		
			
			bitPosition = setRelationBitPosition(slaveBigTable, bitPosition);
		}
		//单表列个数
		masterBigTable.setColumnCount(bitPosition);		
		return masterBigTable;
	}
	
	
	/**
	 * 根据逻辑列名称 寻找物理列
	 * @param dataSourceId
	 * @param allPhyColumns
	 * @param uniqueName
	 */
	private static PhyColumn getPhyColumn(String dataSourceId,List<PhyColumn> allPhyColumns,String uniqueName){
		
		// Resolves first by unique name in the data source's logic model, then by table and column
		// name among the given columns; a miss at either step throws a RuntimeException.
		DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSourceId);		
		List<LogicColumn> logicColumns = dataSource.getModel().getLogicColumns();
		LogicColumn logicColumn = null;
		for(LogicColumn column: logicColumns){
			if(column.getUniqueName().equals(uniqueName)){
				logicColumn = column;
				break;
			}
		}
		
		if(logicColumn == null){
			throw new RuntimeException("未找到数据源["+dataSource.getCaption()+"]的映射关系..... ");
		}
		
		//parentName 为表名、且未经过物理转换
		String tableName = DSTableNameSupport.getTableName(dataSourceId, logicColumn.getParentName());		
		String columnName = logicColumn.getName();
		
		for(Column column: allPhyColumns){
			// Every element is cast to BigColumn, so the list must hold only big columns.
			BigColumn bigColumn = (BigColumn)column;
			// Matching here is case-sensitive, unlike ColumnVistor's big-column check.
			if(((BigColumn) column).getColumnName().equals(columnName) && bigColumn.getTableName().equals(tableName)){
				return (PhyColumn)column;
			}
		}
		
		throw new RuntimeException("仅支持物理列关联..... ");
		
	}
	
	
	
	
	/**
	 * Tries each data source in the map's iteration order; a source counts only if its mapping
	 * holds the logic column's unique name and its model has a column with the mapped name. Only
	 * the first such model column is searched in the tree; if the visitor finds nothing, the next
	 * source is tried, and null is returned when none matches.
	 */
	public static PhyColumn getPhyColumnByMapping(LogicColumn column,Map<String, Map<String, String>> dsColumnMapping,RootPhyTable root){
		
		Set<String> dsIds = dsColumnMapping.keySet();
		Iterator<String> iterator = dsIds.iterator();
		while(iterator.hasNext()){
			
			String dsId = iterator.next();			
			Map<String, String> columnMapping = dsColumnMapping.get(dsId);			
			String leftUniqueName = columnMapping.get(column.getUniqueName());			
			if(leftUniqueName != null){
				
				//获取关联字段对应的物理表名
				DataSource joinDataSource = ModelCacheManager.getInstance().getDataSource(dsId);	
				List<LogicColumn> logicColumns = joinDataSource.getModel().getLogicColumns();
				for(LogicColumn logicColumn: logicColumns){
					
					if(logicColumn.getUniqueName().equals(leftUniqueName)){
						//parentName 为表名、且未经过物理转换
						String tableName = DSTableNameSupport.getTableName(dsId, logicColumn.getParentName());
						ColumnVistor columnVistor = new ColumnVistor(tableName,logicColumn.getName());									
						Object accept = root.accept(columnVistor);
						if(accept!=null && (accept instanceof PhyColumn)){
							return (PhyColumn)accept;
						}					
						break;
					}
				}										
			}			
		}		
		return null;
		
	}
	
	
	/**
	 * Matches big columns by column and table name ignoring case, and other physical columns by
	 * exact name and owning table name; tables, joins and relations never match.
	 */
	private static class ColumnVistor implements TableVisitor{

		
		String tableName;
		String columnName;
		
		ColumnVistor(String tableName,String columnName){
			this.tableName = tableName;
			this.columnName = columnName;
		}
		
		@Override
		public Object visit(PhyTable table) {			
			return null;
		}

		@Override
		public Object visit(PhyColumn column) {			
			if(column instanceof BigColumn){
				if(columnName.equalsIgnoreCase(((BigColumn)column).getColumnName())
						&&
						tableName.equalsIgnoreCase(((BigColumn)column).getTableName())
						){
					return column;
				}
			}else{
				if(columnName.equals(column.getName())
						&&
						tableName.equals(column.getTable().getName())
						){
					return column;
				}
			}
			return null;
		}

		@Override
		public Object visit(PhyJoin join) {			
			return null;
		}

		@Override
		public Object visit(PhyRelation relation) {		
			return null;
		}
		
	}
	
}
