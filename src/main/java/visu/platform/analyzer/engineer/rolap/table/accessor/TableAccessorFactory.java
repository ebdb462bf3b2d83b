/*
 * Picks the accessor for a data source id: ids beginning with "Mutil_" get the multi-source
 * accessor, and every other id gets the single-source one.
 */
package visu.platform.analyzer.engineer.rolap.table.accessor;

import visu.platform.analyzer.engineer.rolap.table.accessor.impl.BigTableAccessor;
import visu.platform.analyzer.engineer.rolap.table.accessor.impl.PhyTableAccessor;

public class TableAccessorFactory {

	public static TableAccessor create(String dataSourceId){
		
		if(dataSourceId.startsWith("Mutil_")){
			return new BigTableAccessor(dataSourceId);
		}
		
		return new PhyTableAccessor(dataSourceId);
	}
}
