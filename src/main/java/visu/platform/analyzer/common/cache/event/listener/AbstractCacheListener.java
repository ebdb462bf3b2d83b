/*
 * Base listener that turns the single onFire entry point into the matching onPut, onRefresh,
 * onRemove or onClear callback, chosen by the notification's action. Subclasses supply only those
 * four handlers.
 */
package visu.platform.analyzer.common.cache.event.listener;

import java.util.List;

import visu.platform.analyzer.common.cache.CacheListener;
import visu.platform.analyzer.common.cache.CacheManager;
import visu.platform.analyzer.common.cache.Notification;
import visu.platform.analyzer.common.cache.provider.NativeCache;

public abstract class AbstractCacheListener<K, V> implements CacheListener {
	
	protected static List<NativeCache> relationCaches;
    protected static CacheManager cacheManager;


	@Override
	public void onFire(Notification notification) {
		// Any action other than the four handled cases falls to default and is ignored.
		switch (notification.getCacheAction()) {

		case PUT: {
			onPut(notification);
		}
			;
			break;
		case REFRESH: {
			onRefresh(notification);
		}
			;
			break;
		case EVICT: {
			onRemove(notification);
		}
			;
			break;
		case CLEAR: {
			onClear(notification);
		}
			;
			break;
		default:
			break;

		}

	}
	

}
