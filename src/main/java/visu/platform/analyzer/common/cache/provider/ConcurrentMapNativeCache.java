/*
 * Keeps entries in a ConcurrentHashMap, which refuses null keys and values. get and evict
 * therefore treat a null key as a miss or a no-op, and put turns a null value into an eviction.
 */
package visu.platform.analyzer.common.cache.provider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A named in-process cache over a concurrent map; null values are not stored.
 */
public class ConcurrentMapNativeCache implements NativeCache {

	private final String name;

	private final ConcurrentMap<Object, Object> store = new ConcurrentHashMap<Object, Object>();

	public ConcurrentMapNativeCache(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getNativeCache() {
		return store;
	}

	public Object get(Object key) {
		return key == null ? null : store.get(key);
	}

	public <T> T get(Object key, Class<T> type) {
		// Returns null on a miss; a stored value of another type throws ClassCastException.
		return type.cast(get(key));
	}

	public void put(Object key, Object value) {
		if (value == null) {
			evict(key);
		} else {
			store.put(key, value);
		}
	}

	public ValueWrapper putIfAbsent(Object key, Object value) {
		final Object existing = store.putIfAbsent(key, value);
		// Null means the value was stored; otherwise the existing value stays in place and is
		// returned wrapped.
		return existing == null ? null : new ValueWrapper() {
			public Object get() {
				return existing;
			}
		};
	}

	public void evict(Object key) {
		if (key != null) {
			store.remove(key);
		}
	}

	public void clear() {
		store.clear();
	}
}
