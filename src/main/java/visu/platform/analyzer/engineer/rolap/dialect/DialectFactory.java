/*
 * Chooses the Dialect for the "biDataSource" database by testing the runtime type of its metadata
 * object. Oracle metadata yields the Oracle dialect, MySQL metadata the MySQL dialect, and any
 * other type falls back to Oracle. Each dialect sits in its own nested holder class, so it is
 * built only when first returned and the same instance comes back on every later call.
 */
package visu.platform.analyzer.engineer.rolap.dialect;

import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMetaInterface;
import com.techstar.framework.components.cdmp.resource.database.MySQLDataBaseMeta;
import com.techstar.framework.components.cdmp.resource.database.OracleDatabaseMeta;

import visu.platform.support.DataBaseUtils;

public class DialectFactory {
    
    private static class OracleSingleton {
        private static OracleDialect oracleDialect = new OracleDialect();
    }
    
    private static class MySqlSingleton {
        private static MysqlDialect mysqlDialect = new MysqlDialect();
    }
    
    /**
     * Looked up once, when DialectFactory is first initialised; buildDialect re-reads its metadata
     * on every call.
     */
    private static Database database = DataBaseUtils
            .getAvailableDatabase("biDataSource");
    
    public static Dialect buildDialect() {
        
        DatabaseMetaInterface meta = database.getMeta()
                .getDatabaseMetaInterface();
        
        if(meta instanceof OracleDatabaseMeta) {
            return OracleSingleton.oracleDialect;
        } else if(meta instanceof MySQLDataBaseMeta) {
            return MySqlSingleton.mysqlDialect;
        }
        
        return OracleSingleton.oracleDialect;
    }

}
