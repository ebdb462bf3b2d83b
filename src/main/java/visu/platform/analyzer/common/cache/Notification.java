package visu.platform.analyzer.common.cache;

/**
 * One cache event: the action with the key and value it concerns, handed to the cache's listeners.
 */
public interface Notification<K, V> {

	public K getKey();

	public V getValue();

	public Class getInvocation();

	public CacheAction getCacheAction();

	public enum CacheAction {
		PUT, REFRESH, EVICT, CLEAR
	}

	/**
	 * Holds a key and value unchanged. Neither is checked for null.
	 */
	public class Entity<K, V> {

		private final K key;

		private final V value;

		public Entity(K key, V value) {
			this.key = key;
			this.value = value;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}
	}
}
