/* Stand-in for the framework's ICRUDService (bean "iCRUDService"): queries and saves mapped entities
 * by entity name. */
package com.techstar.framework.components.crud.service;

import com.techstar.framework.components.crud.bean.PageQuery;
import com.techstar.framework.core.dao.support.Page;

public interface ICRUDService {

	/** Every entity that the query's condition selects. */
	<T> Page<T> queryObject(PageQuery query);

	/** As queryObject, for background tasks. */
	@SuppressWarnings("rawtypes")
	Page queryObjectBackend(PageQuery query);

	/** Saves or updates the entity; returns its id. */
	String saveOrUpdateObject(Object entity);
}
