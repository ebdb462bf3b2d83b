/*
 * Declares the generic data access contract for custom dimensions keyed by string ids.
 */
package visu.platform.analyzer.model.dao;

import com.techstar.framework.core.service.IBaseGenericService;

import visu.platform.analyzer.model.CustomDimension;

public interface ICustomDimensionDao extends IBaseGenericService<CustomDimension, String>{

}
