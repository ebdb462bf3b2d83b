/*
 * Keeps listeners in insertion order and passes each notification to every listener's onFire in
 * that order.
 */
package visu.platform.analyzer.common.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheObserver {
	

	private List<CacheListener> listeners = new ArrayList<CacheListener>();

	/**
	 * Duplicates are kept, so a listener added twice is notified twice.
	 */
	public void addListener(CacheListener listener) {
		listeners.add(listener);
	}

	public void notifyListener(Notification notification) {
		for (CacheListener listener : listeners) {
			listener.onFire(notification);
		}
	}

	public void removeListener(CacheListener listener) {
		Iterator<CacheListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			CacheListener next = iterator.next();
			// Removes every equal entry, not only the first.
			if (next.equals(listener)) {
				iterator.remove();
			}
		}
	}

}
