/*
 * Declares data access for connection resource metadata, with a lookup of resources by type and of
 * a resource's name by id.
 */
package visu.platform.analyzer.model.dao;

import com.techstar.framework.core.service.IBaseGenericService;

import java.util.List;

import visu.platform.analyzer.model.ConnResourceMetaInfo;

public interface IResourceMetaInfoDao extends IBaseGenericService<ConnResourceMetaInfo, String> {
	public List<ConnResourceMetaInfo> getConnResourceByType(String type);

	public String getResourceName(String id);
}
