/*
 * Remembers, for each virtual column, the column mappings seen for each of its values, stored as a
 * map from value to a set of ColumnMapping. The map lives in the shared column cache under the
 * column itself. Writes read the map, add the mapping and store the map back under the root
 * table's data source id.
 */
package visu.platform.analyzer.engineer.rolap.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.common.cache.helper.MdxCache;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;

public class VirtualColumnCache {

    MdxCache memberCache = CubeCMHelper.getColumnCache();

    /**
     * Null values are ignored, so nothing is ever cached under a null key.
     */
    public void putVirColumn(VirtualColumn column,Object value,ColumnMapping mapping){
        if(value==null){
            return;
        }
        Map<Object, Set<ColumnMapping>> map = (Map<Object, Set<ColumnMapping>>) memberCache.get(column);
        if(map==null){
            map=new ConcurrentHashMap<>();
        }
        Set<ColumnMapping> columnMappings = map.get(value);
        if(columnMappings==null){
            // A concurrent key set, so adding the same mapping object again leaves a single entry.
            columnMappings=ConcurrentHashMap.newKeySet();
        }
        columnMappings.add(mapping);
        map.put(value,columnMappings);
        memberCache.put(column,map,column.getTable().getRootTable().getDataSourceId());
    }

    /**
     * Returns a new list copied from the cached set. The result is an empty list when the column
     * has no cached map at all, and null when the map exists but holds no entry for this value.
     */
    public List<ColumnMapping> getParams(VirtualColumn column,Object value){
        Map<Object, Set<ColumnMapping>> map = (Map<Object, Set<ColumnMapping>>) memberCache.get(column);
        if(map==null){
            return new ArrayList<>();
        }
        Set<ColumnMapping> columnMappings = map.get(value);
        if(columnMappings!=null) {
            ArrayList<ColumnMapping> columns = new ArrayList<>();
            columns.addAll(columnMappings);
            return columns;
        }
        return null;
    }
}
