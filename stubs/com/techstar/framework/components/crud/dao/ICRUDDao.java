/* Stand-in for the framework's ICRUDDao (bean "iCRUDDao"): saves any mapped entity. */
package com.techstar.framework.components.crud.dao;

import java.io.Serializable;

public interface ICRUDDao {

	/** Saves or updates the entity in a transaction of its own (or the caller's); returns its id. */
	Serializable saveOrUpdate(Object entity);
}
