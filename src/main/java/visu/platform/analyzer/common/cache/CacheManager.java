package visu.platform.analyzer.common.cache;

import java.util.Collection;

import visu.platform.analyzer.common.cache.provider.NativeCache;

/**
 * Gives access to the underlying named caches that CubeCMHelper wraps.
 */
public interface CacheManager {
	
	/**
	 *  get the  real cache
	 * @param name
	 * @return
	 */
	public NativeCache getCache(String name);

	/**
	 * Names of caches this manager can return.
	 */
	public Collection<String> getCacheNames();

}
