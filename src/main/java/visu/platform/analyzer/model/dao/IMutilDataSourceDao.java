/*
 * Declares the generic data access contract for MutilDataSource entities with string ids.
 */
package visu.platform.analyzer.model.dao;

import com.techstar.framework.core.service.IBaseGenericService;

import visu.platform.analyzer.model.MutilDataSource;

public interface IMutilDataSourceDao extends IBaseGenericService<MutilDataSource, String> {

}
