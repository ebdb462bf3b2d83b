/*
 * Provides data access for MutilDataSource entities with string ids, entirely through the
 * inherited base DAO operations, registered as a Spring component.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.MutilDataSource;
import visu.platform.analyzer.model.dao.IMutilDataSourceDao;

@Component("iMutilDataSourceDao")
public class MutilDataSourceDaoImpl extends BaseGenericDaoImpl<MutilDataSource, String> implements IMutilDataSourceDao {

}
