/*
 * Serves a multi-source data source id by delegating to MutilRelationTableBuilder for the merged
 * root table and to RelationTableBuilder for extra dimension and date joins. Logic columns are
 * resolved through the column mappings held by the cached multi data source, so each lookup reads
 * that model and the merged root table again.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.rolap.table.accessor.TableAccessor;
import visu.platform.analyzer.model.DataSourceRelation;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MutilDataSource;
import visu.platform.analyzer.model.support.ModelCacheManager;

public class BigTableAccessor implements TableAccessor{

	String dataSourceId;
	
	
	public BigTableAccessor(String dataSourceId){
		this.dataSourceId = dataSourceId;
	}
	@Override
	public PhyColumn getColumnByLogic(LogicColumn logicColumn) {
		
		
		MutilDataSource mutilDataSource = ModelCacheManager.getInstance().getMutilDataSource(dataSourceId);	
		
		String masterDsId = mutilDataSource.getMasterDsId();
		
		// Insertion order decides lookup priority in getPhyColumnByMapping: the master mapping is
		// tried first, then slaves in relation order; a repeated slave id overwrites its mapping
		// but keeps its first position.
		Map<String, Map<String, String>> dataSourceColumnMapping = new LinkedHashMap<String, Map<String, String>>();
		
		Map<String, String> columnMapping= mutilDataSource.getColumnMapping();
		dataSourceColumnMapping.put(masterDsId, columnMapping);
		List<DataSourceRelation> dataSourceRelations = mutilDataSource.getDataSourceRelations();
		for(DataSourceRelation relation : dataSourceRelations){		
			dataSourceColumnMapping.put(relation.getSlaveDsId(),relation.getColumnMapping());
		}	
		
		RootPhyTable rootTable = getRootTable();
		// The flag is set on the shared cached root table on every lookup, not only when the table
		// is built.
		rootTable.setMultiRelationTable(true);		
		PhyColumn phyColumn = MutilRelationTableBuilder.getPhyColumnByMapping(logicColumn,dataSourceColumnMapping,rootTable);		
		return phyColumn;
	}
	@Override
	public RootPhyTable getRootTable() {
		return MutilRelationTableBuilder.get(dataSourceId);
	}
	@Override
	public void removeTable() {		
		MutilRelationTableBuilder.remove(dataSourceId);		
	}
	@Override
	public PhyTable addCommonDimension(LogicColumn logicColumn,
			LogicColumn joinLogicColumn) {
		// The join column goes through the mapping lookup, so it is null when no mapping matches,
		// and that null is passed on as is.
		PhyColumn phyColumn = getColumnByLogic(joinLogicColumn);	
		return RelationTableBuilder.addCommonDimension(logicColumn, phyColumn, dataSourceId);
	}
	@Override
	public PhyTable addCustomeDimension(LogicColumn logicColumn,
			LogicColumn joinLogicColumn) {	
		PhyColumn phyColumn = getColumnByLogic(joinLogicColumn);	
		return RelationTableBuilder.addCustomeDimension(logicColumn, phyColumn, dataSourceId);
	}
	@Override
	public PhyTable addDateRelation(PhyColumn phyColumn,boolean isExplodeTime) {
		return RelationTableBuilder.addDateTableRelation(phyColumn, isExplodeTime);
	}

}
