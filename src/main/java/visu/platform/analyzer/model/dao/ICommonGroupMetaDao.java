/*
 * Declares data access for group metadata: loading custom metas, replacing, loading or deleting a
 * group's dimension-group rows, and saving a meta while returning the ids of groups it removed.
 */
package visu.platform.analyzer.model.dao;

import com.techstar.framework.core.service.IBaseGenericService;

import java.util.List;

import visu.platform.analyzer.model.CommonDimensionGroup;
import visu.platform.analyzer.model.CommonGroup;
import visu.platform.analyzer.model.CommonGroupMeta;

public interface ICommonGroupMetaDao  extends IBaseGenericService<CommonGroupMeta, String>{
	
	
	List<CommonGroupMeta> loadAllCommonGroupMeta() ;
	
	
	void saveDimensionGroups(CommonGroup commonGroup) ;
	
	List<CommonDimensionGroup> loadDimensionGroups(String groupId) ;
	
	void deleteDimensionGroup(String groupId) ;
	
	List<String> saveOrUpdateMeta(CommonGroupMeta meta);

}
