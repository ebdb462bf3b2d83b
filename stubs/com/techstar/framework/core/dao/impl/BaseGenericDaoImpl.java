/* Stand-in for the framework's BaseGenericDaoImpl: a generic Hibernate DAO on the context's
 * SessionFactory, working in the current Spring-managed session. */
package com.techstar.framework.core.dao.impl;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import com.techstar.framework.core.service.IBaseGenericService;

// native updates need a transaction, and most DAO callers run without one of their own
@Transactional
public class BaseGenericDaoImpl<T, ID extends Serializable> implements IBaseGenericService<T, ID> {

	/** The entity class from the subclass's type arguments; null for a raw subclass. */
	protected Class<T> entityClass;

	@Autowired
	private SessionFactory sessionFactory;

	@SuppressWarnings("unchecked")
	public BaseGenericDaoImpl() {
		for (Class<?> c = getClass(); c != null && c != BaseGenericDaoImpl.class; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType
					&& ((ParameterizedType) type).getRawType() == BaseGenericDaoImpl.class) {
				entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
				break;
			}
		}
	}

	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	public NativeQuery createSQLQuery(String sql) {
		return getSession().createSQLQuery(sql);
	}

	/** Null when no row has the id. */
	@Override
	public T get(ID id) {
		return getSession().get(entityClass, id);
	}

	@Override
	public T load(ID id) {
		return getSession().load(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getAll() {
		return getSession().createQuery("from " + entityClass.getName()).list();
	}

	/** Returns the saved entity. */
	@Override
	public Object saveOrUpdate(T entity) {
		getSession().saveOrUpdate(entity);
		return entity;
	}

	@Override
	public void delete(T entity) {
		getSession().delete(entity);
	}

	@Override
	public void deleteById(ID id) {
		T entity = get(id);
		if (entity != null) {
			getSession().delete(entity);
		}
	}
}
