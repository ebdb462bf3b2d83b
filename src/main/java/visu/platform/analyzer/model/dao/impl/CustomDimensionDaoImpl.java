/*
 * Stores custom dimensions through the generic base DAO, overriding delete so that the row in
 * BI_CUSTOM_DIMENSION is flagged deleted rather than removed.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.CustomDimension;
import visu.platform.analyzer.model.dao.ICustomDimensionDao;

@Component("iCustomDimensionDao")
public class CustomDimensionDaoImpl extends BaseGenericDaoImpl<CustomDimension, String>
		implements ICustomDimensionDao {

	@Override
	public void deleteById(String id) {
		String sql = "update BI_CUSTOM_DIMENSION set deleteflag = '1' where id = ?";
		getSession().createSQLQuery(sql).setParameter(0, id).executeUpdate();
	}

}
