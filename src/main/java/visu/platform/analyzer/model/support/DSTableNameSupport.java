/*
 * Maps each pair of data source and table to a short generated table name, stored as ShortChar
 * rows and cached in shortCharMappingMap. The cache is loaded from every stored row when the class
 * initializes. saveShortChar writes the row before updating the cache. Names are returned with an
 * X_ prefix, except names already starting with M_, which are returned as they are.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.crud.dao.ICRUDDao;
import com.techstar.framework.components.crud.dao.impl.CRUDDaoImpl;
import com.techstar.framework.core.service.ServiceLocator;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.model.ShortChar;

public class DSTableNameSupport {
    static Object lock = new Object();

    public static final String STORE_TABLE_NAME_PREFIX = "X_";
    public static final String WARE_HOURSE_NAME_PREFIX = "M_";

    /**
     * Fixed table part of the key, giving each data source a single custom table name.
     */
    private static final String ALIAS_TABLE_NAME = "$$ALIAS";

    private static ICRUDDao crudDao;

    /**
     * Keyed by the data source id joined directly to the table name. Each value is the short name,
     * stored without the X_ prefix.
     */
    private static Map<String, String> shortCharMappingMap = new Hashtable<String, String>();

    static {
        crudDao = (ICRUDDao) ServiceLocator.getInstance().getService("iCRUDDao");
        // The cast requires the iCRUDDao service to be a CRUDDaoImpl; otherwise class
        // initialization fails.
        List<ShortChar> list = ((CRUDDaoImpl) crudDao).getHibernateTemplate().find("from ShortChar");

        for (ShortChar shortChar : list) {
            shortCharMappingMap.put(shortChar.getLongChars(), shortChar.getShortChars());
        }
    }

    public static synchronized void saveTableName(String dataSourceId, String tableName) {
        // Registers the table name itself as the short name, so getTableName later returns X_
        // followed by the unchanged name.
        String longChar = dataSourceId + tableName;
        saveShortChar(tableName, longChar);
    }

    public static String getCustomeTable(String dataSourceId) {
        return getTableName(dataSourceId, ALIAS_TABLE_NAME);
    }

    public static synchronized String getTableName(String dataSourceId, String tableName) {
        String shortChar = getShortChar(dataSourceId + tableName);
        // The market branch stores warehouse names with their M_ prefix, so those are returned
        // without adding X_. The second getShortChar call hits the cache and returns the same
        // value.
        if (shortChar.startsWith(WARE_HOURSE_NAME_PREFIX))
            return shortChar;
        else
            return STORE_TABLE_NAME_PREFIX + getShortChar(dataSourceId + tableName);
    }

    public static synchronized String getTableName(String dataSourceId, String tableName, boolean isMarket) {
        if (isMarket) {
            Collection<String> values = shortCharMappingMap.values();
            // replace removes every M_ occurrence, not just a leading one, before the rest is
            // checked against the existing short names.
            String shortChars = tableName.replace(WARE_HOURSE_NAME_PREFIX, "").trim();
            if (!values.contains(shortChars)){
                return WARE_HOURSE_NAME_PREFIX + getShortChar(dataSourceId + tableName);
            }else {
                // An existing short name is adopted for this key instead of a new one being
                // generated.
                saveShortChar(tableName, dataSourceId + tableName);
                return tableName;
            }
        } else
            return getTableName(dataSourceId, tableName);
    }

    /**
     * Only called from synchronized methods, so the lookup, generation and save steps run under
     * the class lock.
     */
    private static String getShortChar(String dataSourceId) {
        String shortName = null;
        if (shortCharMappingMap.get(dataSourceId) == null) {
            String[] strings = ShortCharGenerator.shortName(dataSourceId, 0);

            Collection<String> values = shortCharMappingMap.values();


            // The loop has no break, so when several candidates are free the last one wins.
            for (String str : strings) {
                if (!values.contains(str)) {
                    shortName = str;
                }
            }

            // all candidates are taken: keep generating until a free short name is found
            if(shortName == null){
                int i = 0;
                // Starts again at seed 0, whose candidates were all taken, then raises the seed
                // until its first candidate is unused.
                while (shortName==null || values.contains(shortName)){
                    shortName = ShortCharGenerator.shortName(dataSourceId, i++)[0];
                }
            }

            saveShortChar(shortName, dataSourceId);
        } else {
            shortName = shortCharMappingMap.get(dataSourceId);
        }
        return shortName;
    }

    private static void saveShortChar(String tableName, String longChar) {
        ShortChar shortChar = new ShortChar();
        shortChar.setLongChars(longChar);
        shortChar.setShortChars(tableName);

        // Saved before caching, so if the save throws, the cache stays unchanged.
        crudDao.saveOrUpdate(shortChar);
        shortCharMappingMap.put(longChar, tableName);
    }
}
