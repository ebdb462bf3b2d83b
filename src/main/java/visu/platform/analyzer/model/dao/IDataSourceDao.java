/*
 * Declares data access for data sources, adding a call that sets one source's first-sync flag.
 */
package visu.platform.analyzer.model.dao;

import com.techstar.framework.core.service.IBaseGenericService;

import visu.platform.analyzer.model.DataSource;

public interface IDataSourceDao extends IBaseGenericService<DataSource, String>{
	
	
	void updateSyncFlag(String id);

}
