/* Stand-in for the framework's CRUDDaoImpl (bean "iCRUDDao"): a HibernateTemplate on the repository's
 * SessionFactory, writing through its transaction manager. */
package com.techstar.framework.components.crud.dao.impl;

import java.io.Serializable;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.techstar.framework.components.crud.dao.ICRUDDao;

@Component("iCRUDDao")
public class CRUDDaoImpl implements ICRUDDao {

	private Template hibernateTemplate;

	private TransactionTemplate transactionTemplate;

	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		hibernateTemplate = new Template(sessionFactory);
	}

	@Autowired
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		transactionTemplate = new TransactionTemplate(transactionManager);
	}

	public Template getHibernateTemplate() {
		return hibernateTemplate;
	}

	@Override
	public Serializable saveOrUpdate(Object entity) {
		return transactionTemplate.execute(status -> {
			hibernateTemplate.saveOrUpdate(entity);
			return hibernateTemplate.execute(session -> session.getIdentifier(entity));
		});
	}

	/** A HibernateTemplate whose find returns a raw List, as callers assign it to typed lists. */
	public static class Template extends HibernateTemplate {

		public Template(SessionFactory sessionFactory) {
			super(sessionFactory);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List find(String queryString, Object... values) {
			return super.find(queryString, values);
		}
	}
}
