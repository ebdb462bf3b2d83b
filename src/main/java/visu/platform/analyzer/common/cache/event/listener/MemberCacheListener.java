/*
 * Listener for the member cache. All four handlers are empty, so every notification dispatched to
 * it through onFire is ignored.
 */
package visu.platform.analyzer.common.cache.event.listener;

import visu.platform.analyzer.common.cache.Notification;

public class MemberCacheListener extends AbstractCacheListener {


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
