/*
 * Concrete wrapper that forwards to a fixed NativeCache and emits MdxNotification objects. It also
 * records which keys were stored for each cube id, so cube listeners can later evict them
 * together.
 */
package visu.platform.analyzer.common.cache.helper;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import visu.platform.analyzer.common.cache.Notification;
import visu.platform.analyzer.common.cache.event.notifation.MdxNotification;
import visu.platform.analyzer.common.cache.provider.NativeCache;

public class MdxCache extends ForwardingCache {

	private final NativeCache cache;

	public MdxCache(NativeCache cache) {
		this.cache = cache;
	}

	@Override
	protected NativeCache delegate() {
		return cache;
	}

	@Override
	public Notification createNotification(Object key, Object value,
			Notification.CacheAction cacheAction) {
		return new MdxNotification(
				new Notification.Entity<Object, Object>(key, value), cacheAction);
	}

	/**
	 * 存入缓存，并把key记录在cubeId对应的关联列表中
	 */
	public void put(Object key, Object value, String cubeId) {
		// computeIfAbsent creates the key list atomically, so two first puts for one cubeId share
		// one list. Vector makes each add itself safe.
		List<Object> keys = cubeRelation.computeIfAbsent(cubeId, id -> new Vector<Object>());
		// Putting the same key twice under one cube adds it twice, so it is later evicted once per
		// entry. A null cubeId makes computeIfAbsent throw.
		keys.add(key);
		super.put(key, value);
	}


	/**
	 * getRelationMap hands out this live map itself, not a copy.
	 */
	private Map<String, List<Object>> cubeRelation = new ConcurrentHashMap<String, List<Object>>();

	public Map<String, List<Object>> getRelationMap() {
		return cubeRelation;
	}

}
