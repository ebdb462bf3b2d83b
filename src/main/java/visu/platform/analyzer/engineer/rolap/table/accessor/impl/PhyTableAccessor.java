/*
 * Serves a single-source data source id: the root relation table comes from RelationTableBuilder,
 * and a logic column maps to a physical column by its own name plus the table name
 * DSTableNameSupport derives from its parent name. Dimension and date joins are handed to
 * RelationTableBuilder.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor.impl;

import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.rolap.table.accessor.TableAccessor;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;
import visu.platform.analyzer.model.support.DSTableNameSupport;

public class PhyTableAccessor implements TableAccessor{

	String dataSourceId;
	
	
	
	public PhyTableAccessor(String dataSourceId){
		this.dataSourceId = dataSourceId;
	}
	@Override
	public PhyColumn getColumnByLogic(LogicColumn logicColumn) {	
		
		// Only ordianl columns have a physical counterpart here; any other type returns null.
		if(logicColumn.getType() != LogicColumnType.ordianl){
			return null;
		}	
		//parentName 为表名、且未经过物理转换
		String tableName = DSTableNameSupport.getTableName(dataSourceId, logicColumn.getParentName());		
		PhyColumn phyColumn = PhyTableBuilder.obtainPhyColumn(logicColumn.getName(), tableName, dataSourceId);
		
		return phyColumn;
	}
	@Override
	public RootPhyTable getRootTable() {
		return RelationTableBuilder.get(dataSourceId);
	}
	@Override
	public void removeTable() {		
		RelationTableBuilder.remove(dataSourceId);		
	}
	@Override
	public PhyTable addCommonDimension(LogicColumn logicColumn,
			LogicColumn joinLogicColumn) {
		
		// Unlike getColumnByLogic, the join column is resolved without the type check, so a
		// non-ordianl join column is still looked up by name.
		String tableName = DSTableNameSupport.getTableName(dataSourceId, joinLogicColumn.getParentName());		
		PhyColumn phyColumn = PhyTableBuilder.obtainPhyColumn(joinLogicColumn.getName(), tableName, dataSourceId);			
		return RelationTableBuilder.addCommonDimension(logicColumn, phyColumn, dataSourceId);
		
	}
	@Override
	public PhyTable addCustomeDimension(LogicColumn logicColumn,
			LogicColumn joinLogicColumn) {
		
		String tableName = DSTableNameSupport.getTableName(dataSourceId, joinLogicColumn.getParentName());		
		PhyColumn phyColumn = PhyTableBuilder.obtainPhyColumn(joinLogicColumn.getName(), tableName, dataSourceId);
		
		return RelationTableBuilder.addCustomeDimension(logicColumn, phyColumn, dataSourceId);
	}
	@Override
	public PhyTable addDateRelation(PhyColumn phyColumn, boolean isExplodeTime) {
		
		// Same delegation as the multi-source accessor; the data source id is not used.
		return RelationTableBuilder.addDateTableRelation(phyColumn, isExplodeTime);
	}

}
