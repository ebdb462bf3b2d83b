/*
 * Empty Spring component registered under the bean name iDatabaseMetaDao.
 */
package visu.platform.base.dao.impl;

import org.springframework.stereotype.Component;

import visu.platform.base.dao.IDatabaseMetaDao;

@Component("iDatabaseMetaDao")
public class DatabaseMetaDaoImpl implements IDatabaseMetaDao {
}
