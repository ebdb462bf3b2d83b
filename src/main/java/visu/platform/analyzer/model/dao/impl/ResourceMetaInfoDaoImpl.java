/*
 * Keeps ConnResourceMetaInfo records in the BI_RESOURCE_METAINFO table through the inherited
 * Hibernate session. Deletion is soft: rows are flagged, not removed. Both list queries skip rows
 * flagged deleted or used, while the name lookup reads any row by id.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import java.util.List;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.dao.IResourceMetaInfoDao;

@Component("iResourceMetaInfoDao")
public class ResourceMetaInfoDaoImpl extends
		BaseGenericDaoImpl<ConnResourceMetaInfo, String> implements
		IResourceMetaInfoDao {

	@Override
	public void deleteById(String id) {
		// The row stays in the table with deleteFlag set, so getResourceName still finds its name
		// afterwards.
		String sql = "update BI_RESOURCE_METAINFO set deleteFlag = '1' where id = ?";
		getSession().createSQLQuery(sql).setParameter(0, id).executeUpdate();
	}

	@Override
	public List<ConnResourceMetaInfo> getAll() {
		StringBuilder sb = new StringBuilder();
		// HQL names the mapped entity class, not the table; rows with either flag set are left
		// out.
		sb.append(" From ConnResourceMetaInfo where deleteFlag = false and usedFlag = false ");
		List list = getSession().createQuery(
				sb.toString()).list();
		return list;
	}
	
	@Override
	public List<ConnResourceMetaInfo> getConnResourceByType(String type){
		StringBuilder sb = new StringBuilder();
		sb.append(" From ConnResourceMetaInfo where deleteFlag = false and usedFlag = false ");
		// Same filter as getAll, narrowed by a bound type parameter; an unknown type yields an
		// empty list.
		sb.append(" and type = :type");
		List list = getSession().createQuery(
				sb.toString()).setParameter("type", type).list();
		return list;
	}

	@Override
	public String getResourceName(String id) {
		String sql = "select  name  from  BI_RESOURCE_METAINFO  where id =? ";
		List list = getSession()
				.createSQLQuery(sql)
				.setString(0, id)
				.list();
		// Returns the first name found, or null when no row has the id.
		if(list!=null&&list.size()>0){
			return (String)list.get(0);
		}else{
			return null;
		}
	}

}
