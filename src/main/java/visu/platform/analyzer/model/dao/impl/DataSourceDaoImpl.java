/*
 * Stores data sources via the base DAO with soft deletion. Deleting sets deleteFlag in
 * BI_DATA_SOURCE, getAll loads through HQL only sources whose flag is false, and updateSyncFlag
 * sets firstSync to '1' for one id.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import java.util.List;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.dao.IDataSourceDao;

@Component("iDataSourceDao")
public class DataSourceDaoImpl extends BaseGenericDaoImpl<DataSource,String> implements IDataSourceDao {

	@Override
	public void deleteById(String id) {
		String sql = "update BI_DATA_SOURCE set deleteFlag = '1' where id = ?" ;
		getSession().createSQLQuery(sql).setParameter(0, id).executeUpdate();
	}

	@Override
	public List<DataSource> getAll() {
		String sql = "From DataSource where deleteFlag = false " ;
		List list = getSession().createQuery(sql).list();
		return list;
	}

	@Override
	public void updateSyncFlag(String id) {
		// This runs as native SQL, so objects already in the session keep their old firstSync
		// value.
		String sql = "update BI_DATA_SOURCE set firstSync = '1' where id = ?" ;
		getSession().createSQLQuery(sql).setParameter(0, id).executeUpdate();

	}

}
