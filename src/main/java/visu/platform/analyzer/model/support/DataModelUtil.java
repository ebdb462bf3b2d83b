/*
 * Resolves logic columns to the physical MetaColumns of a query relation, finds logic columns by
 * unique name, and reads a logic column's member alias map from the cached data source model.
 * Physical columns are keyed by parent name followed directly by remote name, and a logic column
 * is looked up with its parent name followed by its name. Lookups therefore match only when those
 * strings agree, and because there is no separator, "ab"+"c" and "a"+"bc" give the same key.
 */
package visu.platform.analyzer.model.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaColumn;

public class DataModelUtil {

	/**
	 * 找到逻辑字段对应的物理字段
	 * 
	 * @param relation
	 * @param logicColumn
	 * @return
	 */
	public static MetaColumn findMappingMetaColumn(DataQueryRelation relation, LogicColumn logicColumn) {
		// The column map is rebuilt on every call. For many lookups, build it once with
		// formatMetaColumnMap and use the map overload.
		List<DataQueryEntity> entities = relation.getEntities();
		Map<String, MetaColumn> metaColumnMap = formatMetaColumnMap(entities);
		return findMappingMetaColumn(metaColumnMap, logicColumn);
	}

	/**
	 * 把关联关系里面所有的字段放到一个map中
	 * 
	 * @param entities
	 * @return
	 */
	public static Map<String, MetaColumn> formatMetaColumnMap(List<DataQueryEntity> entities) {
		Map<String, MetaColumn> metaColumnMap = new HashMap<String, MetaColumn>();
		for (DataQueryEntity entity : entities) {
			List<MetaColumn> columns = entity.getColumns();
			for (MetaColumn column : columns) {
				// For parent "T1" and remote name "ID" the key is "T1ID". A later column with the
				// same key replaces the earlier one.
				metaColumnMap.put(column.getParentName() + column.getRemoteName(), column);
			}
		}
		return metaColumnMap;
	}

	public static MetaColumn findMappingMetaColumn(Map<String, MetaColumn> metaColumnMap, LogicColumn logicColumn) {
		// Returns null when no physical column has the matching key.
		return metaColumnMap.get(logicColumn.getParentName() + logicColumn.getName());
	}
	
    public static LogicColumn getLogicColumn(String name, List<LogicColumn> logicColumns) {
        //按唯一名查找数据模型中的逻辑字段，找不到则抛出异常
        for (LogicColumn logicColumn : logicColumns) {
            // The first exact match wins. A null name throws NullPointerException here, because
            // equals is called on the name.
            if (name.equals(logicColumn.getUniqueName())) {
                return logicColumn;
            }
        }
        throw new RuntimeException("can not find logic column!");
    }
    
    public static LogicColumn getLogicColumn(String name, String dataSourceId) {
        // The data source comes from the ModelCacheManager cache, and only its model's logic
        // columns are searched.
        DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSourceId);
        List<LogicColumn> logicColumns = dataSource.getModel().getLogicColumns();
        return DataModelUtil.getLogicColumn(name, logicColumns);
    }
    
    //获取逻辑字段的成员别名映射关系
    public static Map<String, String> getMemberAliasMap(String dataSourceId, String logicUniqueName) {
        DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSourceId);
        Map<String, HashMap<String, String>> memberMap = dataSource.getModel().getMemberMap();
        // A present key returns the map instance held by the model itself. A missing key or a null
        // member map returns a new empty map.
        if (memberMap != null && memberMap.containsKey(logicUniqueName)) {
            return memberMap.get(logicUniqueName);
        }
        return new HashMap<String, String>();        
    }
}
