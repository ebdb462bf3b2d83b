/*
 * Keeps a registry of NativeCache instances by name and fills it from the subclass's loadCaches
 * during Spring initialization. Every cache passes through decorateCache before it is stored.
 * getCache can also register caches on demand: when a name is unknown, getMissingCache may supply
 * one. A map holds the lookups, and a separate name set keeps the order in which caches were
 * added.
 */
package visu.platform.analyzer.common.cache.provider.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.InitializingBean;

import visu.platform.analyzer.common.cache.CacheManager;
import visu.platform.analyzer.common.cache.provider.NativeCache;

public abstract class AbstractCacheManager implements CacheManager, InitializingBean {

	/**
	 * Maps each cache name to its decorated cache. A later cache with the same name replaces the
	 * earlier one.
	 */
	private final ConcurrentMap<String, NativeCache> cacheMap = new ConcurrentHashMap(16);
	/**
	 * Keeps the first-insertion order of names, and each name appears once even if it is
	 * re-registered.
	 */
	private Set<String> cacheNames = new LinkedHashSet(16);

	public AbstractCacheManager() {
	}

	/**
	 * Spring calls this after the bean's properties are set. Both collections are cleared before
	 * reloading, so a repeated call replaces the registry rather than adding to it.
	 */
	public void afterPropertiesSet() {
		Collection<? extends NativeCache> caches = this.loadCaches();
		this.cacheMap.clear();
		this.cacheNames.clear();
		Iterator iterator = caches.iterator();

		while (iterator.hasNext()) {
			NativeCache cache = (NativeCache) iterator.next();
			this.cacheMap.put(cache.getName(), this.decorateCache(cache));
			this.cacheNames.add(cache.getName());
		}

	}

	/**
	 * Stores the decorated cache under its name. If the name already exists, it overwrites the map
	 * entry but does not change the name's position in the set.
	 */
	protected final void addCache(NativeCache cache) {
		this.cacheMap.put(cache.getName(), this.decorateCache(cache));
		this.cacheNames.add(cache.getName());
	}

	/**
	 * Hook for wrapping each cache before it is stored. The default returns the cache unchanged.
	 */
	protected NativeCache decorateCache(NativeCache cache) {
		return cache;
	}

	/**
	 * Hook for creating a cache on demand. Returning null, as the default does, makes getCache
	 * return null for unknown names.
	 */
	protected NativeCache getMissingCache(String name) {
		return null;
	}

	public NativeCache getCache(String name) {
		NativeCache cache = this.lookupCache(name);
		if (cache != null) {
			return cache;
		} else {
			NativeCache missingCache = this.getMissingCache(name);
			if (missingCache != null) {
				// Looks the cache up again after adding it, so the caller gets the decorated
				// instance rather than the raw missingCache.
				this.addCache(missingCache);
				return this.lookupCache(name);
			} else {
				return null;
			}
		}
	}

	/**
	 * The caller gets a read-only view of the live set, so it also shows caches added later
	 * through getCache.
	 */
	public Collection<String> getCacheNames() {
		return Collections.unmodifiableSet(this.cacheNames);
	}

	private NativeCache lookupCache(String name) {
		return (NativeCache) this.cacheMap.get(name);
	}

	/**
	 * Supplies the initial caches. Each one must report a name, because that name is both the map
	 * key and the set entry.
	 */
	protected abstract Collection<? extends NativeCache> loadCaches();
}
