/*
 * Listener attached to the column cache. Each handler body is empty, so notifications that onFire
 * routes to it change nothing.
 */
package visu.platform.analyzer.common.cache.event.listener;

import visu.platform.analyzer.common.cache.Notification;

public class ColumnCacheListener<K,V> extends AbstractCacheListener{

	

	@Override
	public void onPut(Notification notification) {

	}

	@Override
	public void onRefresh(Notification notification) {

	}

	@Override
	public void onRemove(Notification notification) {
		
	}

	@Override
	public void onClear(Notification notification) {
		
	}
}
