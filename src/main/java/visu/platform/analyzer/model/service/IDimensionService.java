/*
 * Declares persistence of custom dimensions and of the common dimension and group metas tied to
 * them. Dimensions and dimension metas are saved, loaded and deleted by id. Group metas are loaded
 * per dimension or per set of data source ids and saved against a DataSource, and two queries list
 * the data sources related to a group or to a dimension. The save and dimension-level methods
 * declare CDMPException; the group-meta loads and deletes do not.
 */
package visu.platform.analyzer.model.service;

import com.techstar.framework.components.cdmp.core.CDMPException;

import java.util.List;

import visu.platform.analyzer.model.CommonDimensionMeta;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.CustomDimension;
import visu.platform.analyzer.model.DataSource;

public interface IDimensionService {

	public String saveOrUpdateDimension(CustomDimension dimension) throws CDMPException;
	
	public CustomDimension findDimensionById(String id) throws CDMPException;
	
	public List<CustomDimension> getAllDimensions() throws CDMPException;

	public CommonGroupMeta loadGroupMeta(String dimensionId, String commonGroupId);

	public List<CommonDimensionMeta> loadDimensionMetas();

	public List<CommonDimensionMeta> loadOnlyDimensionMetas();

	public void deleteGroupMetas(List<CommonGroupMeta> groupMetas);

	public List<CommonGroupMeta> loadGroupMetas(List<String> dataSourceIds, String commonGroupId);

	public String saveOrUpdateCommonGroupMeta(List<CommonGroupMeta> groupMetas, DataSource dataSourceId) throws CDMPException;

	public void deleteCommonGroupMeta(String dimensionId, String commonGroupId);

	public String saveOrUpdateDimensionMetas(List<CommonDimensionMeta> dimensionMetas) throws CDMPException;

	public void deleteDimensioneMeta(String dimensionId) throws CDMPException;

	public CommonDimensionMeta loadDimensionMeta(String commonDimensionId);

	public boolean canModifyDimensionDataType(String dimensionId);

	public List<String> getAllRelationDataSourceByGroup(String commonGroupId);

	public List<String> getAllRelationDataSourceByDimension(String commonDimensionId);
}
