/*
 * Central access point for the named caches. Each getter lazily fetches a NativeCache from the
 * manager and wraps it as an MdxCache unless it already is one. It then attaches a new observer
 * with a cache-specific listener and stores the result in a static field for reuse. The member,
 * column and mdx caches get listeners with empty handlers, while the cube cache gets
 * DataCubeCacheListener, so changes to a cube entry evict its linked entries from the other three
 * caches. All state is static and shared across the process.
 */
package visu.platform.analyzer.common.cache.helper;

import com.techstar.framework.core.service.ServiceLocator;

import visu.platform.analyzer.common.cache.CacheManager;
import visu.platform.analyzer.common.cache.CacheObserver;
import visu.platform.analyzer.common.cache.event.listener.ColumnCacheListener;
import visu.platform.analyzer.common.cache.event.listener.DataCubeCacheListener;
import visu.platform.analyzer.common.cache.event.listener.MdxCacheListener;
import visu.platform.analyzer.common.cache.event.listener.MemberCacheListener;
import visu.platform.analyzer.common.cache.provider.NativeCache;

/**
 * 数据魔方Cache的Manager，包括dataProvider的cache与其相对应的mdx语句的cache，元数据的Cache
 */
public class CubeCMHelper {

    /**
     * Looked up a single time during class initialization and never reassigned, so every cache
     * comes from this one manager.
     */
    private static CacheManager cacheManager = (CacheManager) ServiceLocator.getInstance().getService("cacheManager");

    public static final String MEMBER_CACHE_NAME = "member";

    public static final String COLUMN_CACHE_NAME = "column";

    public static final String MDX_EXPRESS_CACHE_NAME = "mdx";
    
    public static final String DATA_CUBE_CACHE_NAME = "cube";

    private static boolean wrapperCache = true;

    public static final String DATA_SOURCE_CACHE_NAME = "dataSource";

    /**
     * Each of these fields stays null until its getter first runs, then holds the same wrapper for
     * the rest of the process.
     */
    private static MdxCache memberCache;

    private static MdxCache columnCache;

    private static MdxCache mdxCache;

    private static MdxCache cubeCache;

    private static MdxCache dataSourceCache;


    /**
     * Created lazily on first call and then reused. The check is synchronized, so concurrent
     * first calls build a single wrapper and observer.
     */
    public static synchronized MdxCache getMemberCache() {
        if (memberCache == null) {
            NativeCache cache = cacheManager.getCache(MEMBER_CACHE_NAME);
            memberCache = getMdxCache(cache);
            CacheObserver memberCacheObserver = new CacheObserver();
            memberCacheObserver.addListener(new MemberCacheListener());
            // The observer is set inside the synchronized block, so any later caller of this
            // getter receives the wrapper with its listener attached.
            memberCache.setCacheObserver(memberCacheObserver);
        }
        return memberCache;
    }

    public static synchronized MdxCache getColumnCache() {
        if (columnCache == null) {
            NativeCache cache = cacheManager.getCache(COLUMN_CACHE_NAME);
            columnCache = getMdxCache(cache);
            // 当元数据的数据被改变了，则应该将数据从cache中删除，那么需要在此处加入监听器
            CacheObserver memberCacheObserver = new CacheObserver();
            memberCacheObserver.addListener(new ColumnCacheListener());
            columnCache.setCacheObserver(memberCacheObserver);
        }
        return columnCache;
    }

    public static synchronized MdxCache getMDXCache() {
        if (mdxCache == null) {
            NativeCache cache = cacheManager.getCache(MDX_EXPRESS_CACHE_NAME);
            mdxCache = getMdxCache(cache);
            CacheObserver memberCacheObserver = new CacheObserver();
            memberCacheObserver.addListener(new MdxCacheListener());
            mdxCache.setCacheObserver(memberCacheObserver);
        }
        return mdxCache;
    }
    
    public static synchronized MdxCache getCubeCache() {
    	if(cubeCache == null){
    		NativeCache cache = cacheManager.getCache(DATA_CUBE_CACHE_NAME);
    		cubeCache = getMdxCache(cache);
            CacheObserver memberCacheObserver = new CacheObserver();
            // Unlike the other caches, cube changes fan out to the member, column and mdx caches
            // through this listener.
            memberCacheObserver.addListener(new DataCubeCacheListener());
            cubeCache.setCacheObserver(memberCacheObserver);
    	}
    	return cubeCache;
    }


    private static MdxCache getMdxCache(NativeCache cache) {
        MdxCache mdxCache;
        // If the manager already returns an MdxCache it is reused, and the caller then replaces
        // its observer.
        if (cache instanceof MdxCache) {
            mdxCache = (MdxCache) cache;
        } else {
            mdxCache = new MdxCache(cache);
        }
        return mdxCache;
    }
    
    /**
     * Follows the lazy pattern of the public getters and attaches the same cross-cache listener as
     * the cube cache.
     */
    private static MdxCache getDataSourceCache() {
        if (dataSourceCache == null) {
            NativeCache cache = cacheManager.getCache(DATA_SOURCE_CACHE_NAME);
            dataSourceCache = getMdxCache(cache);
            CacheObserver memberCacheObserver = new CacheObserver();
            memberCacheObserver.addListener(new DataCubeCacheListener());
            dataSourceCache.setCacheObserver(memberCacheObserver);
        }
        return dataSourceCache;
    }

}
