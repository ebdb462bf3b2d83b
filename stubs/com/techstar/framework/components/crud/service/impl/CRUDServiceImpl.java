/* Stand-in for the framework's CRUD service (bean "iCRUDService"): runs a PageQuery as HQL through
 * CRUDDaoImpl and saves through it. */
package com.techstar.framework.components.crud.service.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.techstar.framework.components.crud.bean.PageQuery;
import com.techstar.framework.components.crud.dao.impl.CRUDDaoImpl;
import com.techstar.framework.components.crud.query.RootCondition;
import com.techstar.framework.components.crud.service.ICRUDService;
import com.techstar.framework.core.dao.support.Page;

@Component("iCRUDService")
public class CRUDServiceImpl implements ICRUDService {

	@Autowired
	private CRUDDaoImpl crudDao;

	@Override
	@SuppressWarnings("unchecked")
	public <T> Page<T> queryObject(PageQuery query) {
		RootCondition condition = query.getConditions() != null ? query.getConditions()
				: RootCondition.parse(query.getConditionXml());
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String hql = condition.toHql(params);
		List<T> rows = (List<T>) crudDao.getHibernateTemplate().findByNamedParam(hql,
				params.keySet().toArray(new String[0]), params.values().toArray());
		return new Page<T>(rows);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Page queryObjectBackend(PageQuery query) {
		return queryObject(query);
	}

	@Override
	public String saveOrUpdateObject(Object entity) {
		return String.valueOf(crudDao.saveOrUpdate(entity));
	}
}
