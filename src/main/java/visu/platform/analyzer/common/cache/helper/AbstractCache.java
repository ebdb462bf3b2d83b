/*
 * Holds the observer that wrapped caches notify. It starts null and must be set before any
 * notifying operation.
 */
package visu.platform.analyzer.common.cache.helper;

import visu.platform.analyzer.common.cache.CacheObserver;

/**
 *  缓存抽象，在原始的缓存上面包装监听器
 */
public abstract class AbstractCache {

    private CacheObserver cacheObserver;

    public CacheObserver getCacheObserver() {
        return cacheObserver;
    }

    public void setCacheObserver(CacheObserver cacheObserver) {
        this.cacheObserver = cacheObserver;
    }
}
