/*
 * Declares storage of connection resource records: listing them by data source type, saving or
 * updating one, fetching one by id, and listing a record's sub-entities.
 */
package visu.platform.analyzer.model.service;

import java.util.List;

import visu.platform.analyzer.model.ConnResourceMetaInfo;

public interface IConnMetaInfoService {
	
	public List<ConnResourceMetaInfo> getAllResouceInfo(String dataSourceType);
	
	public String saveOrUpdateResourceMeta(ConnResourceMetaInfo resourceMeta);
	
	public List<Object> getSubEntityByResourceMeta(ConnResourceMetaInfo resourceMeta);
	
	public ConnResourceMetaInfo getConnResourceMetaInfoById(String id);

}
