/*
 * Defines a named key-value cache with typed reads, conditional insert, eviction and clearing, and
 * access to the store behind it.
 */
package visu.platform.analyzer.common.cache.provider;

public interface NativeCache {

	String getName();

	Object getNativeCache();

	Object get(Object key);

	<T> T get(Object key, Class<T> type);

	void put(Object key, Object value);

	/**
	 * Returns a ValueWrapper, which gives access to a value held through get() on the wrapper.
	 */
	NativeCache.ValueWrapper putIfAbsent(Object key, Object value);

	void evict(Object key);

	void clear();

	interface ValueWrapper {
		Object get();
	}

}
