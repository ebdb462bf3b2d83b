/*
 * Abstracts how an analysis resolves logic columns to physical columns, fetches or evicts the
 * cached root relation table for one data source id, and attaches dimension and date tables to it.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor;

import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.model.LogicColumn;

/**
 * 表描述访问者
 */
public interface TableAccessor {

	PhyColumn getColumnByLogic(LogicColumn logicColumn);
	
	RootPhyTable getRootTable();
	
	void removeTable();
	
	PhyTable addCommonDimension(LogicColumn logicColumn,LogicColumn joinLogicColumn);
	PhyTable addCustomeDimension(LogicColumn logicColumn,LogicColumn joinLogicColumn);
	PhyTable addDateRelation(PhyColumn joinColumn,boolean isExplodeTime);
}
