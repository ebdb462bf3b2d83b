/*
 * Declares data access for dimension metadata on the generic service, adding a save that reports
 * removed group metas and a lookup by group id.
 */
package visu.platform.analyzer.model.dao;

import com.techstar.framework.core.service.IBaseGenericService;

import java.util.List;

import visu.platform.analyzer.model.CommonDimensionMeta;

public interface ICommonDimensionMetaDao extends IBaseGenericService<CommonDimensionMeta, String> {
	
	List<String> saveOrUpdate(CommonDimensionMeta group);
	
	CommonDimensionMeta loadDimensionMetaByGroupId(String groupId);

}
