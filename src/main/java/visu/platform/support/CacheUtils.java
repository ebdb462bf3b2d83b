package visu.platform.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide key/value cache. An entry put with a time to live is dropped once that many
 * milliseconds have passed; one put without it stays until removed or replaced.
 */
public class CacheUtils {

	private static final Map<Object, Object[]> CACHE = new ConcurrentHashMap<Object, Object[]>();

	public static Object get(Object key) {
		if (key == null) {
			return null;
		}
		Object[] entry = CACHE.get(key);
		if (entry == null) {
			return null;
		}
		// Expiry is only checked on read. remove(key, entry) leaves alone an entry that a newer
		// put has replaced meanwhile.
		if (entry[1] != null && (Long) entry[1] < System.currentTimeMillis()) {
			CACHE.remove(key, entry);
			return null;
		}
		return entry[0];
	}

	public static void put(Object key, Object value) {
		// A null time marks an entry that never expires. A null value is allowed inside the entry
		// array, but a null key is not.
		CACHE.put(key, new Object[] { value, null });
	}

	public static void put(Object key, Object value, long ttlMillis) {
		// Example: put at 1000 with a ttl of 500 expires at 1500. Reads still hit at 1500 and miss
		// from 1501 on.
		CACHE.put(key, new Object[] { value, System.currentTimeMillis() + ttlMillis });
	}

	public static void remove(Object key) {
		CACHE.remove(key);
	}
}
