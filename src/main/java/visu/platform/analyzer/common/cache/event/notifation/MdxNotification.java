/*
 * Immutable notification that pairs a key/value entity with the cache action that produced it. Key
 * and value are read from the entity, and getInvocation returns null.
 */
package visu.platform.analyzer.common.cache.event.notifation;

import visu.platform.analyzer.common.cache.Notification;

public class MdxNotification implements Notification {
	
	private final Entity entity;
	
	private final CacheAction cacheAction;
	
	public MdxNotification(Entity entity,CacheAction cacheAction) {
		this.entity = entity;
		this.cacheAction = cacheAction;
	}

	@Override
	public Object getKey() {
		return entity.getKey();
	}

	@Override
	public Object getValue() {
		return entity.getValue();
	}

	@Override
	public Class getInvocation() {
		return null;
	}

	@Override
	public CacheAction getCacheAction() {
		return cacheAction;
	}

}
