/* Stand-in for the framework's IBaseGenericService: the generic repository calls that the project's
 * DAO interfaces inherit (BaseGenericDaoImpl implements them on Hibernate). */
package com.techstar.framework.core.service;

import java.util.List;

public interface IBaseGenericService<T, ID> {

	/** The entity with this id, or null when there is none. */
	T get(ID id);

	T load(ID id);

	List<T> getAll();

	/** Returns Object so that a DAO may redeclare it with a narrower result. */
	Object saveOrUpdate(T entity);

	void delete(T entity);

	void deleteById(ID id);
}
